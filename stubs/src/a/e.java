// Stands in for OkHttp's Call (shrunk name); wraps the okhttp3.Call.
package a;

public class e {
    public final okhttp3.Call call;

    protected e(okhttp3.Call call) {
        this.call = call;
    }
}
