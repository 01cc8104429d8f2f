// Stand-in for the APICloud engine's module base class, with only the members the modules call.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected Context mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.context;
    }

    /** Where widget:// paths point: the app's packaged assets. */
    public String getWidgetInfo() {
        return "file:///android_asset/widget/";
    }

    public String getFeatureValue(String feature, String name) {
        // This reads the system property feature.name, unlike APICloud, which reads the feature's
        // param from config.xml.
        return System.getProperty(feature + "." + name);
    }
}
