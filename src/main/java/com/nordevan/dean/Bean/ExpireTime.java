/*
 * Read only through getters; check expireTime for the unpaid marker before parsing it as a number.
 */
package com.nordevan.dean.Bean;

/**
 * Reply of parentExpireUrl: when a parent's paid access ends.
 */
public class ExpireTime {
    // 1 success
    private int state;
    // "欠费" when unpaid, else epoch milliseconds as text
    private String expireTime;

    public int getState() {
        return state;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
