/*
 * Turns a string's bytes into their MD5 digest written as hex, wrapping any failure in a
 * RuntimeException.
 */
package com.nordevan.dean.util;

import android.annotation.SuppressLint;

import java.security.MessageDigest;

/**
 *
 * MD5加密工具类
 *
 */
@SuppressLint("DefaultLocale")
public class Md5Util {

    /**
     * @param str
     *            字符串
     * @return MD5值（小写十六进制）
     */
    public static String md5(String str) {
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset.
            byte[] buffer = md.digest(str.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < buffer.length; i++) {
                String s = Integer.toHexString(0xFF & buffer[i]);
                // Pads single-digit bytes: 0x0A gives "a", written as "0a", so the 16 digest bytes
                // always make 32 characters.
                if (s.length() < 2) {
                    sb.append("0");
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
