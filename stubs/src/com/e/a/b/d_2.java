// Stands in for the image loader's ImageLoader (shrunk name); hands on to UIL's ImageLoader.
package com.e.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 extends ImageLoader {
    public static final String a = TAG;
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void a(e_2 config) {
        init(config.config);
    }

    public void a(String uri, ImageView view) {
        displayImage(uri, view);
    }

    public void a(String uri, ImageView view, c_2 options) {
        displayImage(uri, view, options.options);
    }
}
