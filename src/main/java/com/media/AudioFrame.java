/*
 * Holds one audio packet's header fields and its encoded bytes as plain mutable state. The stream
 * client fills it through the setters, and the audio decode thread reads it through the getters
 * after taking it from the queue.
 */
package com.media;

/**
 * An audio packet of a 0x56 message (tag 0x41); StreamClient reads its 20-byte header.
 */
public final class AudioFrame {

    private int nDataType;
    private long timestamp;
    /**
     * The length as read from the header; it is stored apart from bufAac and may differ from that
     * array's length.
     */
    private int nDataLen;
    private int sampleRate;
    private int bitSample;
    private int channel;
    private int format;
    /**
     * setBufAac keeps the array it is given, not a copy, so later changes the caller makes to that
     * array show through getBufAac.
     */
    private byte[] bufAac;

    public void setNDataType(int nDataType) {
        this.nDataType = nDataType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getNDataLen() {
        return nDataLen;
    }

    public void setNDataLen(int nDataLen) {
        this.nDataLen = nDataLen;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBitSample() {
        return bitSample;
    }

    public void setBitSample(int bitSample) {
        this.bitSample = bitSample;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public byte[] getBufAac() {
        return bufAac;
    }

    public void setBufAac(byte[] bufAac) {
        this.bufAac = bufAac;
    }
}
