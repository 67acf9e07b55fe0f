/*
 * Opens one TCP connection to the relay and starts a reading thread for it. The thread splits the
 * stream into framed messages and hands each to the listener on that thread. send writes to the
 * socket stored by the last successful connect, so connect must succeed first. socket and
 * connected are volatile because the caller's thread and the reading thread both touch them.
 */
package com.client;

import com.listener.MessageListener;
import com.media.ProtocolData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client of the relay. A message on the wire is one type byte, the payload length
 * (4 bytes, little-endian) and the payload; each message read is handed to the listener
 * as a ProtocolData.
 */
public final class NetworkClient {

    private final MessageListener listener;
    private volatile Socket socket;
    private volatile boolean connected;
    private Thread reader;

    public NetworkClient(MessageListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized boolean connect(String host, int port) {
        Socket s = new Socket();
        try {
            // The 3000 ms timeout bounds only the connect; later reads have no timeout and block
            // until data arrives or the socket closes.
            s.connect(new InetSocketAddress(host, port), 3000);
        } catch (IOException e) {
            // A failed connect closes only the new socket and leaves socket, connected and reader
            // unchanged.
            close(s);
            return false;
        }
        socket = s;
        connected = true;
        reader = new ReadThread(s);
        reader.start();
        return true;
    }

    public synchronized void send(byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            // Closing on a write failure also ends the reading thread, whose blocked read then
            // throws.
            connected = false;
            close(socket);
        }
    }

    /** Closes the socket; with wait, also waits for the reading thread to end. */
    public void disconnect(boolean wait) {
        connected = false;
        close(socket);
        Thread t = reader;
        // Skipping the join on the reading thread itself, for example when called from a listener
        // callback, stops a thread from waiting for its own end.
        if (wait && t != null && t != Thread.currentThread()) {
            try {
                t.join(1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    private final class ReadThread extends Thread {
        private final Socket s;

        ReadThread(Socket s) {
            this.s = s;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    int type = in.readUnsignedByte();
                    // The length arrives low byte first, and readInt reads big-endian, so
                    // reverseBytes turns it round: bytes 05 00 00 00 give 5.
                    byte[] data = new byte[Integer.reverseBytes(in.readInt())];
                    in.readFully(data);
                    listener.onMessage(new ProtocolData(type, data));
                }
            } catch (IOException e) {
                // the relay closed the connection or disconnect() closed the socket
            } finally {
                close(s);
                // A thread for an older socket that ends after a reconnect leaves the new
                // connection's flag alone.
                if (socket == s) {
                    connected = false;
                }
            }
        }
    }
}
