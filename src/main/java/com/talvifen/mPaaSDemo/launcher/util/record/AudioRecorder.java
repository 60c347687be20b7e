package com.talvifen.mPaaSDemo.launcher.util.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.talvifen.library.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records PCM from the microphone straight into a WAV file. createAudio names the file and the
 * format, startRecord starts, stopRecord ends; the RecordOperateListener then hears once whether
 * the file is complete. One recording at a time.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int WAV_HEADER_SIZE = 44;
    /**
     * How often the volume is reported, in milliseconds.
     */
    private static final long VOLUME_INTERVAL = 100;

    private static AudioRecorder audioRecorder;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String wavPath;
    private int audioSource;
    private int sampleRate;
    private int channelConfig;
    private int audioEncoding;
    private volatile boolean isRecording;
    private Thread recordThread;
    private RecordInfoListener recordInfoListener;
    private RecordOperateListener recordOperateListener;

    private AudioRecorder() {
    }

    public static synchronized AudioRecorder getInstance() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        }
        return audioRecorder;
    }

    /**
     * Sets up the next recording into dir + fileName + ".wav" (dir ends with a separator). A 0 for
     * source, rate, channel or encoding means the default: the default source, 16000 Hz, mono,
     * 16-bit PCM.
     */
    public void createAudio(String dir, String fileName, int audioSource, int sampleRate, int channelConfig,
                            int audioEncoding) {
        this.wavPath = dir + fileName + ".wav";
        this.audioSource = audioSource != 0 ? audioSource : MediaRecorder.AudioSource.DEFAULT;
        this.sampleRate = sampleRate > 0 ? sampleRate : DEFAULT_SAMPLE_RATE;
        this.channelConfig = channelConfig != 0 ? channelConfig : AudioFormat.CHANNEL_IN_MONO;
        this.audioEncoding = audioEncoding != 0 ? audioEncoding : AudioFormat.ENCODING_PCM_16BIT;
    }

    public void setRecordInfoListener(RecordInfoListener listener) {
        this.recordInfoListener = listener;
    }

    /**
     * Told once after the next stopRecord.
     */
    public void setRecordOperateListener(RecordOperateListener listener) {
        this.recordOperateListener = listener;
    }

    /**
     * Starts recording into the file named by createAudio. A non-null listener replaces the one set
     * by setRecordInfoListener.
     *
     * @throws IllegalStateException when no file was set up, a recording is running, or the
     *                               microphone cannot be opened
     */
    public void startRecord(RecordInfoListener listener) {
        if (listener != null) {
            recordInfoListener = listener;
        }
        if (wavPath == null) {
            throw new IllegalStateException("createAudio must be called first");
        }
        if (isRecording) {
            throw new IllegalStateException("already recording");
        }
        // A stopped recording may still be finishing its file: let it end first, or its finally
        // would clear isRecording and end the recording started here.
        if (recordThread != null && recordThread.isAlive()) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding), 2048);
        final AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioEncoding, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IllegalStateException("microphone not available");
        }
        final RandomAccessFile file;
        try {
            file = new RandomAccessFile(wavPath, "rw");
            try {
                file.setLength(0);
                // Room for the header, which is written with the sizes once the recording ends.
                file.write(new byte[WAV_HEADER_SIZE]);
            } catch (IOException e) {
                file.close();
                throw e;
            }
        } catch (IOException e) {
            audioRecord.release();
            throw new IllegalStateException("cannot write " + wavPath, e);
        }
        audioRecord.startRecording();
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeRecording(audioRecord, file, bufferSize);
            }
        }, TAG);
        recordThread.start();
    }

    /**
     * Ends the recording; the RecordOperateListener hears the outcome once the file is finished.
     */
    public void stopRecord() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
    }

    private void writeRecording(AudioRecord audioRecord, RandomAccessFile file, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        long dataSize = 0;
        long lastVolumeTime = 0;
        boolean success = true;
        try {
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    Log.e(TAG, "read failed: " + read);
                    success = false;
                    break;
                }
                file.write(buffer, 0, read);
                dataSize += read;
                long now = System.currentTimeMillis();
                if (recordInfoListener != null && now - lastVolumeTime >= VOLUME_INTERVAL) {
                    lastVolumeTime = now;
                    recordInfoListener.showVolume(volumeOf(buffer, read));
                }
            }
            file.seek(0);
            file.write(wavHeader(dataSize));
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e);
            success = false;
        } finally {
            isRecording = false;
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            try {
                file.close();
            } catch (IOException e) {
                success = false;
            }
        }
        final boolean result = success;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecordOperateListener listener = recordOperateListener;
                recordOperateListener = null;
                if (listener != null) {
                    if (result) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Level of 16-bit little-endian samples in dB: 10 * log10 of the mean square, so silence is 0
     * and full scale about 90.
     */
    private double volumeOf(byte[] buffer, int length) {
        if (audioEncoding != AudioFormat.ENCODING_PCM_16BIT || length < 2) {
            return 0;
        }
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            sum += sample * sample;
        }
        double mean = sum / samples;
        return mean > 1 ? 10 * Math.log10(mean) : 0;
    }

    private byte[] wavHeader(long dataSize) {
        int channels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bitsPerSample = audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        long byteRate = (long) sampleRate * channels * bitsPerSample / 8;
        byte[] header = new byte[WAV_HEADER_SIZE];
        writeAscii(header, 0, "RIFF");
        writeInt(header, 4, dataSize + 36);
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, channels);
        writeInt(header, 24, sampleRate);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, channels * bitsPerSample / 8);
        writeShort(header, 34, bitsPerSample);
        writeAscii(header, 36, "data");
        writeInt(header, 40, dataSize);
        return header;
    }

    private static void writeAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static void writeShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }
}
