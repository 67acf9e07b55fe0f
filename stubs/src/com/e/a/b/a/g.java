// Stands in for the image loader's queue order (shrunk name); e_2.a_2 hands it on as UIL's QueueProcessingType.
package com.e.a.b.a;

public enum g {
    FIFO
}
