// Stand-in for the native H.264 decoder com.qly.Decoder: same members, plain Java, handing on to
// JCodec's H264Decoder; pictures come out as RGB565 (2 bytes a pixel, low byte first).
package com.qly;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Decoder {

    private final Map<Integer, H264Decoder> decoders = new HashMap<Integer, H264Decoder>();
    // YUV planes large enough for 1920x1088; the decoder keeps its reference pictures apart
    private final byte[][] buffer = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
    private int nextHandle;

    /** Answers the handle of a new decoder. */
    public synchronized int InitDecoder() {
        decoders.put(nextHandle, new H264Decoder());
        return nextHandle++;
    }

    public synchronized void UninitDecoder(int handle) {
        decoders.remove(handle);
    }

    /**
     * Decodes one access unit (Annex B) into out as RGB565 and puts the picture's width and height
     * in size; answers the bytes written, 0 when no picture came out or out is too small.
     */
    public int DecoderNal(byte[] nal, int length, int mode, byte[] out, int[] size, int a, int b, int handle) {
        H264Decoder decoder;
        synchronized (this) {
            decoder = decoders.get(handle);
        }
        if (decoder == null) {
            return 0;
        }
        Picture yuv;
        try {
            yuv = decoder.decodeFrame(ByteBuffer.wrap(nal, 0, length), buffer);
        } catch (RuntimeException e) {
            return 0;
        }
        if (yuv == null) {
            return 0;
        }
        int width = yuv.getCroppedWidth();
        int height = yuv.getCroppedHeight();
        size[0] = width;
        size[1] = height;
        if (width * height * 2 > out.length) {
            return 0;
        }
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
        byte[] px = rgb.getPlaneData(0);
        int i = 0;
        for (int y = 0; y < height; y++) {
            int p = ((yuv.getStartY() + y) * yuv.getWidth() + yuv.getStartX()) * 3;
            for (int x = 0; x < width; x++, p += 3) {
                // JCodec keeps 8-bit samples as signed bytes, offset by -128
                int r = px[p] + 128;
                int g = px[p + 1] + 128;
                int bl = px[p + 2] + 128;
                int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (bl >> 3);
                out[i++] = (byte) v;
                out[i++] = (byte) (v >> 8);
            }
        }
        return i;
    }
}
