// Stands in for the image loader's IoUtils (shrunk name): only its copy listener, which is UIL's CopyListener.
package com.e.a.c;

import com.nostra13.universalimageloader.utils.IoUtils;

public final class b_2 {
    public interface a_2 extends IoUtils.CopyListener {
    }
}
