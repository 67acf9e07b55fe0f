/*
 * parse decodes one video packet: ByteUtils reads the little-endian unsigned fields at fixed
 * offsets, then the label and payload are copied out. The rest of the class only returns the
 * parsed values.
 */
package com.media;

import com.stream.ByteUtils;

import java.nio.charset.StandardCharsets;

/**
 * A video packet of a 0x56 message. Header, little-endian:
 * 0-1 frame type (1 key frame), 2-3 tag 0x56, 4-7 timestamp in ms since the stream started,
 * 8-11 data length, 12-13 width, 14-15 height (0 when unknown), 16-19 capture time in seconds,
 * 20-35 label (camera id, ASCII, zero-padded), then the H.264 access unit (Annex B).
 */
public final class MediaPacket {

    private static final int HEADER_SIZE = 36;

    private boolean keyFrame;
    private long timestamp;
    private long epochSeconds;
    private int width;
    private int height;
    private String label;
    private byte[] payload;

    public static MediaPacket parse(byte[] data) {
        MediaPacket packet = new MediaPacket();
        // Only frame type 1 counts as a key frame; the tag at bytes 2-3 is not read here.
        packet.keyFrame = ByteUtils.readUnsignedInt(data, 0, 2, true) == 1;
        packet.timestamp = ByteUtils.readUnsignedInt(data, 4, 4, true);
        // The payload length comes from the header, not from data.length, so data must hold at
        // least 36 + length bytes or the copy below throws: a length of 1000 needs 1036 bytes.
        int length = (int) ByteUtils.readUnsignedInt(data, 8, 4, true);
        packet.width = (int) ByteUtils.readUnsignedInt(data, 12, 2, true);
        packet.height = (int) ByteUtils.readUnsignedInt(data, 14, 2, true);
        packet.epochSeconds = ByteUtils.readUnsignedInt(data, 16, 4, true);
        int end = 20;
        // The label ends at the first zero byte or after 16 bytes, whichever comes first: "cam7"
        // followed by zeros gives "cam7", and a full 16-character id needs no terminator.
        while (end < HEADER_SIZE && data[end] != 0) {
            end++;
        }
        packet.label = new String(data, 20, end - 20, StandardCharsets.US_ASCII);
        // The payload is a fresh array, so the caller may reuse data after parse returns.
        packet.payload = new byte[length];
        System.arraycopy(data, HEADER_SIZE, packet.payload, 0, length);
        return packet;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }

    /** Timestamp in ms since the stream started. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Capture time in seconds since 1970. */
    public long getEpochSeconds() {
        return epochSeconds;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getPayload() {
        return payload;
    }
}
