/*
 * Stand-in for cn.com.pc.framwork.module.http.HttpManager, the HTTP client of the maker's in-house
 * app framework (not available). Sends requests with HttpURLConnection on background threads and
 * answers on the main thread; sync variants run on the calling thread. Keeps a small response
 * cache (memory plus files under the app's cache dir) keyed by URL + body. When the system
 * property choice.server is set (e.g. http://127.0.0.1:8765), every request goes to that origin
 * with its original path and query.
 */
package cn.com.pc.framwork.module.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.com.pc.framwork.utils.operation.MD5Utils;

public class HttpManager {

    public enum RequestType {
        /** network only */
        FORCE_NETWORK,
        /** cache only */
        FORCE_CACHE,
        /** cache if present and newer than the last successful POST, else network */
        CACHE_FIRST,
        /** network, falling back to the cache when it fails */
        NETWORK_FIRST
    }

    public enum RequestMode {
        GET, POST
    }

    public enum RequestMediaType {
        FILE
    }

    /**
     * Both methods run on the main thread. A non-2xx status goes to onReceiveFailure with the
     * status text (e.g. "Unauthorized") as the exception message.
     */
    public interface RequestCallBack {
        void onReceiveResponse(PCResponse response);

        void onReceiveFailure(Exception e);
    }

    /**
     * One HTTP answer. Header names are matched case-insensitively.
     */
    public static class PCResponse {
        private final int code;
        private final String message;
        private final Map<String, List<String>> headers;
        private final byte[] bytes;
        /** when this copy was written to the cache (ms); 0 for a fresh answer */
        private long cachedAt;

        PCResponse(int code, String message, Map<String, List<String>> headers, byte[] bytes) {
            this.code = code;
            this.message = message;
            this.headers = headers;
            this.bytes = bytes;
        }

        public int getCode() {
            return code;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        public byte[] getBytes() {
            return bytes;
        }

        /** A fresh stream over the body on each call. */
        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }

        /** The body as text, in the charset of Content-Type (UTF-8 when none is given). */
        public String getResponse() {
            Charset charset = StandardCharsets.UTF_8;
            List<String> types = headers.get("Content-Type");
            if (types != null && !types.isEmpty()) {
                for (String part : types.get(0).split(";")) {
                    part = part.trim();
                    if (part.toLowerCase().startsWith("charset=")) {
                        try {
                            charset = Charset.forName(part.substring(8).replace("\"", ""));
                        } catch (Exception e) {
                            // unknown charset: keep UTF-8
                        }
                    }
                }
            }
            return new String(bytes, charset);
        }

        boolean isSuccessful() {
            return code >= 200 && code < 300;
        }

        String statusText() {
            return message != null && !message.isEmpty() ? message : "HTTP " + code;
        }
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        /** HttpDNS is not used by the stand-in: every host is resolved as usual. */
        public Builder setHttpCDNEnable(boolean enable, List<String> hosts, String configKey) {
            return this;
        }

        /** The scheme of each URL is used as given. */
        public Builder setHttps(boolean https) {
            return this;
        }

        /** Makes the instance getInstance returns, caching to files under the app's cache dir. */
        public HttpManager build() {
            synchronized (HttpManager.class) {
                instance = new HttpManager(new File(application.getCacheDir(), "http_cache"));
                return instance;
            }
        }
    }

    private static final int MEMORY_ENTRIES = 32;
    private static final int MAX_REDIRECTS = 5;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static HttpManager instance;

    /** when the last POST (a request that changes the server) was answered with success (ms) */
    private static volatile long lastChange;

    private static final RequestCallBack IGNORE = new RequestCallBack() {
        @Override
        public void onReceiveResponse(PCResponse response) {
        }

        @Override
        public void onReceiveFailure(Exception e) {
        }
    };

