package timer;

/**
 * One short timer of the list: its title (empty for an unnamed timer), the "fixed" flag and its
 * length in milliseconds.
 */
public class ShortTimerItem {
    public String title;
    public boolean checked;
    public int durationMillis;

    public ShortTimerItem(String title, boolean checked, int durationMillis) {
        this.title = title;
        this.checked = checked;
        this.durationMillis = durationMillis;
    }
}
