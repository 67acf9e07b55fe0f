// Stand-in for the native AAC decoder com.qly.FaadCodec: same members, plain Java, handing on to
// JCodec's AAC decoder (org.jcodec.codecs.aac); frames are ADTS, the PCM is 16-bit little-endian.
package com.qly;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.model.AudioBuffer;

import java.nio.ByteBuffer;

public class FaadCodec {

    private AACDecoder decoder;
    private int sampleRate;
    private int channels;

    /** Answers 1: the decoder itself is made from the first frame's ADTS header. */
    public int Init() {
        decoder = null;
        return 1;
    }

    /**
     * Decodes one ADTS frame into pcm; answers the bytes written, 0 on failure. The rate and
     * channels of the packet header are not needed: the ADTS header carries them.
     */
    public int Decode(byte[] aac, int length, byte[] pcm, int rate, int channel) {
        try {
            if (decoder == null) {
                decoder = new AACDecoder(ByteBuffer.wrap(aac, 0, length));
            }
            AudioBuffer buffer = decoder.decodeFrame(ByteBuffer.wrap(aac, 0, length), null);
            AudioFormat format = buffer.getFormat();
            sampleRate = format.getSampleRate();
            channels = format.getChannels();
            ByteBuffer data = buffer.getData();
            int size = Math.min(data.remaining(), pcm.length);
            data.get(pcm, 0, size);
            return size;
        } catch (Exception e) {
            return 0;
        }
    }

    public int GetSamplerates() {
        return sampleRate;
    }

    public int GetChannels() {
        return channels;
    }

    public void Release() {
        decoder = null;
    }
}
