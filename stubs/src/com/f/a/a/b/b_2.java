// Stands in for the HTTP helper's string callback (shrunk name): the failure or the body as text; a_2 calls it.
package com.f.a.a.b;

import a.e;

public abstract class b_2 {
    public abstract void a(e call, Exception e, int id);

    public abstract void a(String response, int id);
}
