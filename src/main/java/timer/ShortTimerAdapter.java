/*
 * Lists short timers as rows that show a title and a formatted length. Each row's edit button
 * stores that row's item in the static pendingItem and then starts the edit screen from
 * ShortTimer.instance with the timer's seconds, title and checked flag. The result handler can
 * then tell which item to update. formatDuration is static and reads its unit labels through
 * MyApplication.appContext, so that context must be set before any row is drawn.
 */
package timer;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_short_timer.ShortTimer;
import ru.talrolor.schedule.flow_short_timer.ShortTimerEditTime;

/**
 * Rows of the short timer list. A row's edit button opens ShortTimerEditTime for that timer
 * (request 3001); ShortTimer.onActivityResult writes the result into pendingItem.
 */
public class ShortTimerAdapter extends BaseAdapter {
    /**
     * Holds the item whose edit is under way. Each edit click overwrites it, so only the most
     * recent click is remembered while the edit screen is open.
     */
    public static ShortTimerItem pendingItem = null;
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it are
     * what the rows show.
     */
    public final ArrayList<ShortTimerItem> items;

    public ShortTimerAdapter(ArrayList<ShortTimerItem> items) {
        this.items = items;
    }

    /**
     * Hours, minutes and seconds of a length, zero parts left out, e.g. "1h 30min". With padded,
     * a part after a larger one gets two digits ("1h 05min").
     */
    public static String formatDuration(int seconds, boolean padded) {
        Resources res = MyApplication.appContext.getResources();
        // Example: 5405 s gives hours 1, minutes 1805 / 60 = 30 and seconds 5. With padded set,
        // the text is 1, 30 and 05, each followed by its resource label.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        String result = "";
        if (hours > 0) result += hours + res.getString(R.string.my_hour) + " ";
        // Minutes get a leading zero only after an hours part, e.g. 3900 s padded gives 1 and 05
        // minutes, while 300 s gives just 5 minutes.
        if (minutes > 0) result += (padded && hours > 0 && minutes < 10 ? "0" : "") + minutes
                + res.getString(R.string.my_min) + " ";
        // Seconds are also written when nothing came before, so 0 s gives "0" plus the seconds
        // label rather than an empty string. They pad after any earlier part, e.g. 65 s gives 1
        // minute and 05 seconds.
        if (seconds > 0 || result.length() == 0) result += (padded && result.length() > 0 && seconds < 10 ? "0" : "")
                + seconds + res.getString(R.string.my_sec);
        // Drops the trailing space left when the text ends with an hours or minutes part.
        return result.trim();
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public ShortTimerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text and listener are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_timer_item, parent, false);
        }
        final ShortTimerItem item = getItem(position);
        // Integer division cuts sub-second parts, e.g. 1500 ms shows as 1 s.
        String duration = formatDuration(item.durationMillis / 1000, true);
        ((TextView) convertView.findViewById(R.id.shortTimerText)).setText(
                item.title == null || item.title.length() == 0 ? duration : item.title + " - " + duration);
        // A new listener is set on every bind, so a recycled row's button always refers to the
        // item now shown in it.
        convertView.findViewById(R.id.shortTimerEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a running ShortTimer screen the click does nothing, and pendingItem
                // keeps its old value.
                if (ShortTimer.instance == null) return;
                // Set before the launch so the result handler finds the item the screen was opened
                // for.
                pendingItem = item;
                Intent intent = new Intent(ShortTimer.instance, ShortTimerEditTime.class);
                intent.putExtra("seconds", item.durationMillis / 1000);
                intent.putExtra("title", item.title);
                intent.putExtra("checked", item.checked);
                ShortTimer.instance.startActivityForResult(intent, 3001);
            }
        });
        return convertView;
    }
}
