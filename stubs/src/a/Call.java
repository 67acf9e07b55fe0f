// Stands in for OkHttp's Call under its second name: a.e, the one the HTTP helper hands to callbacks.
package a;

public class Call extends e {
    public Call(okhttp3.Call call) {
        super(call);
    }
}
