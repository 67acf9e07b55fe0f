// Stands in for OkHttp's MediaType (shrunk name); wraps okhttp3.MediaType.
package a;

public class v {
    public final okhttp3.MediaType type;

    v(okhttp3.MediaType type) {
        this.type = type;
    }

    public static v a(String text) {
        return new v(okhttp3.MediaType.parse(text));
    }
}
