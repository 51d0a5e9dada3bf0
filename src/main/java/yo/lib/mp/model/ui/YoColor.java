/*
 * Named int color constants; INSTANCE is the only instance because the constructor is private.
 * Being static final primitives, the values are compiled into classes that use them, so changing
 * one requires recompiling those users.
 */
package yo.lib.mp.model.ui;

public final class YoColor {
    /**
     * ATTENTION_RED and HOLIDAY_RED hold the same value, so a value comparison cannot tell them
     * apart, and editing one leaves the other unchanged.
     */
    public static final int ATTENTION_RED = 11475200;
    public static final int BRAND_COLOR = 1146545;
    public static final int CALENDAR_WEATHER = 13751783;
    public static final int ERROR_COLOR = 14818589;
    public static final int ERROR_COLOR_NOT_PROVIDED = 5921370;
    public static final int FOCUS_DAY = 2844564;
    public static final int FOCUS_NIGHT = 1783891;
    public static final int GREEN_DARK_HIGHLIGHT = 3494425;
    /**
     * GREEN_HIGHLIGHT and HIGHLIGHT also share one value.
     */
    public static final int GREEN_HIGHLIGHT = 6984515;
    public static final int HEART_COLOR = 15550806;
    public static final int HIGHLIGHT = 6984515;
    public static final int HOLIDAY_RED = 11475200;
    public static final YoColor INSTANCE = new YoColor();
    public static final int LIVE = 3123456;
    public static final int NEW_FEATURE_COLOR = 240154;
    public static final int ORANGE = 15181838;
    public static final int OUTDATED_WEATHER_COLOR = 8469761;
    public static final int PWS_DATA_COLOR = 9795;
    public static final int SALE_HIGHLIGHT = 16754445;
    public static final int UI_BUTTON_COLOR = 4950725;

    private YoColor() {
    }
}