    /** null: memory cache only (getInstance before Builder.build) */
    private final File cacheDir;
    private final Map<String, PCResponse> memory = Collections.synchronizedMap(
            new LinkedHashMap<String, PCResponse>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, PCResponse> eldest) {
                    return size() > MEMORY_ENTRIES;
                }
            });

    private HttpManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager(null);
        }
        return instance;
    }

    public void asyncRequest(final String url, RequestCallBack callBack, final RequestType requestType,
                             final RequestMode requestMode, String tag, final Map<String, String> headers,
                             final Map<String, String> body) {
        // A null callback (fire-and-forget pings) sends the request and drops the answer.
        execute(url, callBack != null ? callBack : IGNORE, new Callable<PCResponse>() {
            @Override
            public PCResponse call() throws IOException {
                return load(requestType, url, requestMode, headers, body);
            }
        });
    }

    public void asyncRequestForInputStream(String url, RequestCallBack callBack, RequestMode requestMode,
                                           String tag, Map<String, String> headers, Map<String, String> body) {
        asyncRequest(url, callBack, RequestType.FORCE_NETWORK, requestMode, tag, headers, body);
    }

    public void asyncRequestForBytes(String url, RequestCallBack callBack, RequestMode requestMode,
                                     String tag, Map<String, String> headers, Map<String, String> body) {
        asyncRequest(url, callBack, RequestType.FORCE_NETWORK, requestMode, tag, headers, body);
    }

    /**
     * POSTs multipart/form-data: the file under fileKey (named fileName) plus the body as text
     * parts. Not cached.
     */
    public void asyncRequestWithFile(final String fileKey, final String fileName, final String url,
                                     RequestCallBack callBack, RequestMediaType mediaType, final File file,
                                     String tag, final Map<String, String> headers,
                                     final Map<String, String> body) {
        execute(url, callBack, new Callable<PCResponse>() {
            @Override
            public PCResponse call() throws IOException {
                return send(url, RequestMode.POST, headers, body, fileKey, fileName, file);
            }
        });
    }

    /**
     * Runs on the calling thread. Returns null when FORCE_CACHE finds nothing; a non-2xx status
     * throws an IOException with the status text.
     */
    public PCResponse syncRequest(String url, RequestType requestType, RequestMode requestMode, String tag,
                                  Map<String, String> headers, Map<String, String> body) throws IOException {
        PCResponse response = load(requestType, url, requestMode, headers, body);
        if (response != null && !response.isSuccessful()) {
            throw new IOException(response.statusText());
        }
        return response;
    }

    /** The cached answer for url + body, or null. */
    public PCResponse syncRequestForceCacheForInputStream(String url, RequestMode requestMode, String tag,
                                                          Map<String, String> headers, Map<String, String> body) {
        return readCache(cacheKey(url, body));
    }

    /**
     * Runs the task on a background thread and hands the result to the callback on the main
     * thread. A RequestCallBackHandler gets every answer, whatever its status: doInBackground on
     * the background thread, then onResponse on the main thread.
     */
    private void execute(final String url, final RequestCallBack callBack, final Callable<PCResponse> task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final PCResponse response;
                try {
                    response = task.call();
                    if (response == null) {
                        throw new IOException("No cached response for " + url);
                    }
                } catch (final Exception e) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onReceiveFailure(e);
                        }
                    });
                    return;
                }
                if (callBack instanceof RequestCallBackHandler) {
                    final RequestCallBackHandler handler = (RequestCallBackHandler) callBack;
                    final Object result = handler.doInBackground(response);
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResponse(result, response);
                        }
                    });
                } else if (response.isSuccessful()) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onReceiveResponse(response);
                        }
                    });
                } else {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onReceiveFailure(new IOException(response.statusText()));
                        }
                    });
                }
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Applies the request type; null means FORCE_CACHE found nothing. */
    private PCResponse load(RequestType requestType, String url, RequestMode requestMode,
                            Map<String, String> headers, Map<String, ?> body) throws IOException {
        String key = cacheKey(url, body);
        if (requestType == RequestType.FORCE_CACHE) {
            return readCache(key);
        }
        if (requestType == RequestType.CACHE_FIRST) {
            // a copy older than the app's last change on the server may no longer hold
            PCResponse cached = readCache(key);
            if (cached != null && cached.cachedAt > lastChange) {
                return cached;
            }
        }
        PCResponse response = null;
        IOException error = null;
        try {
            response = send(url, requestMode, headers, body, null, null, null);
        } catch (IOException e) {
            error = e;
        }
        if (response != null && response.isSuccessful()) {
            writeCache(key, response);
            return response;
        }
        if (requestType == RequestType.NETWORK_FIRST) {
            PCResponse cached = readCache(key);
            if (cached != null) {
                return cached;
            }
        }
        if (error != null) {
            throw error;
        }
        return response;
    }

    /**
     * One HTTP exchange. GET bodies become query parameters; POST bodies are form-encoded, or
     * multipart/form-data when there is a file or a body value is an InputStream. Redirects are
     * followed by hand (as GET) so that each hop also goes through choice.server.
     */
    private static PCResponse send(String url, RequestMode requestMode, Map<String, String> headers,
                                   Map<String, ?> body, String fileKey, String fileName, File file)
            throws IOException {
        String target = url;
        byte[] payload = null;
        String contentType = null;
        if (requestMode == RequestMode.POST) {
            if (file != null || hasStream(body)) {
                String boundary = "----choice" + System.nanoTime();
                contentType = "multipart/form-data; boundary=" + boundary;
                payload = multipart(boundary, body, fileKey, fileName, file);
            } else {
                contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                payload = formEncode(body).getBytes(StandardCharsets.UTF_8);
            }
        } else if (body != null && !body.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + formEncode(body);
        }

        for (int hop = 0; ; hop++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(asciiUrl(serverUrl(target))).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (payload != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(payload.length);
                OutputStream out = conn.getOutputStream();
                out.write(payload);
                out.close();
            }
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && hop < MAX_REDIRECTS) {
                target = new URL(new URL(target), location).toString();
                payload = null;
                conn.disconnect();
                continue;
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            // header by header, so repeated ones (Set-Cookie) keep the order they came in
            Map<String, List<String>> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; conn.getHeaderField(i) != null; i++) {
                String name = conn.getHeaderFieldKey(i);
                // the null name is the status line
                if (name != null) {
                    List<String> values = responseHeaders.get(name);
                    if (values == null) {
                        values = new ArrayList<>();
                        responseHeaders.put(name, values);
                    }
                    values.add(conn.getHeaderField(i));
                }
            }
            String message = conn.getResponseMessage();
            conn.disconnect();
            if (requestMode == RequestMode.POST && code >= 200 && code < 300) {
                lastChange = System.currentTimeMillis();
            }
            return new PCResponse(code, message, responseHeaders, bytes);
        }
    }

    /** The same URL on the choice.server origin, when that property is set. */
    private static String serverUrl(String url) throws IOException {
        String server = System.getProperty("choice.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        String file = new URL(url).getFile();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + (file.startsWith("/") ? file : "/" + file);
    }

    /** Percent-encodes what a request line can't carry raw (non-ASCII text, spaces), as UTF-8. */
    private static String asciiUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.trim().getBytes(StandardCharsets.UTF_8)) {
            if (b < 0 || b == ' ') {
                sb.append(String.format("%%%02X", b & 0xff));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static boolean hasStream(Map<String, ?> body) {
        if (body != null) {
            for (Object value : body.values()) {
                if (value instanceof InputStream) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String formEncode(Map<String, ?> body) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (body != null) {
            for (Map.Entry<String, ?> entry : body.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] multipart(String boundary, Map<String, ?> body, String fileKey, String fileName,
                                    File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (body != null) {
            for (Map.Entry<String, ?> entry : body.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof InputStream) {
                    writeFilePart(out, boundary, entry.getKey(), entry.getKey(), readAll((InputStream) value));
                } else {
                    writeAscii(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n");
                    out.write((value == null ? "" : value.toString()).getBytes(StandardCharsets.UTF_8));
                    writeAscii(out, "\r\n");
                }
            }
        }
        if (file != null) {
            writeFilePart(out, boundary, fileKey, fileName, Files.readAllBytes(file.toPath()));
        }
        writeAscii(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void writeFilePart(ByteArrayOutputStream out, String boundary, String name, String fileName,
                                      byte[] data) throws IOException {
        String type = URLConnection.guessContentTypeFromName(fileName);
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        writeAscii(out, "\r\n");
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- cache ----

    private static String cacheKey(String url, Map<String, ?> body) {
        StringBuilder sb = new StringBuilder(url);
        if (body != null) {
            for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(body).entrySet()) {
                sb.append('\n').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return MD5Utils.digest2Str(sb.toString());
    }

    private PCResponse readCache(String key) {
        PCResponse cached = memory.get(key);
        if (cached != null || cacheDir == null) {
            return cached;
        }
        File file = new File(cacheDir, key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int code = in.readInt();
            String message = in.readUTF();
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = in.readInt(); i > 0; i--) {
                String name = in.readUTF();
                List<String> values = new ArrayList<>();
                for (int j = in.readInt(); j > 0; j--) {
                    values.add(in.readUTF());
                }
                headers.put(name, values);
            }
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            cached = new PCResponse(code, message, headers, bytes);
            cached.cachedAt = file.lastModified();
            memory.put(key, cached);
            return cached;
        } catch (IOException e) {
            return null;
        }
    }

    private void writeCache(String key, PCResponse response) {
        response.cachedAt = System.currentTimeMillis();
        memory.put(key, response);
        if (cacheDir == null) {
            return;
        }
        cacheDir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(cacheDir, key)))) {
            out.writeInt(response.code);
            out.writeUTF(response.message == null ? "" : response.message);
            out.writeInt(response.headers.size());
            for (Map.Entry<String, List<String>> header : response.headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeInt(header.getValue().size());
                for (String value : header.getValue()) {
                    out.writeUTF(value);
                }
            }
            out.writeInt(response.bytes.length);
            out.write(response.bytes);
        } catch (IOException e) {
            // the answer stays in memory
        }
    }
}
