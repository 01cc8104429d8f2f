// Stand-in for the APICloud engine's call context: the call's JSON parameters and the results handed back.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {

    public final List<JSONObject> results = new CopyOnWriteArrayList<>();
    public volatile boolean done;

    public UZModuleContext(String json) throws JSONException {
        super(json);
    }

    public void success(JSONObject ret, boolean last) {
        // This only records the result, unlike APICloud, which passes it to the JavaScript
        // callback.
        results.add(ret);
        done |= last;
    }
}
