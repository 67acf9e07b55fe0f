/*
 * Plays a camera stream inside a view. playVideo builds two queues, a StreamClient that fills them
 * and the video and audio decode threads that drain them, then connects with a login naming the
 * camera. The decode threads call onPacket and onRawData on their own threads. frameLock guards
 * the bitmap shared with onDraw on the UI thread, and audioLock guards the AudioTrack and the
 * format it was built for. stopVideo undoes this in order: network, then decoders, then the track
 * and the frame.
 */
package com.libmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.View;

import com.listener.ConnectionListener;
import com.listener.RawDataListener;
import com.media.AudioFrameQueue;
import com.media.PacketQueue;
import com.stream.AudioDecodeThread;
import com.stream.StreamClient;
import com.stream.VideoDecodeThread;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * The video view of the player: runs a StreamClient and the two decode threads, draws the decoded
 * frames scaled to the video size and plays the decoded sound through an AudioTrack.
 */
public class VideoLogic extends View implements RawDataListener {

    /**
     * Separate locks, so drawing a frame never waits behind an audio write.
     */
    private final Object frameLock = new Object();
    private final Object audioLock = new Object();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Destination rectangle in view coordinates; it stays empty, so nothing shows, until
     * setVideoSize is called.
     */
    private final Rect target = new Rect();
    private ConnectionListener listener;
    private StreamClient streamClient;
    private VideoDecodeThread videoThread;
    private AudioDecodeThread audioThread;
    private Bitmap frame;
    private AudioTrack audioTrack;
    /**
     * The rate and channel count the current track was built for; a callback with different values
     * rebuilds the track.
     */
    private int trackRate;
    private int trackChannels;

    public VideoLogic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void setVideoSize(int width, int height) {
        target.set(0, 0, width, height);
    }

    public void playVideo(int port, String ip, String cameraId) {
        PacketQueue videoQueue = new PacketQueue();
        AudioFrameQueue audioQueue = new AudioFrameQueue();
        streamClient = new StreamClient(videoQueue, audioQueue, listener);
        videoThread = new VideoDecodeThread(this, videoQueue);
        audioThread = new AudioDecodeThread(audioQueue, this);
        // The decoders start before the connect, so packets the stream client queues already have
        // a consumer.
        videoThread.start();
        audioThread.start();
        // JSONObject.quote escapes the id and wraps it in quotes, so an id such as a"b cannot
        // break the JSON.
        String login = "{\"msgType\":14,\"params\":{\"cameraId\":" + JSONObject.quote(cameraId) + "}}";
        streamClient.connect(ip, port, login);
    }

    public void stopVideo() {
        if (streamClient != null) {
            // The network stops first, so no new packets are queued while the decoders are being
            // stopped.
            streamClient.disconnect();
            streamClient = null;
        }
        if (videoThread != null) {
            videoThread.stopDecoding();
            videoThread = null;
        }
        if (audioThread != null) {
            audioThread.stopDecoding();
            audioThread = null;
        }
        // Taken under audioLock, so a PCM callback still running cannot write to a released track.
        synchronized (audioLock) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }
        synchronized (frameLock) {
            frame = null;
        }
        // With frame null the redraw leaves the view blank.
        postInvalidate();
    }

    @Override
    public void onPacket(byte[] data, int length, long timestamp, int width, int height, String label) {
        synchronized (frameLock) {
            // The bitmap is reused while the size stays the same. RGB_565 takes 2 bytes a pixel,
            // so data must hold at least width*height*2 bytes: 640x480 needs 614400.
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, length));
        }
        // The buffer is copied: the decode thread may hand over the next one.
        if (Thread.currentThread() instanceof VideoDecodeThread) {
            ((VideoDecodeThread) Thread.currentThread()).wakeUp();
        }
        // Posted because this runs on the decode thread; onDraw then runs on the UI thread.
        postInvalidate();
    }

    @Override
    public void onRawData(byte[] pcm, int size, int sampleRate, int channels) {
        synchronized (audioLock) {
            if (audioTrack == null || trackRate != sampleRate || trackChannels != channels) {
                if (audioTrack != null) {
                    audioTrack.release();
                }
                // Any channel count other than 2 plays as mono.
                int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                // The buffer is at least the platform minimum and at least four chunks of this
                // size: 2048-byte chunks give at least 8192 bytes.
                int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask,
                        AudioFormat.ENCODING_PCM_16BIT), size * 4);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
                trackRate = sampleRate;
                trackChannels = channels;
            }
            // In streaming mode the write blocks until the track has room, which paces the audio
            // decode thread.
            audioTrack.write(pcm, 0, size);
        }
        if (Thread.currentThread() instanceof AudioDecodeThread) {
            ((AudioDecodeThread) Thread.currentThread()).wakeUp();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (frameLock) {
            if (frame != null) {
                // A null source rectangle draws the whole bitmap scaled into target, stretched if
                // the aspect ratios differ.
                canvas.drawBitmap(frame, null, target, paint);
            }
        }
    }
}
