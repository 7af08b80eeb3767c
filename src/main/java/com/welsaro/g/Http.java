/*
 * Wraps HttpURLConnection for the client's web calls. The public helpers each pick a body and
 * content type (form encoding, JSON text, multipart bytes or none) and pass them to the byte-array
 * request method. That method sets timeouts, headers and an optional bearer token, writes the
 * body, then reads the reply and parses it into a JSON object. getBytes is the one path that skips
 * JSON and returns raw bytes.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Small HTTP client: a fetch-shaped call (method, url, token, multipart) that
 * returns the status and a parsed JSON object.
 */
public final class Http {

    /**
     * Used for both the connect and the read timeout, so a stalled server fails a call after 15
     * seconds at either stage.
     */
    private static final int TIMEOUT_MS = 15_000;

    private Http() {
    }

    public static final class Response {
        public final int status;
        public final JsonObject body;

        public Response(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        /**
         * Only 2xx counts, so a 204 is ok while a 404 or 500 is not.
         */
        public boolean ok() {
            return status >= 200 && status < 300;
        }
    }

    public static Response postForm(String url, Map<String, String> fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // The separator goes before every pair but the first, so fields a=1 and b=2 become
            // a=1&b=2, in the map's iteration order.
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded as UTF-8, so a space becomes + and an & inside a
            // value becomes %26 and cannot split a pair.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return request("POST", url, body.toString(),
                "application/x-www-form-urlencoded", null);
    }

    public static Response postJson(String url, JsonObject body) throws IOException {
        return request("POST", url, body.toString(), "application/json", null);
    }

    public static Response getJson(String url, String token) throws IOException {
        // The cast selects the byte-array overload, because a bare null would match both
        // overloads; a null body means no output stream is opened and no Content-Type is sent.
        return request("GET", url, (byte[]) null, null, token);
    }

    /** Arbitrary method; sends an empty body except for GET and DELETE. */
    public static Response send(String method, String url, String token) throws IOException {
        // GET and DELETE get a null body and so send no output. Other methods, such as POST or PUT
        // without a payload, send a zero-length body with a JSON Content-Type.
        return request(method, url,
                "GET".equals(method) || "DELETE".equals(method) ? null : new byte[0],
                "application/json", token);
    }

    public static Response delete(String url, String token) throws IOException {
        return request("DELETE", url, (byte[]) null, null, token);
    }

    /** Multipart/form-data with extra string fields and one binary file field. */
    public static Response postMultipart(String url, String token, Map<String, String> fields,
                                         String fileField, String fileName, String mimeType,
                                         byte[] data) throws IOException {
        // Every part begins with -- plus this boundary. The nanoTime suffix makes the boundary
        // differ from call to call.
        String boundary = "----welsaro" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Each string field becomes one part: the boundary line, a Content-Disposition header,
            // a blank line, then the value ending in CRLF.
            payload.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                    + entry.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The file part also carries filename and Content-Type headers, and its raw bytes follow
        // the blank line directly.
        payload.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        payload.write(data);
        // The CRLF ends the file data. The boundary followed by -- closes the whole body.
        payload.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return request("POST", url, payload.toByteArray(),
                "multipart/form-data; boundary=" + boundary, token);
    }

    /**
     * Sends no Accept header and no token. A status of 400 or more is thrown as an IOException,
     * for example "HTTP 404", instead of being returned.
     */
    public static byte[] getBytes(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", "WelsaroClient");
        int status = connection.getResponseCode();
        if (status >= 400) {
            throw new IOException("HTTP " + status);
        }
        return readBytes(connection.getInputStream());
    }

    private static Response request(String method, String url, String body, String type,
                                    String token) throws IOException {
        return request(method, url,
                body == null ? null : body.getBytes(StandardCharsets.UTF_8), type, token);
    }

    private static Response request(String method, String url, byte[] body, String type,
                                    String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "WelsaroClient");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // Content-Type is set only when there is a body. The try-with-resources closes the output
        // stream once the body is written.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream stream = connection.getOutputStream()) {
                stream.write(body);
            }
        }

        int status = connection.getResponseCode();
        // For 400 and above, getInputStream would throw, so the error stream is read instead. That
        // stream can be null, which gives empty text.
        InputStream stream = status >= 400 ? connection.getErrorStream()
                : connection.getInputStream();
        String raw = stream == null ? "" : readAll(stream);

        // The body defaults to an empty object. Empty text, malformed JSON, or a top-level array
        // or primitive all leave it as {} instead of failing the call.
        JsonObject parsed = new JsonObject();
        try {
            JsonElement element = new JsonParser().parse(raw);
            if (element != null && element.isJsonObject()) {
                parsed = element.getAsJsonObject();
            }
        } catch (Exception ignored) {
        }
        return new Response(status, parsed);
    }

    private static String readAll(InputStream stream) throws IOException {
        return new String(readBytes(stream), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream stream) throws IOException {
        // Closes the stream it is given, copying it in 4096-byte chunks until read returns -1.
        try (InputStream input = stream) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }
}
