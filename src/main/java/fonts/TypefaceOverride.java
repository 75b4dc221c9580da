/*
 * Uses reflection to overwrite a named static Typeface field with the font held in
 * sansSerifTypeface, so later reads of that field return the replacement.
 */
package fonts;

import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Used for replacing the default system font.
 */
public final class TypefaceOverride
{
    /**
     * Read once at class initialization, so overwriting Typeface.SANS_SERIF through
     * overrideFontField does not change this value; a null here makes every override a no-op.
     */
    public static Typeface sansSerifTypeface = Typeface.SANS_SERIF;

    public static void overrideFontField(String fieldName)
    {
        try
        {
            Typeface fontTypeface = sansSerifTypeface;
            if(fontTypeface == null)
                return;

            try
            {
                Class<Typeface> typefaceClass = Typeface.class;
                Field field = typefaceClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(null, fontTypeface);
            }
            catch(NoSuchFieldException | IllegalAccessException e)
            {
               // An unknown field name or blocked access is logged and ignored; the caller is not
               // told that the override failed.
               e.printStackTrace();
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
    }
}
