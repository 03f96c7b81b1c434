/*
 * Wraps the stream given to writeTo in a counting filter. The multipart body the parent writes
 * passes through it, and each write reports the running byte total to the listener. The count
 * starts at zero on each writeTo call, so writing the body again reports from zero.
 */
package cn.com.syrerel.choice.module.interaction.avatar.service;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 可以监听上传进度的 MultipartEntity：写出请求体时把已写字节数报给 ProgressListener
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

    private ProgressListener listener;

    public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
                                 ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // The listener is taken at this point, so setProgressListener during a write does not
        // affect the stream in use.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        /**
         * @param num 到目前为止已写出的字节数
         */
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
