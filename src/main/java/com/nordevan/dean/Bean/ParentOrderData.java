/*
 * Read only through getters; nothing here assigns state or orderList, so each is 0 or null unless
 * the reply filled it.
 */
package com.nordevan.dean.Bean;

import java.util.List;

/**
 * Reply of orderUrl: a page of a parent's payments.
 */
public class ParentOrderData {
    // 1 success
    private int state;
    private List<Order> orderList;

    public int getState() {
        return state;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
