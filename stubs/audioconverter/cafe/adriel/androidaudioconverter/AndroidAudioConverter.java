// Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter), which no registry serves;
// the real one runs an FFmpeg binary. This one converts the 16-bit PCM WAV files the app records
// with served encoders: MP3 with jump3r (a Java LAME; it needs javax.sound, so the JVM host), FLAC
// with javaFlacEncoder, AAC (ADTS) and M4A with the platform's MediaCodec; WAV is copied. WMA has
// no encoder and fails. The converted file sits beside the source with the format's extension;
// the callback runs on the main thread.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class AndroidAudioConverter {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /**
     * The encoders ship with the app, so loading always succeeds.
     */
    public static void load(Context context, ILoadCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike the library, whose convert answers onFailure until load has brought up its FFmpeg
     * binary, this stub converts whether or not load was called.
     */
    public void convert() {
        final File source = audioFile;
        final AudioFormat target = format;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File converted = null;
                Exception error = null;
                try {
                    if (source == null || !source.canRead()) throw new IOException("File not readable: " + source);
                    if (target == null) throw new IOException("Format not set");
                    converted = getConvertedFile(source, target);
                    convert(source, converted, target);
                } catch (Exception | LinkageError e) {
                    error = e instanceof Exception ? (Exception) e : new IOException(e);
                    if (converted != null && !converted.equals(source)) converted.delete();
                }
                final File result = converted;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(failure);
                        }
                    }
                });
            }
        }, "AndroidAudioConverter").start();
    }

    private static File getConvertedFile(File original, AudioFormat format) {
        String path = original.getPath();
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf(File.separatorChar)) path = path.substring(0, dot);
        return new File(path + "." + format.getFormat());
    }

    private static void convert(File source, File target, AudioFormat format) throws Exception {
        Wav wav = new Wav(source);
        try (InputStream in = wav.data) {
            // Every target, WAV included, first needs the source to parse as 16-bit PCM WAV, so
            // sources that FFmpeg would read in another container or encoding fail here, in the
            // Wav constructor, before any encoder runs.
            switch (format) {
                case WAV:
                    // A .wav source already is the converted file.
                    if (!source.getCanonicalFile().equals(target.getCanonicalFile())) {
                        copy(new FileInputStream(source), new FileOutputStream(target));
                    }
                    break;
                case MP3:
                    encodeMp3(wav, in, target);
                    break;
                case FLAC:
                    encodeFlac(wav, in, target);
                    break;
                case AAC:
                case M4A:
                    encodeAac(wav, in, target, format == AudioFormat.M4A);
                    break;
                default:
                    throw new IOException("No encoder for " + format.getFormat());
            }
        }
    }

    private static void encodeMp3(Wav wav, InputStream in, File target) throws IOException {
        javax.sound.sampled.AudioFormat pcm = new javax.sound.sampled.AudioFormat(wav.sampleRate, 16, wav.channels, true, false);
        LameEncoder encoder = new LameEncoder(pcm, LameEncoder.BITRATE_AUTO, LameEncoder.CHANNEL_MODE_AUTO,
                LameEncoder.QUALITY_MIDDLE, false);
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(buffer, 0, read, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            encoder.close();
        }
    }

    private static void encodeFlac(Wav wav, InputStream in, File target) throws IOException {
        StreamConfiguration config = new StreamConfiguration();
        config.setChannelCount(wav.channels);
        config.setSampleRate(wav.sampleRate);
        config.setBitsPerSample(16);
        FLACEncoder encoder = new FLACEncoder();
        encoder.setStreamConfiguration(config);
        FLACFileOutputStream out = new FLACFileOutputStream(target);
        try {
            encoder.setOutputStream(out);
            encoder.openFLACStream();
            int frameBytes = 2 * wav.channels;
            byte[] buffer = new byte[4096 * frameBytes];
            int[] samples = new int[4096 * wav.channels];
            int read;
            while ((read = readFully(in, buffer)) >= frameBytes) {
                int count = read / 2;
                for (int i = 0; i < count; i++) {
                    samples[i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                }
                encoder.addSamples(samples, count / wav.channels);
                encoder.encodeSamples(encoder.fullBlockSamplesAvailableToEncode(), false);
            }
            encoder.encodeSamples(encoder.samplesAvailableToEncode(), true);
        } finally {
            out.close();
        }
    }

    private static void encodeAac(Wav wav, InputStream in, File target, boolean mp4) throws IOException {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, wav.sampleRate, wav.channels);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * wav.channels);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaMuxer muxer = mp4 ? new MediaMuxer(target.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) : null;
        OutputStream adts = mp4 ? null : new FileOutputStream(target);
        try {
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            long frames = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            byte[] buffer = new byte[8192];
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer input = codec.getInputBuffer(inIndex);
                        int read = in.read(buffer, 0, Math.min(buffer.length, input.remaining()));
                        long timeUs = frames * 1000000L / wav.sampleRate;
                        if (read <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            input.put(buffer, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, timeUs, 0);
                            frames += read / (2 * wav.channels);
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && muxer != null) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (outIndex >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(outIndex);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        output.position(info.offset).limit(info.offset + info.size);
                        if (muxer != null) {
                            muxer.writeSampleData(track, output, info);
                        } else {
                            byte[] frame = new byte[info.size];
                            output.get(frame);
                            adts.write(adtsHeader(frame.length, wav.sampleRate, wav.channels));
                            adts.write(frame);
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            codec.release();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                muxer.release();
            }
            if (adts != null) adts.close();
        }
    }

    private static byte[] adtsHeader(int frameLength, int sampleRate, int channels) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        int rateIndex = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) rateIndex = i;
        }
        int length = frameLength + 7;
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (length >> 11)), (byte) ((length >> 3) & 0xFF),
                (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int read;
        while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0) {
            total += read;
        }
        return total;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = i.read(buffer)) > 0) o.write(buffer, 0, read);
        }
    }

    /**
     * A 16-bit PCM WAV file: its format and a stream positioned at, and limited to, the samples.
     */
    private static final class Wav {
        int channels;
        int sampleRate;
        InputStream data;

        Wav(File file) throws IOException {
            final InputStream in = new FileInputStream(file);
            try {
                byte[] header = new byte[12];
                if (readFully(in, header) < 12 || !"RIFF".equals(new String(header, 0, 4, "US-ASCII"))
                        || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                    throw new IOException("Not a WAV file: " + file);
                }
                byte[] chunk = new byte[8];
                while (readFully(in, chunk) == 8) {
                    String id = new String(chunk, 0, 4, "US-ASCII");
                    final long size = le(chunk, 4, 4);
                    if ("fmt ".equals(id)) {
                        byte[] fmt = new byte[(int) size];
                        readFully(in, fmt);
                        if (le(fmt, 0, 2) != 1 || le(fmt, 14, 2) != 16) throw new IOException("Not 16-bit PCM: " + file);
                        channels = (int) le(fmt, 2, 2);
                        sampleRate = (int) le(fmt, 4, 4);
                    } else if ("data".equals(id)) {
                        if (channels == 0) throw new IOException("No format chunk: " + file);
                        data = new InputStream() {
                            private long left = size;

                            @Override
                            public int read() throws IOException {
                                byte[] one = new byte[1];
                                return read(one, 0, 1) > 0 ? one[0] & 0xff : -1;
                            }

                            @Override
                            public int read(byte[] b, int off, int len) throws IOException {
                                if (left <= 0) return -1;
                                int read = in.read(b, off, (int) Math.min(len, left));
                                if (read > 0) left -= read;
                                return read;
                            }

                            @Override
                            public void close() throws IOException {
                                in.close();
                            }
                        };
                        return;
                    } else {
                        in.skip(size);
                    }
                }
                throw new IOException("No data chunk: " + file);
            } catch (IOException e) {
                in.close();
                throw e;
            }
        }

        private static long le(byte[] b, int offset, int length) {
            long value = 0;
            for (int i = length - 1; i >= 0; i--) value = (value << 8) | (b[offset + i] & 0xff);
            return value;
        }
    }
}
