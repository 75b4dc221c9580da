package app.text;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTextTest {

    @Test
    public void textsAreCleanedForStoringAndShowing() {
        // One line: tags, quotes and SQL words go, spaces fold.
        assertEquals("Buy milk bread now", ScheduleText.stripHtml("<b>Buy</b> \"milk\"\n& bread;; <script>x</script>  now"));
        assertEquals("", ScheduleText.stripHtml(null));
        // A checklist keeps its lines; blank lines fold.
        assertEquals("+ milk\n- bread\n? eggs", ScheduleText.stripHtmlKeepNewlines("+ milk\n\n- bread \n  ? eggs"));
        // The event screen drops the hidden parts of a description.
        assertEquals("Note\nend\ntail", ScheduleText.stripCustomTags("Note <!=hidden=!> end <?x?> tail"));
        assertEquals("Today\nx", ScheduleText.fromHtml("<b>Today</b><br />x").toString());
    }
}
