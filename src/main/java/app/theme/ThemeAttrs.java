/*
 * Resolves theme attributes against a cached Resources.Theme built from one of two styles, and
 * rebuilds that cache only when the chosen style changes.
 */
package app.theme;

import android.content.res.Resources;
import android.util.TypedValue;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;

/** Resolves a theme attribute of the current app theme to the resource (drawable, colour) it names. */
public final class ThemeAttrs {
    private static Resources.Theme theme = null;
    private static int themeStyle = 0;

    public static int resolveAttr(int attrId) {
        // Any style other than Schedule2 falls back to AppTheme, so only two themes are ever
        // built.
        int style = BaseScheduleActivity.resolveThemeStyle() == R.style.Schedule2 ? R.style.Schedule2 : R.style.AppTheme;
        if (theme == null || themeStyle != style) {
            theme = MyApplication.appContext.getResources().newTheme();
            theme.applyStyle(style, true);
            themeStyle = style;
        }
        TypedValue value = new TypedValue();
        // If the attribute is missing, resourceId keeps its default of 0.
        theme.resolveAttribute(attrId, value, true);
        return value.resourceId;
    }
}
