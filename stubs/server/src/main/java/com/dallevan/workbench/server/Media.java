// Stand-in for the app's server: the bytes it makes or takes apart - slider captcha images,
// placeholder code images and photo, the stand-in APK, multipart uploads and the encrypted report
// log.
package com.dallevan.workbench.server;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    static final int W = 300, H = 150, PIECE = 60;

    /** One uploaded part: its form name, file name, content type and bytes. */
    static final class Part {
        String name = "", fileName, contentType = "application/octet-stream";
        byte[] data;
    }

    static byte[] png(BufferedImage img) {
        return image(img, "png");
    }

    static byte[] image(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The two base64 PNGs of a slider captcha: a 300x150 background with a shaded gap at (x, y) and
     * the 60x60 piece cut from it, as AuthBean's originalImage and slidingImage.
     */
    static String[] captchaImages(int x, int y) {
        Random r = new Random();
        BufferedImage bg = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bg.createGraphics();
        for (int i = 0; i < W; i++) {
            g.setColor(new Color(80 + i * 100 / W, 140, 200 - i * 80 / W));
            g.drawLine(i, 0, i, H);
        }
        for (int i = 0; i < 14; i++) {
            g.setColor(new Color(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
            int s = 10 + r.nextInt(40);
            if (i % 2 == 0) g.fillOval(r.nextInt(W), r.nextInt(H), s, s);
            else g.fillRect(r.nextInt(W), r.nextInt(H), s, s / 2);
        }
        BufferedImage piece = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = piece.createGraphics();
        pg.drawImage(bg.getSubimage(x, y, PIECE, PIECE), 0, 0, null);
        pg.setColor(Color.WHITE);
        pg.drawRect(0, 0, PIECE - 1, PIECE - 1);
        pg.dispose();
        g.setColor(new Color(0, 0, 0, 150));
        g.fillRect(x, y, PIECE, PIECE);
        g.setColor(Color.WHITE);
        g.drawRect(x, y, PIECE - 1, PIECE - 1);
        g.dispose();
        Base64.Encoder b64 = Base64.getEncoder();
        return new String[]{b64.encodeToString(png(bg)), b64.encodeToString(png(piece))};
    }

    /**
     * A placeholder for a code image that a third party would draw (a WeChat mini-program code, a
     * poster background): a 21x21 grid of squares derived from the key, with corner markers.
     */
    static byte[] codeImage(String key) {
        int n = 21, cell = 10;
        BufferedImage img = new BufferedImage(n * cell + 20, n * cell + 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        Random r = new Random(key.hashCode());
        g.setColor(Color.BLACK);
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++) {
                boolean corner = (i < 7 || i >= n - 7) && j < 7 || i < 7 && j >= n - 7;
                boolean on = corner ? marker(i % (n - 7), j % (n - 7)) : r.nextBoolean();
                if (on) g.fillRect(10 + i * cell, 10 + j * cell, cell, cell);
            }
        g.dispose();
        return png(img);
    }

    /** A plain placeholder photo (the business card's share thumbnail): a 500x400 light blue JPEG. */
    static byte[] placeholderJpeg() {
        BufferedImage img = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(150, 190, 230));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return image(img, "jpg");
    }

    private static boolean marker(int i, int j) {
        int d = Math.max(Math.abs(i - 3), Math.abs(j - 3));
        return d != 2 && d <= 3;
    }

    /** A stand-in APK for a version record: a zip holding a note of the version it stands for. */
    static byte[] apk(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nCreated-By: workbench-server stand-in\nName: " + name + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a multipart/form-data body into its parts. */
    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.fileName = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) p.contentType = line.substring(13).trim();
            }
            int end = next - 2; // CRLF before the next boundary
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String attr(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * The report-log body: lowercase hex of AES/CBC/PKCS#7 with the key and IV that the app's
     * util.aes.AESCrypt.encrypt uses. Returns null when it does not decrypt.
     */
    static String decryptReport(String hex) {
        try {
            String h = hex.trim();
            byte[] data = new byte[h.length() / 2];
            for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("2024202420242024".getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
