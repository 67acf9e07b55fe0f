/*
 * A payment row read only through getters; each field is 0 or null unless the reply filled it.
 */
package com.nordevan.dean.Bean;

/**
 * One payment of a parent.
 */
public class Order {
    // in yuan
    private double price;
    // payment time, epoch milliseconds
    private long utime;
    private String productName;

    public double getPrice() {
        return price;
    }

    public long getUtime() {
        return utime;
    }

    public String getProductName() {
        return productName;
    }
}
