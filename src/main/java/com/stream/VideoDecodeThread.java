/*
 * Runs a background loop that pops video packets, decodes each with the native Decoder into a
 * frame buffer sized from the packet's dimensions, and passes the frame to the listener, paced
 * against the packet timestamps. The decoder handle, buffers and known size live in fields shared
 * with stopDecoding, which clears running, nudges the loop with wakeUp until stopped is set, and
 * then frees the decoder. When the size is unknown, the first frame is decoded into a large probe
 * buffer and copied out once the decoder reports its size.
 */
package com.stream;

import com.media.MediaPacket;
import com.media.PacketQueue;
import com.listener.RawDataListener;
import com.qly.Decoder;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Decodes queued video packets with the native decoder and forwards the
 * decoded frame buffers to the listener, paced by the packet timestamps.
 */
public final class VideoDecodeThread extends Thread {

    private volatile boolean running;
    private volatile boolean stopped = true;
    private Decoder decoder;
    private PacketQueue videoQueue;
    private Semaphore signal;
    /**
     * Handle returned by InitDecoder; -1 means no decoder is open.
     */
    private int decoderHandle = -1;
    /**
     * Holds the output while the size is unknown; it is dropped once a real size is learned.
     */
    private byte[] probeBuffer = null;
    private byte[] frameBuffer = null;
    private RawDataListener sink;
    /**
     * Each DecoderNal call fills this with the decoded width and height.
     */
    private int[] decodedSize = new int[2];
    private boolean waitingForSps;
    /**
     * Width and height start at -1, so the first packet with non-zero dimensions always forces
     * decoder init.
     */
    private int width = -1;
    private int height = -1;
    private boolean paceEnabled = true;
    private long lastReportTime = System.currentTimeMillis();

    public VideoDecodeThread(RawDataListener sink, PacketQueue videoQueue) {
        this.sink = sink;
        this.videoQueue = videoQueue;
        signal = new Semaphore(0);
    }

    public final void wakeUp() {
        if (signal != null) {
            signal.drainPermits();
            signal.release();
        }
    }

    /**
     * Two bytes per pixel, so 1280x720 gives 1,843,200. Non-positive dimensions, or a product
     * beyond int range, give -1.
     */
    private static int frameBufferSize(int w, int h) {
        if (w <= 0 || h <= 0) {
            return -1;
        }
        long size = ((long) w * h) << 1;
        return size > Integer.MAX_VALUE ? -1 : (int) size;
    }

