// Stand-in for the camera relay that PlayActivity's cameras point at (transIp/transPort): a TCP
// server speaking the app's wire format (/README). It answers the login of "cam01" or "cam02"
// and then streams that camera's video, H.264 encoded at start with JCodec from drawn pictures
// (a white bar moving over the camera's own colour, 160x120, 10 fps), and the AAC tone of
// tone.aac, made once with:
// ffmpeg -f lavfi -i sine=frequency=440:sample_rate=16000:duration=2 -ac 1 -c:a aac -b:a 20k
//        -aac_pns 0 -fflags +bitexact -flags:a +bitexact -f adts tone.aac
// (PNS off: JCodec's AAC decoder answers silence for PNS frames).
package relay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraRelay {

    public static final int DEFAULT_PORT = 9100;
    public static final int WIDTH = 160;
    public static final int HEIGHT = 120;
    public static final int FPS = 10;
    /** One loop of pictures; the first is a key frame. */
    public static final int FRAMES = 20;
    /** Background colour (RGB) of each camera's pictures. */
    public static final Map<String, int[]> COLOURS = new LinkedHashMap<String, int[]>();

    static {
        COLOURS.put("cam01", new int[] {30, 60, 200});
        COLOURS.put("cam02", new int[] {40, 160, 60});
    }

    private final Map<String, List<byte[]>> video = new LinkedHashMap<String, List<byte[]>>();
    private final List<byte[]> audio = new ArrayList<byte[]>();
    private final int sampleRate;
    private final int channels;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private ServerSocket server;
    private Thread acceptThread;

    public CameraRelay() throws IOException {
        for (Map.Entry<String, int[]> camera : COLOURS.entrySet()) {
            video.put(camera.getKey(), encode(camera.getValue()));
        }
        byte[] file = Files.readAllBytes(Paths.get("stubs/servers/relay/tone.aac"));
        ADTSParser.Header first = ADTSParser.read(ByteBuffer.wrap(file));
        sampleRate = first.getSampleRate();
        channels = first.getChanConfig();
        for (int off = 0; off < file.length; ) {
            int size = ADTSParser.read(ByteBuffer.wrap(file, off, file.length - off)).getSize();
            byte[] frame = new byte[size];
            System.arraycopy(file, off, frame, 0, size);
            audio.add(frame);
            off += size;
        }
    }

    public static void main(String[] args) throws Exception {
        CameraRelay relay = new CameraRelay();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        relay.start(port);
        System.out.println("camera relay on port " + port + ", cameras " + COLOURS.keySet());
        relay.acceptThread.join();
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port);
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        clients.add(client);
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "relay-client");
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "relay-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Closes the port (free again on return) and every client's connection. */
    public void stop() {
        close(server);
        try {
            acceptThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket client : clients) {
            close(client);
        }
    }

    private static List<byte[]> encode(int[] colour) {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(FRAMES);
        ColorSpace yuvSpace = encoder.getSupportedColorSpaces()[0];
        Transform toYuv = ColorUtil.getTransform(ColorSpace.RGB, yuvSpace);
        List<byte[]> frames = new ArrayList<byte[]>();
        for (int i = 0; i < FRAMES; i++) {
            Picture rgb = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
            byte[] px = rgb.getPlaneData(0);
            int barLeft = i * WIDTH / FRAMES;
            for (int p = 0; p < WIDTH * HEIGHT; p++) {
                int x = p % WIDTH;
                boolean bar = x >= barLeft && x < barLeft + 16;
                for (int c = 0; c < 3; c++) {
                    // JCodec keeps 8-bit samples as signed bytes, offset by -128
                    px[p * 3 + c] = (byte) ((bar ? 240 : colour[c]) - 128);
                }
            }
            Picture yuv = Picture.create(WIDTH, HEIGHT, yuvSpace);
            toYuv.transform(rgb, yuv);
            ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(yuv));
            ByteBuffer data = encoder.encodeFrame(yuv, out).getData();
            byte[] frame = new byte[data.remaining()];
            data.get(frame);
            frames.add(frame);
        }
        return frames;
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            int type = in.readUnsignedByte();
            byte[] data = new byte[Integer.reverseBytes(in.readInt())];
            in.readFully(data);
            if (type != 0x31) {
                return;
            }
            String json = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
            String cameraId = JsonParser.parseString(json).getAsJsonObject()
                    .getAsJsonObject("params").get("cameraId").getAsString();
            List<byte[]> frames = video.get(cameraId);
            JsonObject params = new JsonObject();
            params.addProperty("status", frames != null ? "1" : "0");
            if (frames == null) {
                params.addProperty("errorMsg", "unknown camera " + cameraId);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("msgType", 15);
            answer.add("params", params);
            write(out, 0x31, Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8)));
            out.flush();
            if (frames == null) {
                while (in.read() >= 0) {
                    // wait for the client to go
                }
            } else {
                stream(cameraId, frames, out);
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            // the client went, or the relay stopped
        } finally {
            clients.remove(client);
            close(client);
        }
    }

    /** Sends the camera's frames and the tone, looped, in real time, until a write fails. */
    private void stream(String cameraId, List<byte[]> frames, OutputStream out)
            throws IOException, InterruptedException {
        long start = System.currentTimeMillis();
        byte[] label = cameraId.getBytes(StandardCharsets.US_ASCII);
        for (int v = 0, a = 0; ; ) {
            long videoTime = v * 1000L / FPS;
            long audioTime = a * 1024000L / sampleRate;
            long wait = start + Math.min(videoTime, audioTime) - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
            if (videoTime <= audioTime) {
                byte[] frame = frames.get(v % FRAMES);
                ByteBuffer b = ByteBuffer.allocate(36 + frame.length).order(ByteOrder.LITTLE_ENDIAN);
                b.putShort((short) (v % FRAMES == 0 ? 1 : 0)).putShort((short) 0x56);
                b.putInt((int) videoTime).putInt(frame.length);
                b.putShort((short) WIDTH).putShort((short) HEIGHT);
                b.putInt((int) (System.currentTimeMillis() / 1000L));
                b.put(label, 0, Math.min(label.length, 16)).position(36);
                b.put(frame);
                write(out, 0x56, b.array());
                v++;
            } else {
                byte[] frame = audio.get(a % audio.size());
                ByteBuffer b = ByteBuffer.allocate(20 + frame.length).order(ByteOrder.LITTLE_ENDIAN);
                b.putShort((short) 0).putShort((short) 0x41);
                b.putInt((int) audioTime).putInt(frame.length);
                b.putInt(sampleRate | 16 << 16 | channels << 24 | 1 << 28);
                b.putInt(0);
                b.put(frame);
                write(out, 0x56, b.array());
                a++;
            }
            out.flush();
        }
    }

    private static void write(OutputStream out, int type, byte[] payload) throws IOException {
        out.write(type);
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length).array());
        out.write(payload);
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
