/*
 * Returns a non-null reference unchanged; a null one throws NullPointerException with
 * String.valueOf(errorMessage) as its message.
 */
package checks;

public final class NonNullChecks
{
    public static <T> T checkNotNull(T reference, Object errorMessage)
    {
        if(reference == null)
        {
            throw new NullPointerException(String.valueOf(errorMessage));
        }

        return reference;
    }
}
