// Stand-in for the APICloud engine's web view (a host that no registry serves): it holds the Context.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

    public final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }
}
