// Stands in for the image loader's configuration and builder (shrunk names); hands on to UIL's ImageLoaderConfiguration.
package com.e.a.b;

import android.content.Context;

import com.e.a.b.a.g;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class e_2 {
    final ImageLoaderConfiguration config;

    e_2(ImageLoaderConfiguration config) {
        this.config = config;
    }

    public static class a_2 extends ImageLoaderConfiguration.Builder {
        public a_2(Context context) {
            super(context);
        }

        public a_2 a(int maxWidth, int maxHeight) {
            memoryCacheExtraOptions(maxWidth, maxHeight);
            return this;
        }

        public a_2 a(int maxWidth, int maxHeight, BitmapProcessor processor) {
            diskCacheExtraOptions(maxWidth, maxHeight, processor);
            return this;
        }

        public a_2 a(int threads) {
            threadPoolSize(threads);
            return this;
        }

        public a_2 a(g order) {
            tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
            return this;
        }

        public a_2 a() {
            denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public a_2 a(MemoryCache cache) {
            memoryCache(cache);
            return this;
        }

        public a_2 b(int bytes) {
            memoryCacheSize(bytes);
            return this;
        }

        public a_2 c(int percent) {
            memoryCacheSizePercentage(percent);
            return this;
        }

        public a_2 a(DiskCache cache) {
            diskCache(cache);
            return this;
        }

        public a_2 a(ImageDownloader downloader) {
            imageDownloader(downloader);
            return this;
        }

        public a_2 a(ImageDecoder decoder) {
            imageDecoder(decoder);
            return this;
        }

        public a_2 a(c_2 options) {
            defaultDisplayImageOptions(options.options);
            return this;
        }

        public a_2 b() {
            writeDebugLogs();
            return this;
        }

        public e_2 c() {
            return new e_2(build());
        }
    }
}
