package ru.talrolor.schedule.widgets;

/**
 * Shared between the full widget's update and its list factory: the clock format and whether the
 * list shows tomorrow because today is empty.
 */
public final class WidgetState {
    public static boolean is24Hour = true;
    public static boolean isTomorrow = false;
}
