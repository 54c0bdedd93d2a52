package com.priridor.beats;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.priridor.beats.utils.BeatsVisualizer2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records heart sounds from the microphone into a 16-bit mono .wav file named
 * beats_ddMMyyyy_HHmmss.wav in the storage folder of the external storage. Capture runs on a
 * background thread; every frame goes through a BeatsProcessor, into the file and onto the
 * visualizer. stopRecording() ends the capture; the listener then gets the path of the file on
 * the UI thread. isRecording() stays true until that moment.
 */
public class BeatsRecorder {

    public static final String TAG = BeatsRecorder.class.getSimpleName();

    public interface RecordingEventListener {
        void onRecordingFinishListener(String path);
    }

    // 8000 Hz is plenty for heart sounds; 44100 Hz is the rate every device supports.
    private static final int[] SAMPLE_RATES = {8000, 44100};
    // Frames of 50 ms are read, processed and shown at a time.
    private static final int FRAMES_PER_SECOND = 20;
    private static final int HEADER_SIZE = 44;

    private final Context context;
    private final RecordingEventListener listener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private BeatsVisualizer2 visualizer;
    private String storageFolderName = "";
    // Stored only: the recording does not depend on the mode.
    private int recordingMode;

    // Read and written on the UI thread only.
    private boolean recording;
    private volatile boolean stopRequested;

    public BeatsRecorder(Context context, RecordingEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setVisualizer(BeatsVisualizer2 visualizer) {
        this.visualizer = visualizer;
    }

    public void setStorageFolderName(String storageFolderName) {
        this.storageFolderName = storageFolderName;
    }

    public void setRecordingMode(int recordingMode) {
        this.recordingMode = recordingMode;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Returns true only when the microphone capture really started.
     */
    public boolean startRecording() {
        if (recording) return false;

        File folder = new File(Environment.getExternalStorageDirectory(), storageFolderName);
        if (!folder.isDirectory() && !folder.mkdirs()) return false;
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
        File file = new File(folder, "beats_" + f.format(new Date()) + ".wav");

        AudioRecord record = null;
        int sampleRate = 0;
        for (int rate : SAMPLE_RATES) {
            int minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minSize <= 0) continue;
            int bufferSize = Math.max(minSize, 2 * 2 * rate / FRAMES_PER_SECOND);
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (IllegalArgumentException e) {
                record = null;
            }
            if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
                sampleRate = rate;
                break;
            }
            if (record != null) record.release();
            record = null;
        }
        if (record == null) return false;

        RandomAccessFile wav;
        try {
            wav = new RandomAccessFile(file, "rw");
            wav.setLength(0);
            wav.write(wavHeader(sampleRate, 0));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            record.release();
            return false;
        }

        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, "cannot start the microphone", e);
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            try {
                wav.close();
            } catch (IOException ignored) {
            }
            file.delete();
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        BeatsProcessor processor = new BeatsProcessor(sampleRate,
                preferences.getFloat("preAmp", BeatsProcessor.getPreAmpDefault()),
                preferences.getFloat("postAmp", BeatsProcessor.getPostAmpDefault()));

        if (visualizer != null) {
            visualizer.resetVisualizer();
            visualizer.setPlaying(true);
        }

        recording = true;
        stopRequested = false;
        final AudioRecord fRecord = record;
        final RandomAccessFile fWav = wav;
        final BeatsProcessor fProcessor = processor;
        final int fSampleRate = sampleRate;
        final String path = file.getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                capture(fRecord, fWav, fProcessor, fSampleRate, path);
            }
        }, TAG).start();
        return true;
    }

    /**
     * Ends the capture. The listener hears of the saved file once it is complete.
     */
    public void stopRecording() {
        if (recording) stopRequested = true;
    }

    // Runs on the capture thread until stopRecording() or a read error.
    private void capture(AudioRecord record, RandomAccessFile wav, BeatsProcessor processor,
                         int sampleRate, final String path) {
        int frameSize = sampleRate / FRAMES_PER_SECOND;
        short[] samples = new short[frameSize];
        byte[] bytes = new byte[frameSize * 2];
        long dataSize = 0;
        try {
            while (!stopRequested) {
                int read = record.read(samples, 0, frameSize);
                if (read < 0) {
                    Log.e(TAG, "microphone read failed: " + read);
                    break;
                }
                if (read == 0) continue;

                processor.process(samples, read);
                for (int i = 0; i < read; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                wav.write(bytes, 0, read * 2);
                dataSize += read * 2;

                showFrame(samples, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            try {
                wav.seek(0);
                wav.write(wavHeader(sampleRate, dataSize));
                wav.close();
            } catch (IOException e) {
                Log.e(TAG, "cannot complete " + path, e);
            }
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recording = false;
                if (visualizer != null) visualizer.setPlaying(false);
                if (listener != null) listener.onRecordingFinishListener(path);
            }
        });
    }

    // The visualizer takes samples scaled to -1..1 and must be fed on the UI thread.
    private void showFrame(short[] samples, int length) {
        if (visualizer == null) return;
        final float[] frame = new float[length];
        for (int i = 0; i < length; i++) {
            frame[i] = samples[i] / 32768f;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                visualizer.updateVisualizer(frame);
                visualizer.updateVisualizer();
            }
        });
    }

    // The 44-byte header of a 16-bit mono PCM .wav file holding dataSize bytes of samples.
    private static byte[] wavHeader(int sampleRate, long dataSize) {
        Charset ascii = Charset.forName("US-ASCII");
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(ascii));
        header.putInt((int) (HEADER_SIZE - 8 + dataSize));
        header.put("WAVE".getBytes(ascii));
        header.put("fmt ".getBytes(ascii));
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) 1);
        header.putInt(sampleRate);
        header.putInt(sampleRate * 2);
        header.putShort((short) 2);
        header.putShort((short) 16);
        header.put("data".getBytes(ascii));
        header.putInt((int) dataSize);
        return header.array();
    }
}
