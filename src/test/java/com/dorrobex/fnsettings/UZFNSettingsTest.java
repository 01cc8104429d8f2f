/*
 * Checks that UZFNSettings reads and writes the rotation and brightness modes through
 * Settings.System, where the zero mode is stored as 0 and AUTO as 1.
 */
package com.dorrobex.fnsettings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.dorrobex.ModuleHost;
import com.uzmap.pkg.uzcore.UZWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UZFNSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final UZFNSettings module = new UZFNSettings(new UZWebView(app));

    private String get(String job) throws Exception {
        // With a wait of 0, the get method must answer synchronously, because results.get(0)
        // throws when nothing came back.
        return ModuleHost.call(module, "get" + job, "{}", 0).results.get(0).getString("mode");
    }

    /** Sets each mode and none, checking the value stored and the mode read back. */
    private void setAndGet(String job, String setting, String zeroMode) throws Exception {
        // The null entry sends {}, and since zeroMode.equals(null) is false, 1 is expected. For
        // example, after FIXED stores 0, an empty call must store 1 and read back AUTO.
        for (String mode : new String[] {zeroMode, null, zeroMode, "AUTO"}) {
            ModuleHost.call(module, "set" + job, mode == null ? "{}" : "{\"mode\":\"" + mode + "\"}", 0);
            int stored = zeroMode.equals(mode) ? 0 : 1;
            assertEquals(stored, Settings.System.getInt(app.getContentResolver(), setting));
            assertEquals(stored == 0 ? zeroMode : "AUTO", get(job));
        }
    }

    @Test
    public void rotationModes() throws Exception {
        // This runs before any set, so the module's reading of the untouched setting must be the
        // zero mode.
        assertEquals("FIXED", get("ScreenRotationMode"));
        setAndGet("ScreenRotationMode", Settings.System.ACCELEROMETER_ROTATION, "FIXED");
    }

    @Test
    public void brightnessModes() throws Exception {
        assertEquals("MANUAL", get("ScreenBrightnessMode"));
        setAndGet("ScreenBrightnessMode", Settings.System.SCREEN_BRIGHTNESS_MODE, "MANUAL");
    }
}
