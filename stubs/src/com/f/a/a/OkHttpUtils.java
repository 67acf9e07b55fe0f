// Stands in for the HTTP helper's second name (OkHttpUtils): the same class as a_2, which hands on to OkHttp 3.
package com.f.a.a;

public class OkHttpUtils extends a_2 {
}
