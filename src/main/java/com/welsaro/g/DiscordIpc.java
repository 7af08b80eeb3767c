/*
 * Connects to the Discord desktop app's local IPC endpoint and exchanges length-prefixed JSON
 * frames with it. open tries numbered endpoint names in order. It wraps either a Windows named
 * pipe or, where Java exposes Unix domain sockets, a non-blocking socket channel behind the
 * private Pipe interface, whose read returns 0 instead of blocking when nothing is waiting. send
 * encodes one frame behind an 8-byte little-endian header holding the opcode and payload length.
 * poll drains what is available into the pending buffer, and decodeFrames cuts complete frames
 * from its front, keeping any partial tail for the next poll. send and poll synchronize on the
 * instance, so only one thread at a time writes a frame or touches pending.
 */
package com.welsaro.g;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Small framed-JSON connection to Discord Desktop's local IPC endpoint. */
public final class DiscordIpc implements Closeable {

    /**
     * These values travel as the first little-endian int of each frame header; send writes
     * whatever opcode it is given and decodeFrames passes any value through unchecked.
     */
    public static final int OP_HANDSHAKE = 0;
    public static final int OP_FRAME = 1;
    public static final int OP_CLOSE = 2;
    public static final int OP_PING = 3;
    public static final int OP_PONG = 4;

    /**
     * Upper bound on one frame's JSON payload in bytes (1 MiB), checked both by send and by
     * decodeFrames when it reads an incoming header, before it waits for the body.
     */
    private static final int MAX_FRAME_LENGTH = 1024 * 1024;
    /**
     * Caps how many bytes one poll call reads (256 KiB, or 32 full chunks), so steady incoming
     * data cannot keep poll looping; the rest stays in the pipe for the next call.
     */
    private static final int MAX_POLL_BYTES = 256 * 1024;
    /**
     * Total time one Unix-socket write may take, counted from its start, before it fails.
     */
    private static final long WRITE_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(2);
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    /**
     * One decoded message: the header opcode and the payload as a JSON object; decodeFrames
     * substitutes an empty object when the payload is JSON null or not an object.
     */
    public static final class Frame {
        public final int opcode;
        public final JsonObject data;

        public Frame(int opcode, JsonObject data) {
            this.opcode = opcode;
            this.data = data;
        }
    }

    /**
     * Transport under the framing: write must deliver every byte or throw, and read returns the
     * count copied, 0 when nothing is waiting, and throws at end of stream in both implementations
     * here.
     */
    private interface Pipe extends Closeable {
        void write(byte[] data) throws IOException;

        int read(byte[] data) throws IOException;
    }

    private final Pipe pipe;
    /**
     * Reused read buffer; each pipe read copies at most 8192 bytes into it before they are
     * appended to pending.
     */
    private final byte[] chunk = new byte[8192];
    /**
     * Bytes received but not yet decoded into whole frames, starting empty.
     */
    private byte[] pending = new byte[0];

    private DiscordIpc(Pipe pipe) {
        this.pipe = pipe;
    }

    /**
     * True on Windows, or on other systems when the Unix domain socket API probed by
     * unixSocketsAvailable is present; open refuses to run otherwise.
     */
    public static boolean supported() {
        return isWindows() || unixSocketsAvailable();
    }

    /**
     * Tries slots 0 to 9 and, within each slot, every candidate path for the platform, returning
     * on the first endpoint that opens; only when all fail does it throw, with the last failure
     * attached as the cause.
     */
    public static DiscordIpc open() throws IOException {
        if (!supported()) {
            throw new IOException("Discord IPC on Linux/macOS requires Java 16 or newer");
        }
        IOException last = null;
        for (int i = 0; i < 10; i++) {
            for (String endpoint : candidates(i)) {
                try {
                    Pipe pipe = isWindows() ? windowsPipe(endpoint) : unixSocket(endpoint);
                    return new DiscordIpc(pipe);
                } catch (IOException e) {
                    last = e;
                }
            }
        }
        throw new IOException("Could not connect to Discord desktop IPC", last);
    }

