/*
 * Frames a JSON string as one relay message in the layout NetworkClient reads back: the type byte,
 * the base64 payload's length low byte first, then the payload.
 */
package com.client;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Builds a JSON request for the relay: message type 0x31, payload the base64 of the UTF-8 JSON.
 */
public final class JsonRequestBuilder {

    public static byte[] buildRequest(String json) {
        byte[] payload = Base64.encode(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        byte[] message = new byte[5 + payload.length];
        message[0] = 0x31;
        for (int i = 0; i < 4; i++) {
            // Shifts of 0, 8, 16 and 24 bits write the length low byte first, so a 300-byte
            // payload gives the bytes 2C 01 00 00.
            message[1 + i] = (byte) (payload.length >>> (8 * i));
        }
        System.arraycopy(payload, 0, message, 5, payload.length);
        return message;
    }
}
