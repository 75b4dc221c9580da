package app.device;

/**
 * Values the contact import puts into birthday events: the title prefix and this device's id.
 */
public final class DeviceInfo {
    /** Set from R.string.birthday_pref on first use. */
    public static String birthdayPrefix = null;
    public static String deviceId = "";
}
