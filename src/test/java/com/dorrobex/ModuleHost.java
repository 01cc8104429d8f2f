/*
 * Drives module classes from a text file of calls. Each line names a class, a method and JSON
 * parameters. run() builds one module per class, all sharing a single UZWebView, and prints every
 * result. call() invokes the jsmethod_ method by reflection and pumps the Robolectric main looper,
 * so callbacks posted there can deliver results; tests also call it directly with their own wait.
 */
package com.dorrobex;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Plays the APICloud engine: runs each "module method JSON" line of the file -Dcalls names. */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

    @Test
    public void run() throws Exception {
        UZWebView webView = new UZWebView(RuntimeEnvironment.getApplication());
        Map<String, UZModule> modules = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The limit of 3 keeps spaces inside the JSON intact, and a line with fewer than three
            // parts fails at call[2].
            String[] call = line.trim().split("\\s+", 3);
            if (!modules.containsKey(call[0])) {
                // The class needs a public constructor taking UZWebView, and instances are cached
                // by name, so later lines reuse the same module.
                modules.put(call[0], (UZModule) Class.forName(call[0]).getConstructor(UZWebView.class).newInstance(webView));
            }
            for (JSONObject result : call(modules.get(call[0]), call[1], call[2], 5000).results) {
                System.out.println(call[1] + " " + result);
            }
        }
    }

    /** Calls jsmethod_method and runs the main looper until its last result or wait ms pass. */
    public static UZModuleContext call(UZModule module, String method, String json, long wait) throws Exception {
        UZModuleContext context = new UZModuleContext(json);
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        // A wait of 0 skips the loop, so such callers see only results delivered synchronously by
        // the invoke.
        for (long end = System.currentTimeMillis() + wait; !context.done && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return context;
    }
}
