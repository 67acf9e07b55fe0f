/*
 * A first-in, first-out queue between the stream client and the audio decoder. Every method locks
 * the queue, so push and pop may run on different threads.
 */
package com.media;

import java.util.LinkedList;

/**
 * Audio frames between the stream client and the audio decode thread.
 */
public final class AudioFrameQueue {

    private final LinkedList<AudioFrame> frames = new LinkedList<AudioFrame>();

    public synchronized void push(AudioFrame frame) {
        frames.add(frame);
    }

    /**
     * Returns null at once when the queue is empty instead of waiting, so the consumer has to
     * poll.
     */
    public synchronized AudioFrame pop() {
        return frames.poll();
    }

    public synchronized int size() {
        return frames.size();
    }
}
