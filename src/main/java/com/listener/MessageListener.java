/*
 * Called on the network client's reading thread once per message, in the order the messages
 * arrived.
 */
package com.listener;

/**
 * Receives each message a network client reads (a ProtocolData).
 */
public interface MessageListener {

    void onMessage(Object message);
}
