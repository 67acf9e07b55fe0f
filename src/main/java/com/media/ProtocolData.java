/*
 * An immutable pair of a type byte, 0 to 255 as read, and the message's payload.
 */
package com.media;

/**
 * One framed message from the relay: its type byte and its payload.
 */
public final class ProtocolData {

    private final int type;
    private final byte[] data;

    public ProtocolData(int type, byte[] data) {
        this.type = type;
        // The array is kept as given, not copied.
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
