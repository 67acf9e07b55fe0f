// Stands in for the HTTP helper's string callback under its second name: b_2, with the call typed a.Call.
package com.f.a.a.b;

import a.Call;
import a.e;

public abstract class StringCallback extends b_2 {
    public abstract void a(Call call, Exception e, int id);

    @Override
    public void a(e call, Exception ex, int id) {
        a((Call) call, ex, id);
    }
}
