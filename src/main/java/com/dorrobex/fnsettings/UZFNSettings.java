/*
 * Lets the web layer read and change two Android system settings: whether the screen rotates with
 * the accelerometer, and whether brightness is automatic or manual. Each setter maps a "mode"
 * string to a Settings.System integer. Each getter reads that integer back, turns it into "AUTO",
 * "FIXED" or "MANUAL", and replies through a private helper as {"mode": ...}.
 */
package com.dorrobex.fnsettings;

import android.provider.Settings;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class UZFNSettings extends UZModule {

    public UZFNSettings(UZWebView webView) {
        super(webView);
    }


    public void jsmethod_setScreenRotationMode(UZModuleContext moduleContext){


        // A missing "mode" defaults to "AUTO".
        String mode = moduleContext.optString("mode", "AUTO");
        // The match is case-sensitive, so only exact "FIXED" turns rotation off. For example,
        // "fixed" or "SOMETHING" falls to the else branch and writes 1.
        if (mode.equals("FIXED")) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        }

        else {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        }

    }


    public void jsmethod_getScreenRotationMode(UZModuleContext moduleContext){
        // The default of 0 applies when the setting is absent, so a missing entry is reported as
        // "FIXED".
        int isOpen = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        String mode="AUTO";
        if (isOpen==0){
            mode="FIXED";
        }
        rotationCallBack(moduleContext,mode);
    }

    public void jsmethod_setScreenBrightnessMode(UZModuleContext moduleContext){
        String mode = moduleContext.optString("mode", "AUTO");
        // Only exact "MANUAL" selects manual brightness; any other value, including the "AUTO"
        // default, selects automatic.
        if (mode.equals("MANUAL")) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        else {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }


    public void jsmethod_getScreenBrightnessMode(UZModuleContext moduleContext){

        try
        {
            // This overload has no default value, so it throws SettingNotFoundException when the
            // setting is absent; the catch below handles that case.
            int screenMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            String mode="AUTO";

            if (screenMode==Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
                mode="MANUAL";
            }

            brightnessCallBack(moduleContext,mode);
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // When the setting cannot be read, the caller still gets a reply, with the mode set to
            // "MANUAL".
            brightnessCallBack(moduleContext,"MANUAL");
        }

    }


    /**
     * Wraps the mode as {"mode": mode} and sends it as a success result. If building the JSON
     * throws, nothing is sent.
     */
    private void rotationCallBack(UZModuleContext moduleContext,String mode){
        JSONObject ret = new JSONObject();
        try {
            ret.put("mode", mode);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same shape as rotationCallBack, used for the brightness getter's replies.
     */
    private void brightnessCallBack(UZModuleContext moduleContext,String mode){
        JSONObject ret = new JSONObject();
        try {
            ret.put("mode", mode);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }






}
