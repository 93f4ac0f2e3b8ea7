/*
 * App-wide constants and mutable static settings. They hold the defaults for brush, color and
 * background of new notes, preference names, free-version limits and ad settings, and they map
 * four color names to Android Color values and back. The mutable fields are plain statics that any
 * code can read and change.
 */
package zenratra.dev;

import android.graphics.Color;

public class Cls_GlobalProp {
    static public final int CONST_BRUSH_DEFAULT = 4;
    static public final int CONST_COLOR_DEFAULT = Color.BLACK;
    static public final String CONST_BACKGROUND_DEFAULT = "COPYBOOK";

    static public final String APPDIRECTORY = "hpaddata";

    static public final float NULLCOORD = -10;

    /**
     * Separate from Cls_Funz.bFlagModalitaDebug; Cls_Funz.LogCat reads only its own flag.
     */
    static public boolean bFlagModalitaDebug = false;
    static public boolean FREEVERSIONFLAG = true;
    static public final String PREFS_FILENAME = "hidpadprefs";
    static public final String PREFS_PROP_COUNTACTIVATION = "COUNTACTIVATION";
    static public final String PREFS_PROP_DISCARDRATEMESSAGE = "FLAGDISCARDRATE";
    static public boolean ADSENSE_ENABLE = true;
    static public final int PREFS_nSTEPREQUEST = 2;

    static public final String ROOT_TAG = "zenratra";

    /**
     * Case-insensitive, so "red" gives Color.RED. Unknown names fall back to Color.BLACK, and a
     * null argument throws.
     */
    static public int m_DecodeColorStr (final String pColor) {
        int mRV = Color.BLACK;
        String uColor = pColor.toUpperCase();
        if (uColor.equals("BLACK")) {
            mRV = Color.BLACK;
        }
        else
        if (uColor.equals("BLUE")) {
            mRV = Color.BLUE;
        }
        else
        if (uColor.equals("RED")) {
            mRV = Color.RED;
        }
        else
        if (uColor.equals("GREEN")) {
            mRV = Color.GREEN;
        }
        return mRV;
    }

    /**
     * The reverse mapping: an int other than the four colors returns "". A round trip is exact
     * only for BLACK, BLUE, RED and GREEN.
     */
    static public String m_DecodeColor (final int nColor) {
        String mRV = "";
        if (nColor==Color.BLACK) {
            mRV = "BLACK";
        }
        else
        if (nColor==Color.BLUE) {
            mRV = "BLUE";
        }
        else
        if (nColor==Color.RED) {
            mRV = "RED";
        }
        else
        if (nColor==Color.GREEN) {
            mRV = "GREEN";
        }
        return mRV;

    }

    static public int nMAXNUMEROELEMENTI_FREEVERSION = 50;
    static public String ADMOB_ID = "YOUR_ADMOB_ID";
    static public String sMailMario = "support@mail.example";

    static public String sVersione = "";

    /**
     * Built once when the class loads, so later changes to the support address field do not update
     * this text.
     */
    static public String sMessageMaxItems = "Sorry, You have reached max items. Download latest ZenraTra version or contact "+
            sMailMario + " for technical support";

    static public int m_Prop_ToolSelected =1;
    static public int m_Prop_IndexPrefsBrush = -1;
    static public int m_Prop_IndexPrefsColor = -1;
    static public String m_Prop_CurrentBackground="";

    /**
     * Starts from the constants above but can be reassigned, and new notes then use the last value
     * assigned.
     */
    public static int config_BRUSH_NEWNOTE= CONST_BRUSH_DEFAULT;
    public static int config_COLOR_NEWNOTE= CONST_COLOR_DEFAULT;
    public static String config_BACKGROUND_NEWNOTE = CONST_BACKGROUND_DEFAULT;
}
