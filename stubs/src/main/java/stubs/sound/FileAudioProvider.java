// Stand-in for a machine's sound devices (a microphone and speakers), offered to Java Sound
// through its own provider interface so javax.sound.sampled lists and opens them like real ones.
package stubs.sound;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Two devices, each present while its system property names a file:
 * "Stand-in Microphone" ({@code stubs.sound.microphone}) plays the raw PCM appended to that file
 * after the line opens into the recording, in the format the line is opened with, and gives
 * silence while no new samples are there. "Stand-in Speaker" ({@code stubs.sound.speaker})
 * appends the raw PCM it is given to that file. Both run in real time, like a sound card.
 */
public final class FileAudioProvider extends MixerProvider {

    public static final String MICROPHONE = "Stand-in Microphone";
    public static final String SPEAKER = "Stand-in Speaker";

    /** Signed 16-bit PCM in either byte order, any rate and channel count. */
    private static final AudioFormat[] FORMATS = {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true)
    };

    // Java Sound compares device infos by identity, so each device keeps one.
    private static final Mixer.Info MICROPHONE_INFO = new Info(MICROPHONE);
    private static final Mixer.Info SPEAKER_INFO = new Info(SPEAKER);

    @Override
    public Mixer.Info[] getMixerInfo() {
        List<Mixer.Info> out = new ArrayList<>();
        if (System.getProperty("stubs.sound.microphone") != null) out.add(MICROPHONE_INFO);
        if (System.getProperty("stubs.sound.speaker") != null) out.add(SPEAKER_INFO);
        return out.toArray(new Mixer.Info[0]);
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        for (Mixer.Info own : getMixerInfo()) {
            if (own.equals(info)) return new FileMixer(own);
        }
        throw new IllegalArgumentException("not a stand-in device: " + info);
    }

    private static final class Info extends Mixer.Info {
        Info(String name) {
            super(name, "Welsaro stubs", "File-backed " + name, "1.0");
        }
    }

    /** What the devices and their lines share: an open state, no controls and no listeners. */
    private abstract static class PlainLine implements Line {
        protected boolean open;

        @Override public boolean isOpen() { return open; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are dropped and no OPEN, CLOSE, START or STOP events are ever sent, unlike
         * Java Sound's lines, which notify them.
         */
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }

    /** One device with one kind of line: capture for the microphone, playback for the speaker. */
    private static final class FileMixer extends PlainLine implements Mixer {
        private final Mixer.Info info;
        private final boolean microphone;
        private final DataLine.Info lineInfo;

        FileMixer(Mixer.Info info) {
            this.info = info;
            this.microphone = MICROPHONE.equals(info.getName());
            this.lineInfo = new DataLine.Info(microphone ? TargetDataLine.class : SourceDataLine.class, FORMATS,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        }

        @Override public Mixer.Info getMixerInfo() { return info; }
        @Override public Line.Info[] getSourceLineInfo() { return microphone ? new Line.Info[0] : new Line.Info[]{lineInfo}; }
        @Override public Line.Info[] getTargetLineInfo() { return microphone ? new Line.Info[]{lineInfo} : new Line.Info[0]; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info wanted) { return matching(getSourceLineInfo(), wanted); }
        @Override public Line.Info[] getTargetLineInfo(Line.Info wanted) { return matching(getTargetLineInfo(), wanted); }
        // As in the JDK's mixers, a wanted line matches ours when ours supports all it asks for.
        @Override public boolean isLineSupported(Line.Info wanted) { return wanted.matches(lineInfo); }

        @Override
        public Line getLine(Line.Info wanted) throws LineUnavailableException {
            if (!isLineSupported(wanted)) throw new IllegalArgumentException("unsupported line " + wanted);
            AudioFormat format = wanted instanceof DataLine.Info && ((DataLine.Info) wanted).getFormats().length > 0
                    ? ((DataLine.Info) wanted).getFormats()[0] : null;
            String file = System.getProperty(microphone ? "stubs.sound.microphone" : "stubs.sound.speaker");
            if (file == null) throw new LineUnavailableException(info.getName() + " has no file");
            return microphone ? new Microphone(lineInfo, format, new File(file))
                    : new Speaker(lineInfo, format, new File(file));
        }

        @Override public int getMaxLines(Line.Info wanted) { return isLineSupported(wanted) ? AudioSystem.NOT_SPECIFIED : 0; }
        /**
         * These stay empty even while lines are open, where a real mixer lists its currently open
         * lines.
         */
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        @Override public void open() { open = true; }
        @Override public void close() { open = false; }

        private static Line.Info[] matching(Line.Info[] own, Line.Info wanted) {
            return own.length > 0 && wanted.matches(own[0]) ? own : new Line.Info[0];
        }
    }

    /**
     * A data line on a file that keeps real time: each read or write of n bytes lasts as long as
     * n bytes take to play, less what the line's buffer holds.
     */
    private abstract static class FileLine extends PlainLine implements DataLine {
        private final DataLine.Info info;
        protected final File file;
        protected AudioFormat format;
        private int bufferSize;
        private boolean running;
        private long frames;
        private long clockNanos;

        FileLine(DataLine.Info info, AudioFormat format, File file) {
            this.info = info;
            this.format = format;
            this.file = file;
        }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            if (open) return;
            if (!info.isFormatSupported(format)) throw new IllegalArgumentException("unsupported format " + format);
            this.format = format;
            // Half a second when the caller leaves the buffer size open.
            this.bufferSize = bufferSize > 0 ? bufferSize : bytes(500_000_000L);
            try {
                openFile();
            } catch (IOException e) {
                throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
            }
            open = true;
        }

        public void open(AudioFormat format) throws LineUnavailableException {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        @Override
        public void open() throws LineUnavailableException {
            if (format == null) throw new LineUnavailableException("no format chosen");
            open(format);
        }

        abstract void openFile() throws IOException;

        abstract void closeFile() throws IOException;

        @Override
        public synchronized void close() {
            running = false;
            open = false;
            try {
                closeFile();
            } catch (IOException ignored) {
            }
        }

        /** Waits until n more bytes fit in real time, then counts them as played or recorded. */
        protected void keepTime(int n, boolean leadByBuffer) {
            long now = System.nanoTime();
            if (clockNanos < now) clockNanos = now;
            clockNanos += nanos(n);
            long wait = clockNanos - (leadByBuffer ? nanos(bufferSize) : 0) - now;
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            frames += n / format.getFrameSize();
        }

        private long nanos(int bytes) {
            return (long) (bytes / (double) format.getFrameSize() / format.getFrameRate() * 1e9);
        }

        private int bytes(long nanos) {
            return (int) (nanos / 1e9 * format.getFrameRate()) * format.getFrameSize();
        }

        /** Whole frames only, so a read or write never splits a sample. */
        protected int whole(int length) {
            return length - length % format.getFrameSize();
        }

        /**
         * Both do nothing, unlike Java Sound's lines. There, drain blocks until the queued data
         * has played and flush discards it.
         */
        @Override public void drain() { }
        @Override public void flush() { }
        @Override public void start() { running = open; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return bufferSize; }
        /**
         * This is the whole buffer whenever the line is open, where a real line reports the bytes
         * free to write or ready to read at that moment.
         */
        @Override public int available() { return open ? bufferSize : 0; }
        @Override public int getFramePosition() { return (int) frames; }
        @Override public long getLongFramePosition() { return frames; }
        @Override public long getMicrosecondPosition() { return (long) (frames * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return info; }
    }

    /** Records the file: new samples as they are appended, silence while there are none. */
    private static final class Microphone extends FileLine implements TargetDataLine {
        private FileInputStream in;

        Microphone(DataLine.Info info, AudioFormat format, File file) {
            super(info, format, file);
        }

        @Override
        void openFile() throws IOException {
            // Like a microphone, it records from the moment it opens: what the file held before is
            // skipped. The file may not exist yet; it is picked up on a later read.
            if (!file.isFile()) return;
            in = new FileInputStream(file);
            in.skip(file.length() - file.length() % format.getFrameSize());
        }

        @Override
        void closeFile() throws IOException {
            if (in != null) in.close();
            in = null;
        }

        @Override
        public synchronized int read(byte[] data, int offset, int length) {
            if (!isOpen()) return 0;
            length = whole(length);
            int got = 0;
            try {
                if (in == null && file.isFile()) in = new FileInputStream(file);
                // Only whole frames are taken, so the rest of a half-written frame waits.
                int ready = in == null ? 0 : whole(Math.min(length, in.available()));
                while (got < ready) {
                    int n = in.read(data, offset + got, ready - got);
                    if (n < 0) break;
                    got += n;
                }
            } catch (IOException e) {
                got = 0;
            }
            for (int i = offset + got; i < offset + length; i++) data[i] = 0;
            keepTime(length, false);
            return length;
        }
    }

    /** Plays into the file: every byte written is appended to it. */
    private static final class Speaker extends FileLine implements SourceDataLine {
        private FileOutputStream out;

        Speaker(DataLine.Info info, AudioFormat format, File file) {
            super(info, format, file);
        }

        @Override
        void openFile() throws IOException {
            out = new FileOutputStream(file, true);
        }

        @Override
        void closeFile() throws IOException {
            if (out != null) out.close();
            out = null;
        }

        @Override
        public synchronized int write(byte[] data, int offset, int length) {
            if (!isOpen()) return 0;
            length = whole(length);
            try {
                out.write(data, offset, length);
                out.flush();
            } catch (IOException e) {
                return 0;
            }
            keepTime(length, true);
            return length;
        }
    }
}
