/*
 * Runs a background loop that pops AAC frames from the shared audio queue, decodes each with the
 * native codec and hands the PCM to the listener. The loop creates the codec and initialises it on
 * the first frames it receives. stopDecoding runs on another thread: it clears running, nudges the
 * loop until it sets stopped, and then releases the codec.
 */
package com.stream;

import android.util.Log;

import com.media.AudioFrame;
import com.media.AudioFrameQueue;
import com.listener.RawDataListener;
import com.qly.FaadCodec;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Decodes AAC audio packets into PCM samples in a background thread.
 */
public final class AudioDecodeThread extends Thread {
    private FaadCodec codec;
    private AudioFrameQueue audioQueue;
    private RawDataListener sink;
    private volatile boolean running;
    private volatile boolean stopped = true;
    /**
     * Result of the last codec Init; a positive value means the codec is initialised and must be
     * Released.
     */
    private int initResult = 0;
    /**
     * Allocated once at 8192 bytes and reused for every Decode, so the listener gets the same
     * array each time and the next block overwrites it.
     */
    private byte[] pcmBuffer;
    private Semaphore signal;

    public AudioDecodeThread(AudioFrameQueue queue, RawDataListener sink) {
        audioQueue = queue;
        this.sink = sink;
        signal = new Semaphore(0);
    }

    /**
     * Drains before releasing, so repeated calls leave exactly one permit rather than letting
     * permits pile up.
     */
    public final void wakeUp() {
        if (signal != null) {
            signal.drainPermits();
            signal.release();
        }
    }

    @Override
    public final void run() {
        stopped = false;
        running = true;
        codec = new FaadCodec();
        wakeUp();

        boolean needInit = true;
        while (running) {
            try {
                // Polls every 20 ms while the queue is missing or empty.
                if (audioQueue == null || audioQueue.size() <= 0) {
                    try {
                        Thread.sleep(20L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                AudioFrame frame = audioQueue.pop();
                if (frame == null) {
                    continue;
                }

                // Init is retried on each popped frame until it returns a positive value; every
                // failed try discards that frame and pauses 1 s, and after success Init is not
                // repeated in this run.
                if (needInit) {
                    if (initResult > 0) {
                        codec.Release();
                        initResult = 0;
                    }
                    initResult = codec.Init();
                    if (initResult <= 0) {
                        needInit = true;
                    } else {
                        needInit = false;
                    }

                    if (needInit) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (needInit) {
                    continue;
                }

                if (pcmBuffer == null) {
                    pcmBuffer = new byte[8192];
                }

                int size = codec.Decode(frame.getBufAac(), frame.getNDataLen(), pcmBuffer,
                                        frame.getSampleRate(), frame.getChannel());
                Log.d("aac", "Decode ret=" + size);
                if (size <= 0) {
                    continue;
                }

                if (sink != null) {
                    try {
                        // Delivery waits for a wakeUp permit, or 5 s at most, and the timeout
                        // result is ignored, so the block is delivered either way.
                        signal.tryAcquire(5L, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sink.onRawData(pcmBuffer, size, codec.GetSamplerates(), codec.GetChannels());
                }
            } catch (Exception e) {
                // A failure in one iteration is swallowed so the loop keeps running.
                e.printStackTrace();
            }
        }

        stopped = true;
        super.run();
    }

    public final void stopDecoding() {
        running = false;
        int attempts = 0;
        while (!stopped) {
            wakeUp();
            try {
                Thread.sleep(50L);
                // After 21 polls of 50 ms (about 1 s) with the loop still running, interrupt and
                // join it instead.
                if (++attempts > 20) {
                    interrupt();
                    join();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only after the loop has set stopped or been joined.
        if (codec != null) {
            if (initResult > 0) {
                codec.Release();
                initResult = 0;
            }
            codec = null;
        }
        pcmBuffer = null;
    }
}