    public final void stopDecoding() {
        int attempts = 0;
        running = false;

        while (!stopped) {
            wakeUp();
            try {
                Thread.sleep(50L);
                if (++attempts > 20) {
                    interrupt();
                    join();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Resetting the size state makes the next run learn dimensions again from its first
        // packets.
        waitingForSps = true;
        width = -1;
        height = -1;
        if (decoder != null) {
            if (decoderHandle >= 0) {
                decoder.UninitDecoder(decoderHandle);
                decoderHandle = -1;
            }
            decoder = null;
        }
        frameBuffer = null;
    }

    @Override
    public final void run() {
        stopped = false;
        running = true;
        decoder = new Decoder();
        wakeUp();

        boolean needInit = true;
        boolean skippingFrames = false;
        // Wall time minus the first packet's timestamp, so now minus this value is where stream
        // time should be.
        long baseTimestamp = -1L;

        while (running) {
            if (videoQueue == null || videoQueue.size() <= 0) {
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            if (!paceEnabled) {
                try {
                    Thread.sleep(40L);
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            MediaPacket packet = videoQueue.pop();
            if (packet == null) {
                continue;
            }

            // While skipping, everything before the next key frame is dropped, so decoding resumes
            // on a key frame.
            if (skippingFrames && packet.isKeyFrame()) {
                skippingFrames = false;
            }
            if (skippingFrames) {
                continue;
            }

            // A change to non-zero dimensions closes the current decoder and reinitialises it;
            // packets reporting 0 keep the current setup.
            if ((width != packet.getWidth() || height != packet.getHeight())
                    && packet.getWidth() != 0
                    && packet.getHeight() != 0) {
                if (decoderHandle >= 0) {
                    decoder.UninitDecoder(decoderHandle);
                    decoderHandle = -1;
                }
                needInit = true;
            }

            if (needInit) {
                // Init is retried on every packet until it returns a handle >= 0, and the buffer
                // sizing below runs on each try.
                decoderHandle = decoder.InitDecoder();
                if (decoderHandle >= 0) {
                    needInit = false;
                }

                int frameBytes = frameBufferSize(packet.getWidth(), packet.getHeight());
                if (frameBytes > 0) {
                    if (frameBuffer == null || frameBuffer.length != frameBytes) {
                        frameBuffer = new byte[frameBytes];
                    }
                    width = packet.getWidth();
                    height = packet.getHeight();
                    waitingForSps = false;
                } else {
                    // Frame size unknown yet: decode into a buffer large enough for 1920x1080
                    waitingForSps = true;
                    frameBuffer = null;
                    probeBuffer = new byte[1920 * 1080 << 1];
                }
            }

            if (baseTimestamp == -1L) {
                baseTimestamp = System.currentTimeMillis() - packet.getTimestamp();
            }

            byte[] payload = packet.getPayload();
            long ts = packet.getEpochSeconds();
            String preview = packet.getLabel();
            int result = 0;

            if (waitingForSps) {
                if (probeBuffer != null && decoderHandle >= 0) {
                    result = decoder.DecoderNal(payload, payload.length, 0, probeBuffer, decodedSize, 1, 1,
                            decoderHandle);
                }
                int decodedBytes = frameBufferSize(decodedSize[0], decodedSize[1]);
                // The first successful decode whose reported size fits the probe buffer is copied
                // into an exact-size frameBuffer, which ends probing; for example, 640x480 copies
                // 614,400 bytes.
                if (result > 0 && decodedBytes > 0 && decodedBytes <= probeBuffer.length) {
                    frameBuffer = new byte[decodedBytes];
                    System.arraycopy(probeBuffer, 0, frameBuffer, 0, frameBuffer.length);
                    probeBuffer = null;
                    waitingForSps = false;
                    width = decodedSize[0];
                    height = decodedSize[1];
                }
            } else if (frameBuffer != null && decoderHandle >= 0) {
                result = decoder.DecoderNal(payload, payload.length, 1, frameBuffer, decodedSize, 1, 1,
                        decoderHandle);
                // Keeps width and height in step with what the decoder reports.
                if (decodedSize[0] > 0 && decodedSize[1] > 0) {
                    width = decodedSize[0];
                    height = decodedSize[1];
                }
            }

            if (result > 0 && frameBuffer != null) {
                try {
                    // Delivery waits for a wakeUp permit or 5 s, then goes ahead either way.
                    // frameBuffer is reused, so the next decode overwrites the data the listener
                    // received.
                    signal.tryAcquire(5L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (System.currentTimeMillis() - lastReportTime >= 2000L) {
                    lastReportTime = System.currentTimeMillis();
                }
                if (sink != null) {
                    sink.onPacket(frameBuffer, frameBuffer.length, ts, width, height, preview);
                }
            }

            // Absolute gap between wall time elapsed and stream time elapsed since the first
            // packet; a packet 3000 ms into the stream handled 5500 ms after the start gives 2500.
            long delay = Math.abs((System.currentTimeMillis() - baseTimestamp) - packet.getTimestamp());
            // A gap above 2 s starts skipping only if the queue holds a key frame to resume on.
            if (delay > 2000L && videoQueue.getKeyCount() > 0) {
                skippingFrames = true;
            }
            // Blocks in 20 ms steps while the gap is under 500 ms, so a packet with a gap of 0 is
            // held about 500 ms; clearing running ends the wait.
            while (delay < 500L && running) {
                try {
                    Thread.sleep(20L);
                    delay = Math.abs((System.currentTimeMillis() - baseTimestamp) - packet.getTimestamp());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        stopped = true;
        super.run();
    }
}
