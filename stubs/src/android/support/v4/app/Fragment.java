// Stand-in for the support library's Fragment class: the same fragment base as j.
package android.support.v4.app;

public class Fragment extends j {
}
