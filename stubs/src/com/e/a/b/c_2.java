// Stands in for the image loader's display options and builder (shrunk names); hands on to UIL's DisplayImageOptions.
package com.e.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static c_2 t() {
        return new c_2(DisplayImageOptions.createSimple());
    }

    public static class a_2 extends DisplayImageOptions.Builder {
        public a_2 a(BitmapDisplayer displayer) {
            displayer(displayer);
            return this;
        }

        public c_2 a() {
            return new c_2(build());
        }
    }
}
