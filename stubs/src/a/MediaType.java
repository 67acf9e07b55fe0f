// Stands in for OkHttp's MediaType under its second name: a.v, whose static a(String) it shares; never made.
package a;

public class MediaType extends v {
    private MediaType() {
        super(null);
    }
}
