/*
 * Part of the stand-in for the app company's servers (see ChoiceServer): draws the images the
 * servers would serve (pictures named in the data, avatars, captchas) as small PNGs, without AWT.
 */
package cn.com.syrerel.choice.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Png {

    /** 3x5 digit glyphs, one row per 3 bits. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    final int width;
    final int height;
    private final int[] rgb;

    Png(int width, int height, int color) {
        this.width = width;
        this.height = height;
        rgb = new int[width * height];
        fill(0, 0, width, height, color);
    }

    void fill(int x, int y, int w, int h, int color) {
        for (int j = Math.max(0, y); j < Math.min(height, y + h); j++) {
            for (int i = Math.max(0, x); i < Math.min(width, x + w); i++) {
                rgb[j * width + i] = color;
            }
        }
    }

    /** Draws a digit with its centre at (cx, cy), each glyph cell scale pixels wide. */
    void digit(int d, int cx, int cy, int scale, int color) {
        int x0 = cx - 3 * scale / 2;
        int y0 = cy - 5 * scale / 2;
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                if ((DIGITS[d][row] & (4 >> col)) != 0) {
                    fill(x0 + col * scale, y0 + row * scale, scale, scale, color);
                }
            }
        }
    }

    byte[] encode() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    int c = rgb[y * width + x];
                    raw.write(c >> 16 & 0xFF);
                    raw.write(c >> 8 & 0xFF);
                    raw.write(c & 0xFF);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream dz = new DeflaterOutputStream(z);
            dz.write(raw.toByteArray());
            dz.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }

    /** A picture for any image path: a colour from the path, with a band across it. */
    static byte[] picture(String path) {
        int h = path.hashCode();
        int color = 0x404040 | (h & 0xBFBFBF);
        Png png = new Png(120, 80, color);
        png.fill(0, 52, 120, 12, 0xFFFFFF ^ color);
        return png.encode();
    }

    /** The image captcha: its digits on a light background. */
    static byte[] text(String digits) {
        Png png = new Png(24 * digits.length() + 16, 40, 0xF2EEE0);
        for (int i = 0; i < digits.length(); i++) {
            png.digit(digits.charAt(i) - '0', 20 + 24 * i, 20, 5, 0x6B2F1A);
        }
        return png.encode();
    }
}
