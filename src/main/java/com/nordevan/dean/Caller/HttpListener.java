/*
 * A single callback that takes the reply body as unparsed text.
 */
package com.nordevan.dean.Caller;

/**
 * Receives the body of a server reply.
 */
public interface HttpListener {
    void httpResult(String result);
}
