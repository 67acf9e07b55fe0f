package com.listener;

/**
 * Connection events of a stream client.
 */
public interface ConnectionListener {

    /** The socket to the relay is open. */
    void onOpen();

    /** The relay accepted the login; media follows. */
    void onLoginAccepted();

    /** Connecting, logging in or receiving failed. */
    void onFail(String msg);
}
