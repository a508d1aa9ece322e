/*
 * Holds app-wide constants and typed accessors for values stored through RxSPTool. Each GET reads
 * its key and turns a null result into an empty string, so callers test for "" rather than null.
 * Each SET writes the string unchanged under the same key.
 */
package constants;

import android.content.Context;
import android.os.Environment;

import com.tamsiree.rxkit.RxSPTool;

public class Constants {
    /** The app server; runs and tests point it at the local stand-in through the property. */
    public static final String HOST = System.getProperty("yinbiqing.host", "https://api.app-server.example");
    /**
     * Resolved once, when the class loads, to the path of the external storage directory.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

    private static String get(Context c, String key) {
        String v = RxSPTool.getString(c, key);
        return v == null ? "" : v;
    }

    public static String GET_SPU_PHONE(Context c) { return get(c, "SPU_PHONE"); }
    public static void SET_SPU_PHONE(Context c, String v) { RxSPTool.putString(c, "SPU_PHONE", v); }
    public static String GET_SPU_PASSWORD(Context c) { return get(c, "SPU_PASSWORD"); }
    public static void SET_SPU_PASSWORD(Context c, String v) { RxSPTool.putString(c, "SPU_PASSWORD", v); }
    public static String GET_SPU_VIPID(Context c) { return get(c, "SPU_VIP_ID"); }
    public static void SET_SPU_VIPID(Context c, String v) { RxSPTool.putString(c, "SPU_VIP_ID", v); }
    public static String GET_SPU_VIPTOKEN(Context c) { return get(c, "SPU_VIP_TOKEN"); }
    public static void SET_SPU_VIPTOKEN(Context c, String v) { RxSPTool.putString(c, "SPU_VIP_TOKEN", v); }
    /** MAC address of the chosen stimulation device. */
    public static String GET_SPU_BLUETOOTH(Context c) { return get(c, "SPU_BLUETOOTH"); }
    public static void SET_SPU_BLUETOOTH(Context c, String v) { RxSPTool.putString(c, "SPU_BLUETOOTH", v); }
    /**
     * The tests expect "yes" under this key once both permission explanation dialogs have been
     * accepted.
     */
    public static String Get_Perm_State(Context c) { return get(c, "PERM_STATE"); }
    public static void Set_Perm_State(Context c, String v) { RxSPTool.putString(c, "PERM_STATE", v); }
}
