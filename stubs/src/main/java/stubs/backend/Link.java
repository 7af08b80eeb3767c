// Stand-in for the Welsaro backend (an outside service): one client's WebSocket (RFC 6455 framing).
package stubs.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Reads frames and hands text and binary messages to the {@link Hub}; sends frames back. */
final class Link {

    private final Socket socket;
    private final Hub hub;
    private final OutputStream out;
    /** The serverId of this link's auth challenge. */
    final String challenge = Long.toHexString(Double.doubleToLongBits(Math.random()));
    /** Set once the join was accepted. */
    Hub.Player player;
    private volatile boolean closing;

    Link(Socket socket, Hub hub) throws IOException {
        this.socket = socket;
        this.hub = hub;
        this.out = socket.getOutputStream();
    }

    void run() {
        int code = 1006;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            hub.opened(this);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int messageOp = 0;
            while (true) {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                int op = head & 0x0F;
                long length = second & 0x7F;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                // An unmasked frame is read as it is, while RFC 6455 has a server close the
                // connection when a client frame arrives unmasked.
                if ((second & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];

                // Opcodes 3 to 7 and 11 to 15 match no branch and are dropped, where RFC 6455
                // fails the connection on a reserved opcode; pongs (10) are dropped too, which the
                // RFC allows.
                if (op == 8) {
                    code = payload.length >= 2 ? (payload[0] & 0xFF) << 8 | payload[1] & 0xFF : 1005;
                    if (!closing) frame(8, payload);
                    break;
                } else if (op == 9) {
                    frame(10, payload);
                } else if (op == 0 || op == 1 || op == 2) {
                    if (op != 0) messageOp = op;
                    message.write(payload);
                    if ((head & 0x80) != 0) {
                        // The text is decoded without checking that it is valid UTF-8, which RFC
                        // 6455 requires a server to fail on.
                        if (messageOp == 1) hub.text(this, new String(message.toByteArray(), StandardCharsets.UTF_8));
                        else hub.binary(this, message.toByteArray());
                        message.reset();
                    }
                }
            }
        } catch (IOException e) {
            // the peer went away without a close frame
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            hub.closed(this, code);
        }
    }

    void send(String type, JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("type", type);
        envelope.add("data", data);
        frame(1, envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    void sendBinary(byte[] data) {
        frame(2, data);
    }

    /** Sends a close frame with the code; the socket ends when the client answers (or in 5 s). */
    void close(int code, String reason) {
        byte[] text = reason.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[text.length + 2];
        payload[0] = (byte) (code >> 8);
        payload[1] = (byte) code;
        System.arraycopy(text, 0, payload, 2, text.length);
        frame(8, payload);
        closing = true;
        try {
            socket.setSoTimeout(5000);
        } catch (IOException ignored) {
            // already closed
        }
    }

    private synchronized void frame(int op, byte[] payload) {
        if (closing) return;
        try {
            ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 10);
            frame.write(0x80 | op);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) frame.write((int) ((long) payload.length >> shift));
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        } catch (IOException e) {
            // a dead link is noticed by its reader
        }
    }
}
