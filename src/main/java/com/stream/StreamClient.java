/*
 * Connects to a stream server on a background thread, sends a login request once per connection,
 * and turns incoming protocol packets into login results, video packets and audio frames for the
 * two decode queues. ConnectThread and onMessage share lastDataTime: each data packet refreshes
 * it, and the thread reports a timeout after 10 s without one. connect starts at most one thread,
 * and disconnect stops it and closes the connection.
 */
package com.stream;

import android.util.Base64;
import android.util.Log;

import com.media.AudioFrame;
import com.media.AudioFrameQueue;
import com.media.MediaPacket;
import com.media.PacketQueue;
import com.media.ProtocolData;
import com.client.JsonRequestBuilder;
import com.client.NetworkClient;
import com.listener.ConnectionListener;
import com.listener.MessageListener;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Client that receives a media stream, parses its packets into the video and
 * audio queues and reports connection events to the listener.
 */
public final class StreamClient implements MessageListener {

    private boolean running;
    /**
     * Also the loop's identity token: a ConnectThread keeps looping only while it is the value
     * stored here, so a replaced thread exits.
     */
    private volatile ConnectThread connectThread;
    private NetworkClient connection = new NetworkClient(this);
    private ConnectionListener listener;
    private PacketQueue videoQueue;
    private AudioFrameQueue audioQueue;
    private Semaphore signal;
    private String host;
    private int port;
    /**
     * 0 until the login request is sent on the current connection; reset before every connect
     * attempt.
     */
    private int loginSent = 0;
    /**
     * Wall time of the last data packet, connect attempt or timeout report; the 10 s receive
     * watchdog measures from it.
     */
    private long lastDataTime = 0L;
    private String loginPayload;

    public StreamClient(PacketQueue videoQueue, AudioFrameQueue audioQueue, ConnectionListener listener) {
        this.listener = listener;
        this.videoQueue = videoQueue;
        this.audioQueue = audioQueue;
    }

