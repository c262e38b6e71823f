/*
 * Part of the stand-in for the event app's back end (see Backend): one reply.
 */
package backend;

/** One answer of the stand-in back end. */
public final class Reply {
    final int code;
    final String body;
    final String type;
    /** The body of a binary answer (an image); null for text. */
    final byte[] bytes;

    private Reply(int code, String body, String type) {
        this(code, body, type, null);
    }

    private Reply(int code, String body, String type, byte[] bytes) {
        this.code = code;
        this.body = body;
        this.type = type;
        this.bytes = bytes;
    }

    /** 200 with a JSON object or array. */
    public static Reply json(Object value) {
        return new Reply(200, String.valueOf(value), "application/json");
    }

    /** 200 with plain text. */
    public static Reply text(String text) {
        return new Reply(200, text, "text/plain");
    }

    /** 200 with an HTML page. */
    public static Reply html(String page) {
        return new Reply(200, page, "text/html");
    }

    /** 200 with binary content of the given type (e.g. "image/png"). */
    public static Reply bytes(byte[] data, String type) {
        return new Reply(200, "", type, data);
    }

    /** 200 with a picture, as PNG. */
    public static Reply png(java.awt.image.BufferedImage image) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return bytes(out.toByteArray(), "image/png");
    }

    public static Reply error(int code, String text) {
        return new Reply(code, text, "text/plain");
    }
}
