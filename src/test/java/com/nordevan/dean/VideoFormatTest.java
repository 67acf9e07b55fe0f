/*
 * Checks three pieces of the little-endian wire format, run under Robolectric, which supplies
 * android.util.Base64 to the JVM. First, MediaPacket parsing of the 36-byte video header. Second,
 * NetworkClient framing (one type byte, then a 4-byte length) both ways over a real loopback
 * socket, and its noticing a closed peer. Third, StreamClient sending media messages to the video
 * or audio queue by the tag in the header's second short. The helpers header and video build byte
 * arrays as the peer would send them, and video is shared by the first and third tests.
 */
package com.nordevan.dean;

import android.util.Base64;

import com.client.JsonRequestBuilder;
import com.client.NetworkClient;
import com.media.AudioFrame;
import com.media.AudioFrameQueue;
import com.media.MediaPacket;
import com.media.PacketQueue;
import com.media.ProtocolData;
import com.stream.StreamClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The relay wire format (README): media headers, message framing, the audio header. */
@RunWith(RobolectricTestRunner.class)
public class VideoFormatTest {

    /**
     * Every multi-byte put writes its low byte first, so 0x56 as a short becomes 56 00.
     */
    private static ByteBuffer header(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] video(int type, String label, byte[] data) {
        // Header layout traced: frame type short at 0, tag short at 2, timestamp int at 4, payload
        // length int at 8, width and height shorts at 12 and 14, epoch int at 16, label at 20..35,
        // payload from 36.
        ByteBuffer b = header(36 + data.length + 4);
        b.putShort((short) type).putShort((short) 0x56).putInt(0x01020304).putInt(data.length);
        b.putShort((short) 160).putShort((short) 120).putInt(0xF0000001);
        // position(36) leaves the unused label bytes zero, so "cam01" is zero-padded to 16 bytes.
        b.put(label.getBytes(StandardCharsets.US_ASCII)).position(36);
        return b.put(data).array(); // 4 bytes more than the header says
    }

    @Test
    public void mediaPacketReadsEveryHeaderField() {
        MediaPacket p = MediaPacket.parse(video(1, "cam01", new byte[] {7, 8, 9}));
        assertTrue(p.isKeyFrame());
        assertEquals(0x01020304L, p.getTimestamp());
        assertEquals(160, p.getWidth());
        assertEquals(120, p.getHeight());
        // As a signed int 0xF0000001 is negative; expecting 4026531841L means the epoch field is
        // read unsigned.
        assertEquals(0xF0000001L, p.getEpochSeconds());
        assertEquals("cam01", p.getLabel());
        // Equality with {7, 8, 9} shows the payload is cut at the declared length 3, not at the
        // array's end.
        assertArrayEquals(new byte[] {7, 8, 9}, p.getPayload());
        // a label filling all 16 bytes ends at the header's end; frame type 0 is not a key frame
        p = MediaPacket.parse(video(0, "abcdefghijklmnop", new byte[] {1}));
        assertFalse(p.isKeyFrame());
        assertEquals("abcdefghijklmnop", p.getLabel());
        assertArrayEquals(new byte[] {1}, p.getPayload());
    }

    @Test
    public void messagesAreFramedBothWays() throws Exception {
        LinkedBlockingQueue<ProtocolData> got = new LinkedBlockingQueue<ProtocolData>();
        // Each received message lands in a blocking queue, so the test can wait for callbacks with
        // a timeout.
        NetworkClient client = new NetworkClient(m -> got.add((ProtocolData) m));
        // Port 0 takes any free port; connect succeeds before accept because the backlog holds the
        // connection.
        try (ServerSocket server = new ServerSocket(0)) {
            assertTrue(client.connect("localhost", server.getLocalPort()));
            Socket s = server.accept();
            String json = "{\"msgType\":14,\"params\":{\"cameraId\":\"大厅\"}}";
            client.send(JsonRequestBuilder.buildRequest(json));
            DataInputStream in = new DataInputStream(s.getInputStream());
            // readInt is big-endian, so reverseBytes recovers the little-endian length that
            // follows the type byte.
            assertEquals(0x31, in.readUnsignedByte());
            byte[] payload = new byte[Integer.reverseBytes(in.readInt())];
            in.readFully(payload);
            // The non-ASCII camera id checks that the JSON goes out as UTF-8 before Base64.
            assertEquals(json, new String(Base64.decode(payload, Base64.DEFAULT), StandardCharsets.UTF_8));

            // 70000 exceeds 65535 and needs several socket reads; the run of 5s from 40000 makes
            // misordered or lost chunks show as a mismatch.
            byte[] big = new byte[70000];
            Arrays.fill(big, 40000, 70000, (byte) 5);
            OutputStream out = s.getOutputStream();
            out.write(header(5).put((byte) 0x56).putInt(big.length).array());
            out.write(big);
            // A second message in the same stream shows the reader stops exactly at the first
            // message's length.
            out.write(header(7).put((byte) 0x31).putInt(2).put((byte) 'o').put((byte) 'k').array());
            out.flush();
            // poll gives null after 10 seconds, so a lost message fails on getType instead of
            // hanging.
            ProtocolData first = got.poll(10, TimeUnit.SECONDS);
            assertEquals(0x56, first.getType());
            assertArrayEquals(big, first.getData());
            ProtocolData second = got.poll(10, TimeUnit.SECONDS);
            assertEquals(0x31, second.getType());
            assertEquals("ok", new String(second.getData(), StandardCharsets.US_ASCII));

            // the relay going away is seen, so StreamClient connects again
            s.close();
            // The close is seen asynchronously, so this waits up to 10 seconds for isConnected to
            // turn false.
            long end = System.currentTimeMillis() + 10000;
            while (client.isConnected() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertFalse(client.isConnected());
        }
    }

    @Test
    public void streamClientSortsMediaByTagAndReadsTheAudioHeader() {
        PacketQueue videoQueue = new PacketQueue();
        AudioFrameQueue audioQueue = new AudioFrameQueue();
        StreamClient client = new StreamClient(videoQueue, audioQueue, null);
        // 25 bytes: a 20-byte audio header and 5 payload bytes; tag 0x41 at offset 2 marks audio,
        // timestamp 64, length 5.
        ByteBuffer b = header(25).putShort((short) 0).putShort((short) 0x41).putInt(64).putInt(5);
        // One packed int: sample rate in the low 16 bits (16000 fits), bits per sample from bit
        // 16, channels from bit 24, format from bit 28; then a zero int ends the header at 20.
        b.putInt(16000 | 16 << 16 | 2 << 24 | 1 << 28).putInt(0).put(new byte[] {1, 2, 3, 4, 5});
        // Both messages carry type 0x56; only the tag inside the payload decides the queue.
        client.onMessage(new ProtocolData(0x56, b.array()));
        client.onMessage(new ProtocolData(0x56, video(1, "cam02", new byte[] {6})));
        // an audio length beyond the message is dropped (a null frame)
        b.putInt(8, 6);
        client.onMessage(new ProtocolData(0x56, b.array()));

        AudioFrame frame = audioQueue.pop();
        assertEquals(16000, frame.getSampleRate());
        assertEquals(16, frame.getBitSample());
        assertEquals(2, frame.getChannel());
        assertEquals(1, frame.getFormat());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, frame.getBufAac());
        // The rejected message still left an entry in the queue, which pops as null.
        assertEquals(1, audioQueue.size());
        assertNull(audioQueue.pop());
        assertEquals(1, videoQueue.size());
        assertEquals("cam02", videoQueue.pop().getLabel());
    }
}
