/*
 * A first-in, first-out queue between the stream client and the video decoder. Every method locks
 * the queue, so producer and consumer may run on different threads.
 */
package com.media;

import java.util.LinkedList;

/**
 * Video packets between the stream client and the video decode thread.
 */
public final class PacketQueue {

    private final LinkedList<MediaPacket> packets = new LinkedList<MediaPacket>();

    public synchronized void push(MediaPacket packet) {
        packets.add(packet);
    }

    /**
     * Returns null at once when the queue is empty.
     */
    public synchronized MediaPacket pop() {
        return packets.poll();
    }

    public synchronized int size() {
        return packets.size();
    }

    /** Key frames waiting in the queue. */
    public synchronized int getKeyCount() {
        // Walks the whole queue while holding the lock, so the cost grows with the number of
        // queued packets.
        int count = 0;
        for (MediaPacket packet : packets) {
            if (packet.isKeyFrame()) {
                count++;
            }
        }
        return count;
    }
}
