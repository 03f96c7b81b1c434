/*
 * Checks how HttpJsonToData.getT hands a JSON answer to its callback. A local JDK HttpServer sends
 * back whatever the request's body query parameter holds, and choice.server is set to that
 * server's address. get() sends one request carrying the text to echo and pumps the main looper
 * until onSuccess or onFailure has written a result.
 */
package cn.com.syrerel.choice.http;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.ChoiceTestRunner;
import cn.com.syrerel.choice.model.HotWords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** How a JSON answer reaches the callback: status, empty body and bad JSON. */
@RunWith(ChoiceTestRunner.class)
public class HttpJsonToDataTest {

    private static HttpServer answers;

    @BeforeClass
    public static void startAnswers() throws Exception {
        answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answers.createContext("/", exchange -> {
            // getQuery returns the query already URL-decoded, so the text sent by get() comes back
            // exactly. An empty body leaves "body=", which becomes "".
            String body = exchange.getRequestURI().getQuery().replace("body=", "");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body at all, which is how the
            // empty-answer case is produced.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        answers.start();
        System.setProperty("choice.server", "http://127.0.0.1:" + answers.getAddress().getPort());
    }

    @AfterClass
    public static void stopAnswers() {
        answers.stop(0);
    }

    private static String get(String body) throws Exception {
        final String[] result = {null};
        // The body is URL-encoded so that quotes, braces and non-ASCII text survive in the query
        // string. FORCE_NETWORK makes every call send a real request.
        HttpJsonToData.getT("https://mrobot.portal.example/any?body=" + URLEncoder.encode(body, "UTF-8"), HotWords.class,
                HttpManager.RequestType.FORCE_NETWORK, new HttpJsonToData.HttpCallBack<HotWords>() {
                    @Override
                    public void onSuccess(HotWords hotWords) {
                        // Success is written as "ok " plus the first hot word, so a parsed answer
                        // cannot be mistaken for a failure message.
                        result[0] = "ok " + hotWords.getHotWords().get(0).getHotWord();
                    }

                    @Override
                    public void onFailure(String content) {
                        result[0] = content;
                    }
                });
        // Up to 500 rounds of idle-then-sleep 10 ms, about 5 s. The callback is expected on the
        // main looper, so idling it delivers the answer; if no callback arrives, null is returned.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                fail();
            }
        }
        return result[0];
    }

    @Test
    public void answersReachTheRightCallback() throws Exception {
        // Four answers: valid hot words reach onSuccess; a status of -1 passes the server's msg to
        // onFailure; an empty body and text that is not JSON each give a fixed failure message.
        assertEquals("ok 口红", get("{\"hotWords\":[{\"hotWord\":\"口红\"}]}"));
        assertEquals("登录失效", get("{\"status\":-1,\"msg\":\"登录失效\"}"));
        assertEquals("服务器异常", get(""));
        assertEquals("json数据格式错误", get("not-json"));
    }
}
