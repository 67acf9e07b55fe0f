// Stands in for the image loader's LRU memory cache (shrunk name); hands on to UIL's LruMemoryCache.
package com.e.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class b_2 extends LruMemoryCache {
    public b_2(int maxSize) {
        super(maxSize);
    }
}
