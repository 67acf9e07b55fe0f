package com.listener;

/**
 * Receives the decoded buffers of the decode threads.
 */
public interface RawDataListener {

    /** A decoded video frame: RGB565, 2 bytes a pixel, width x height. */
    void onPacket(byte[] frame, int length, long timestamp, int width, int height, String label);

    /** Decoded 16-bit PCM. */
    void onRawData(byte[] pcm, int size, int sampleRate, int channels);
}