    public final void connect(String host, int port, String loginJson) {
        // Ignored while a thread exists, so host, port and login payload only change after
        // disconnect.
        if (connectThread == null) {
            this.host = host;
            this.port = port;
            loginPayload = loginJson;
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    public final void disconnect() {
        try {
            if (signal != null) {
                signal.release();
            }
            running = false;
            // Clearing connectThread also ends the loop when the interrupt does not land inside a
            // sleep.
            connectThread.interrupt();
            connectThread = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        connection.disconnect(true);
    }

    @Override
    public final void onMessage(Object message) {
        try {
            ProtocolData packet = (ProtocolData) message;
            switch (packet.getType()) {
                // The payload is base64 text that wraps a UTF-8 JSON object. Only msgType 15 is
                // handled: params.status "1" reports login accepted, and any other status reports
                // params.errorMsg.
                case 0x31: {
                    // JSON payload (base64 encoded)
                    byte[] rawPayload = packet.getData();
                    String base64 = new String(rawPayload, "UTF-8");
                    byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                    String json = new String(decoded, "utf-8");

                    JSONObject root = new JSONObject(json);
                    if (root.optInt("msgType") == 15) {
                        JSONObject params = root.optJSONObject("params");
                        if ("1".equals(params.optString("status"))) {
                            if (listener != null) {
                                listener.onLoginAccepted();
                            }
                        } else {
                            String error = params.optString("errorMsg");
                            if (listener != null) {
                                listener.onFail(error);
                            }
                        }
                    }
                    break;
                }
                case 0x56: {
                    // Every packet of this type feeds the watchdog, including ones whose tag
                    // matches neither branch.
                    lastDataTime = System.currentTimeMillis();
                    byte[] payload = packet.getData();
                    // The tag is the little-endian 16-bit value at bytes 2-3; a payload under 4
                    // bytes yields -1 and matches neither branch.
                    int tag = (int) ByteUtils.readUnsignedInt(payload, 2, 2, true);
                    if (tag == 0x56) {
                        MediaPacket media = MediaPacket.parse(packet.getData());
                        videoQueue.push(media);
                    } else if (tag == 0x41) {
                        byte[] data = packet.getData();
                        AudioFrame frame = new AudioFrame();
                        // Audio header, all little-endian: bytes 0-3 data type, 4-7 timestamp,
                        // 8-11 data length, 12-15 packed format word; the AAC data starts at byte
                        // 20.
                        frame.setNDataType((int) ByteUtils.readUnsignedInt(data, 0, 4, true));
                        frame.setTimestamp(ByteUtils.readUnsignedInt(data, 4, 4, true));
                        frame.setNDataLen((int) ByteUtils.readUnsignedInt(data, 8, 4, true));

                        // The low 16 bits hold the sample rate, the next 8 the sample width, then
                        // 4 bits of channels and 4 of format; for example, 0x1210AC44 gives 44100,
                        // 16, 2 and 1.
                        long meta = ByteUtils.readUnsignedInt(data, 12, 4, true);
                        frame.setSampleRate((int) (meta & 0xFFFF));
                        frame.setBitSample((int) ((meta >> 16) & 0xFF));
                        frame.setChannel((int) ((meta >> 24) & 0xF));
                        frame.setFormat((int) ((meta >> 28) & 0xF));

                        Log.i("aac", "参数:" + frame.getSampleRate() + "-" + frame.getBitSample() + "-"
                                + frame.getChannel() + "=" + frame.getFormat());

                        // The length must be under 2 MiB and fit after the 20-byte header,
                        // otherwise a null frame is pushed, which the audio decode loop skips when
                        // it pops it. A -1 length from a short header fails the first test.
                        if (frame.getNDataLen() >= 0 && frame.getNDataLen() < (1024 * 1024 * 2)
                                && frame.getNDataLen() <= data.length - 20) {
                            frame.setBufAac(new byte[frame.getNDataLen()]);
                            System.arraycopy(data, 20, frame.getBufAac(), 0, frame.getNDataLen());
                            Log.i("aac", "数据长度" + frame);
                        } else {
                            frame = null;
                        }
                        audioQueue.push(frame);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // Any base64, JSON or parse error is reported as a failure and swallowed rather than
            // passed back to the caller.
            if (listener != null) {
                listener.onFail("解码失败");
            }
            ex.printStackTrace();
        }
    }

    /**
     * Background loop that connects, sends the login request once per
     * connection and reports receive timeouts.
     */
    final class ConnectThread extends Thread {
        @Override
        public final void run() {
            running = true;
            boolean connected = false;

            // Exits when disconnect clears running or connectThread, or when connect has stored a
            // different thread.
            while (running && connectThread == this) {
                try {
                    if (!connection.isConnected()) {
                        // Restarting the timer here keeps the watchdog from firing on time spent
                        // disconnected, and clearing loginSent makes each new connection log in
                        // again.
                        lastDataTime = System.currentTimeMillis();
                        Log.d("ppp", "连接服务器");
                        loginSent = 0;
                        connected = connection.connect(host, port);
                        if (!connected) {
                            Log.d("ppp", "连接服务器失败");
                            if (listener != null) {
                                listener.onFail("连接失败");
                            }
                            // A failed attempt is reported and retried after 1.5 s.
                            Thread.sleep(1500L);
                        } else {
                            if (listener != null) {
                                listener.onOpen();
                            }
                            Log.d("ppp", "连接服务器成功");
                        }
                    } else {
                        // Login is sent only on a connection this thread opened; connected stays
                        // false if the connection was already open when the loop began.
                        if (connected && loginSent == 0) {
                            Log.d("ppp", "发送登陆命令");
                            byte[] request = JsonRequestBuilder.buildRequest(loginPayload);
                            connection.send(request);
                            loginSent = 1;
                        }

                        // Resetting lastDataTime after a report limits timeout reports to one per
                        // 10 s of silence.
                        if (System.currentTimeMillis() - lastDataTime > 10000L) {
                            lastDataTime = System.currentTimeMillis();
                            if (listener != null) {
                                listener.onFail("数据接收超时");
                            }
                        }

                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.run();
        }
    }
}
