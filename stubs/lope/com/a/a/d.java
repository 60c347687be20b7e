// Stand-in for com.a.a.d, the (obfuscated) tagged logger inside the vendor's Lope smart-lock SDK, which is not
// obtainable here: d.b(tag) gives a logger whose d(msg) writes a debug line.
package com.a.a;

import android.util.Log;

public class d {
    private final String tag;

    private d(String tag) {
        this.tag = tag;
    }

    public static d b(String tag) {
        return new d(tag);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }
}