    private static boolean isWindows() {
        // A missing os.name reads as the empty string and so counts as not Windows.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    /**
     * Builds the ordered, duplicate-free list of endpoint paths for one slot. On Windows it is a
     * single named-pipe path. Elsewhere, each directory named by the four environment variables,
     * then java.io.tmpdir, then /tmp, contributes the socket placed directly inside it and inside
     * two subdirectories. Example: with only XDG_RUNTIME_DIR=/run/u set and tmpdir /tmp, slot 0
     * yields six paths, because the second /tmp root is dropped by the set.
     */
    private static List<String> candidates(int slot) {
        String name = "discord-ipc-" + slot;
        Set<String> paths = new LinkedHashSet<>();
        if (isWindows()) {
            paths.add("\\\\?\\pipe\\" + name);
            return new ArrayList<>(paths);
        }
        Set<String> roots = new LinkedHashSet<>();
        for (String env : new String[]{"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            String v = System.getenv(env);
            if (v != null && !v.isEmpty()) {
                roots.add(v);
            }
        }
        String tmp = System.getProperty("java.io.tmpdir");
        if (tmp != null && !tmp.isEmpty()) {
            roots.add(tmp);
        }
        roots.add("/tmp");
        for (String root : roots) {
            File base = new File(root);
            paths.add(new File(base, name).getPath());
            paths.add(new File(new File(base, "app/com.discordapp.Discord"), name).getPath());
            paths.add(new File(new File(base, "snap.discord"), name).getPath());
        }
        return new ArrayList<>(paths);
    }

    /**
     * Opens the named pipe for reading and writing through RandomAccessFile and wraps the same
     * file descriptor in a FileInputStream, so reads can ask available() first. If building that
     * stream fails, the file is closed before the error is rethrown, with any close failure added
     * as suppressed.
     */
    private static Pipe windowsPipe(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        FileInputStream input;
        try {
            input = new FileInputStream(file.getFD());
        } catch (IOException | RuntimeException e) {
            try {
                file.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        return new Pipe() {
            @Override
            public void write(byte[] data) throws IOException {
                file.write(data);
            }

            @Override
            public int read(byte[] data) throws IOException {
                // Reading only what available() reports keeps this read from blocking, so poll
                // returns an empty list when the pipe is idle.
                int available = input.available();
                if (available <= 0) {
                    return 0;
                }
                int n = input.read(data, 0, Math.min(data.length, available));
                if (n < 0) {
                    throw new IOException("Discord closed the connection");
                }
                return n;
            }

            @Override
            public void close() throws IOException {
                // The finally closes the file even when closing the stream throws.
                try {
                    input.close();
                } finally {
                    file.close();
                }
            }
        };
    }

    /**
     * Probes by reflection for UnixDomainSocketAddress.of, StandardProtocolFamily.UNIX and
     * SocketChannel.open(ProtocolFamily), the Java 16 API this class uses for Unix sockets.
     * Reflection means the class holds no compile-time reference to these types. Any lookup
     * failure or security refusal yields false.
     */
    private static boolean unixSocketsAvailable() {
        try {
            Class.forName("java.net.UnixDomainSocketAddress").getMethod("of", String.class);
            Class<?> family = Class.forName("java.net.StandardProtocolFamily");
            family.getField("UNIX");
            SocketChannel.class.getMethod("open", Class.forName("java.net.ProtocolFamily"));
            return true;
        } catch (ReflectiveOperationException | SecurityException e) {
            return false;
        }
    }

    /**
     * Connects a socket channel to the path and then switches it to non-blocking mode, so reads
     * return 0 when idle and writes may accept fewer bytes than offered. A missing path fails
     * before any reflection. keep is set only after every step succeeds, so the finally block
     * closes a half-opened channel on any failure.
     */
    private static Pipe unixSocket(String path) throws IOException {
        if (!new File(path).exists()) {
            throw new IOException("No Discord IPC socket at " + path);
        }
        SocketChannel channel = null;
        boolean keep = false;
        try {
            Object family = Class.forName("java.net.StandardProtocolFamily").getField("UNIX").get(null);
            Method open = SocketChannel.class.getMethod("open", Class.forName("java.net.ProtocolFamily"));
            Object address = Class.forName("java.net.UnixDomainSocketAddress")
                    .getMethod("of", String.class).invoke(null, path);
            channel = (SocketChannel) open.invoke(null, family);
            channel.connect((SocketAddress) address);
            channel.configureBlocking(false);
            keep = true;
        } catch (ReflectiveOperationException e) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException;
            // unwrapping lets a real open or connect IOException reach open, which records it as
            // the last failure.
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException
                    ? e.getCause()
                    : e;
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw new IOException("Could not open Discord Unix socket " + path, cause);
        } catch (UnsupportedOperationException | IllegalArgumentException | SecurityException e) {
            throw new IOException("Unix sockets are unavailable for Discord IPC", e);
        } finally {
            if (!keep && channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
        }
        final SocketChannel opened = channel;
        return new Pipe() {
            @Override
            public void write(byte[] data) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                // Start of the write; the check below fails once WRITE_TIMEOUT_NANOS have passed
                // since this moment, however many bytes have gone out.
                long deadline = System.nanoTime();
                while (buffer.hasRemaining()) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("Discord IPC write interrupted");
                    }
                    if (System.nanoTime() - deadline >= WRITE_TIMEOUT_NANOS) {
                        throw new IOException("Discord IPC write timed out");
                    }
                    // A non-blocking write returns 0 when the socket's send buffer is full;
                    // sleeping 1 ms avoids a busy spin while the peer drains it.
                    if (opened.write(buffer) == 0) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored before throwing, so code further up
                            // can still see that the thread was interrupted.
                            Thread.currentThread().interrupt();
                            InterruptedIOException wrapped =
                                    new InterruptedIOException("Discord IPC write interrupted");
                            wrapped.initCause(e);
                            throw wrapped;
                        }
                    }
                }
            }

            @Override
            public int read(byte[] data) throws IOException {
                // On the non-blocking channel this returns 0 when no data is waiting.
                int n = opened.read(ByteBuffer.wrap(data));
                if (n < 0) {
                    throw new IOException("Discord closed the connection");
                }
                return n;
            }

            @Override
            public void close() throws IOException {
                opened.close();
            }
        };
    }

    /**
     * Serializes data to UTF-8 and writes one frame: the opcode and payload length as
     * little-endian ints, then the payload, so a 50-byte payload makes a 58-byte buffer. Being
     * synchronized keeps frames written from two threads from interleaving their bytes on the
     * pipe.
     */
    public synchronized void send(int opcode, JsonObject data) throws IOException {
        byte[] payload = data.toString().getBytes(StandardCharsets.UTF_8);
        if (payload.length > MAX_FRAME_LENGTH) {
            throw new IOException("Discord IPC frame is too large: " + payload.length);
        }
        ByteBuffer frame = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(opcode).putInt(payload.length).put(payload);
        pipe.write(frame.array());
    }

    /**
     * Reads chunks until the pipe reports nothing waiting or MAX_POLL_BYTES have been read,
     * appending each chunk to pending and decoding after every chunk. It returns the complete
     * frames in arrival order, possibly none; a frame cut off at the end stays in pending for the
     * next call.
     */
    public synchronized List<Frame> poll() throws IOException {
        List<Frame> frames = new ArrayList<>();
        int total = 0;
        while (total < MAX_POLL_BYTES) {
            int n = pipe.read(chunk);
            if (n < 0) {
                throw new IOException("Discord closed the connection");
            }
            if (n == 0) {
                break;
            }
            total += n;
            // A fresh array per chunk keeps pending exactly as long as the unread bytes, which
            // decodeFrames relies on through pending.length.
            byte[] joined = Arrays.copyOf(pending, pending.length + n);
            System.arraycopy(chunk, 0, joined, pending.length, n);
            pending = joined;
            decodeFrames(frames);
        }
        return frames;
    }

    /**
     * Walks pending from the front while a whole 8-byte header is present. A length outside 0 to
     * MAX_FRAME_LENGTH throws, because the stream can no longer be framed; a body not yet fully
     * received stops the walk. Example: 30 pending bytes whose header gives length 20 yield one
     * 28-byte frame and leave 2 bytes as the new pending.
     */
    private void decodeFrames(List<Frame> frames) throws IOException {
        int position = 0;
        while (pending.length - position >= 8) {
            ByteBuffer header = ByteBuffer.wrap(pending, position, 8).order(ByteOrder.LITTLE_ENDIAN);
            int opcode = header.getInt();
            int length = header.getInt();
            if (length < 0 || length > MAX_FRAME_LENGTH) {
                throw new IOException("Bad Discord IPC frame length " + length);
            }
            if (pending.length - position - 8 < length) {
                break;
            }
            try {
                String json = new String(pending, position + 8, length, StandardCharsets.UTF_8);
                JsonElement parsed = GSON.fromJson(json, JsonElement.class);
                // JSON null or a non-object value becomes an empty object, so frames built here
                // always carry a usable data object.
                JsonObject data = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                frames.add(new Frame(opcode, data));
                // position advances only after a frame has parsed, so a JSON failure throws with
                // pending still holding that frame.
                position += 8 + length;
            } catch (JsonParseException e) {
                throw new IOException("Invalid JSON in Discord IPC frame", e);
            }
        }
        // Consumed bytes are dropped once per call rather than per frame, so the tail is copied a
        // single time.
        if (position > 0) {
            pending = Arrays.copyOfRange(pending, position, pending.length);
        }
    }

    @Override
    public void close() {
        // Close failures are swallowed, so callers can close during their own error handling
        // without a second exception.
        try {
            pipe.close();
        } catch (IOException ignored) {
        }
    }
}
