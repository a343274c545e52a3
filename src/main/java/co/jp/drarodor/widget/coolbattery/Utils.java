/*
 * Static holder shared by the widget code: a Context, three size integers and string values, most
 * of them equal to their own field names.
 */
package co.jp.drarodor.widget.coolbattery;

import android.content.Context;

public class Utils {
    /**
     * Null until some code assigns it; every reader then sees the last Context set.
     */
    public static Context context;
    public static int swidth;
    public static int sHeight;
    public static int Awidth;
    /**
     * These strings are not final, so any assignment changes them for all users.
     */
    public static String choose = "choose";
    public static String icon_select = "icon_select";
    public static String icon_on_off = "icon_on_off";
    public static String onDeleted = "onDeleted";
    public static String NosWidget = "zerogrs.nos.batterywidget";
    public static String nWidgetID = "nWidgetID";
    public static String ACTION_ACTIVITY_CHANGED = "co.jp.drarodor.widget.ACTION_ACTIVITY_CHANGED";

}
