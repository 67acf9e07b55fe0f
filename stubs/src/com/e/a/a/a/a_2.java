// Stands in for the image loader's disk cache (shrunk name): UIL's DiskCache, handing its calls on to the three members.
package com.e.a.a.a;

import android.graphics.Bitmap;

import com.e.a.c.b_2;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.InputStream;

public interface a_2 extends DiskCache {
    boolean a(String imageUri, InputStream imageStream, b_2.a_2 listener);

    boolean a(String imageUri, Bitmap bitmap);

    File a(String imageUri);

    @Override
    default File get(String imageUri) {
        return a(imageUri);
    }

    @Override
    default boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) {
        return a(imageUri, imageStream, listener == null ? null : listener::onBytesCopied);
    }

    @Override
    default boolean save(String imageUri, Bitmap bitmap) {
        return a(imageUri, bitmap);
    }

    @Override
    default File getDirectory() {
        return null;
    }

    @Override
    default boolean remove(String imageUri) {
        return false;
    }

    @Override
    default void close() {
    }

    @Override
    default void clear() {
    }
}
