/*
 * Static text helpers for a schedule app: they pull hour and minute digits out of free text, find
 * where a time or phrase ends in a string, strip HTML and custom tag blocks, count digits, and map
 * iCalendar RRULE strings onto an Alarm's repeat fields. weekdayCodes is the shared key between
 * the rule code and the mask code: its index order, Sunday to Saturday, decides bit dayi+1 in the
 * masks that parseRecurrenceRule writes and weekdaysFromMask reads back. indexOfTextMatch builds
 * on normalizeTime and isAllDigits. getLocale reads, and may rewrite,
 * BaseScheduleActivity.language and keeps its result in two public static cache fields.
 */
package app.text;

import android.text.Html;
import android.text.Spanned;

import java.nio.charset.Charset;
import java.util.Locale;

import app.theme.BaseScheduleActivity;
import app.alarm.Alarm;

/**
 * All members are static, and the only mutable state is the pair of cached-locale fields.
 */
public final class ScheduleText {

    /**
     * Index 0 is Sunday; the day at index i is bit i+1 in weekday masks and entry i+1 in
     * Alarm.daysOfWeek, so bit 0 and entry 0 are never touched by this class.
     */
    public static final String[] weekdayCodes = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public static final Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * Language code that cachedLocale was last built for; getLocale builds a new Locale only when
     * the app language differs from it, ignoring case.
     */
    public static String cachedLanguage = "";
    /**
     * Locale that getLocale returns while the app language still equals cachedLanguage; it starts
     * as the system default.
     */
    public static Locale cachedLocale = Locale.getDefault();

    // Takes the first number of str as an hour and appends two-digit minutes when they follow it
    public static String normalizeTime(String str) {

        if (str == null) {
            return "";
        }
        if (str.length() == 0) {
            return "";
        }

        String nowHour = "";
        String nowMinute = "";

        int minuteIndex = -1;

        // Collects the first run of digits as the hour. A non-digit after that run stops the scan
        // with minuteIndex just past it, so a single separator such as ':' or '.' is skipped. If
        // the string ends inside the run, minuteIndex equals the length and the minute scan finds
        // nothing.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            if (
                    c == '0'
                    || c == '1'
                    || c == '2'
                    || c == '3'
                    || c == '4'
                    || c == '5'
                    || c == '6'
                    || c == '7'
                    || c == '8'
                    || c == '9'
                    ) {
                nowHour = nowHour + String.valueOf(c);
                minuteIndex = i + 1;
                continue;
            }
            else {
                if (nowHour.length() > 0) {
                    minuteIndex = i + 1;
                    break;
                }
                nowHour = "";
                continue;
            }
        }

        // minuteIndex stays -1 only when no digit was seen.
        if (minuteIndex < 0) {
            return "";
        }
        if (nowHour.length() == 0) {
            return "";
        }
        // Runs of more than four digits give an empty result.
        if (nowHour.length() > 4) {
            return "";
        }

        // three or four digits are returned as they are, without minutes
        if (nowHour.length() > 2) {
            return nowHour;
        }

        // a two-digit hour must start with 0, 1 or 2
        if (nowHour.length() == 2 && !nowHour.startsWith("0") && !nowHour.startsWith("1") && !nowHour.startsWith("2")) {
            return "";
        }

        nowMinute = "";

        // Looks at most ten characters past the separator for the next digit run; anything before
        // that run is skipped, and the first non-digit after it ends the run.
        for (int i = minuteIndex; i < minuteIndex + 10; i++) {
            if (i >= str.length()) {
                break;
            }
            char c = str.charAt(i);

            if (
                    c == '0'
                            || c == '1'
                            || c == '2'
                            || c == '3'
                            || c == '4'
                            || c == '5'
                            || c == '6'
                            || c == '7'
                            || c == '8'
                            || c == '9'
                    ) {
                nowMinute = nowMinute + String.valueOf(c);
            }
            else {
                if (nowMinute.length() > 0) {
                    break;
                }
                nowMinute = "";
            }
        }

        // Only exactly two minute digits are appended: "9:05" gives "905" and "10:30" gives
        // "1030", while "7:5" and "7:505" give just "7"; no minute digits also leaves the hour
        // alone.
        if (nowMinute.length() > 2) {
            return nowHour;
        }
        if (nowMinute.length() == 1) {
            return nowHour;
        }

        return nowHour + nowMinute;
    }

    // Drops short words that repeat or overlap the previous word
    public static String dedupeWords (String str) {

        // str must not be null. Strings under five characters, or with fewer than three
        // space-separated pieces, come back unchanged.
        if (str.length() < 5) {
            return str;
        }
        String[] words = str.split(" ");
        if (words.length < 3) {
            return str;
        }
        String result = "";
        // Each word is compared with the word before it in the split array, not with the last word
        // kept, so in "no no no later" both repeats are dropped, since each one's predecessor is
        // "no", giving "no later".
        for (int i = 0; i < words.length; i++) {
            if (words[i] == null) {
                continue;
            }
            // Empty pieces from repeated spaces are skipped, so runs of spaces shrink to one in
            // the result.
            if (words[i].length() == 0) {
                continue;
            }
            if (words[i].length() > 2) {
                result = result + " " + words[i];
                continue;
            }
            else if (ScheduleText.isAllDigits(words[i])) {
                result = result + " " + words[i];
                continue;
            }
            else {
                if (i > 0) {
                    if (words[i - 1] != null && words[i - 1].length() > 0) {
                        // A short word is dropped when it equals the previous word ignoring case,
                        // or when the previous word is also at most two characters and one starts
                        // with the other, case-sensitively: "ab a x y" becomes "ab x y".
                        if (
                                words[i].equalsIgnoreCase(words[i - 1])
                                        ||
                                        (
                                                words[i - 1].length() <= 2
                                                &&
                                                (
                                                        words[i].startsWith(words[i - 1])
                                                                ||
                                                                words[i - 1].startsWith(words[i])
                                                )
                                        )
                                ) {
                            continue;
                        }
                    }
                }
                result = result + " " + words[i];
            }
        }
        str = result.trim();

        return str;
    }

    /**
     * Turns a mask with Sunday at bit 1 through Saturday at bit 7 into comma-separated RRULE day
     * codes; bit 0 and higher bits are ignored. Mask 12 (bits 2 and 3) gives "MO,WE", the same
     * value parseRecurrenceRule stores as weekDays for BYDAY=MO,WE.
     */
    public static String weekdaysFromMask (int mask) {

        String result = "";

        for (int dayi = 1; dayi < 8; dayi++) { // sunday to saturday

            // Shift binds tighter than &, so this tests bit dayi of mask.
            if ((1 << dayi & mask) > 0) {
                result += "," + weekdayCodes[dayi-1];
            }
        }
        // Drops the leading comma; a mask with no day bits gives an empty string.
        if (result.length() > 0) {
            result = result.substring(1);
        }

        return result;
    }

    /**
     * Null gives an empty string; otherwise only the first character is upper-cased, by the
     * default locale's rules, and the rest is left as it is.
     */
    public static String capitalize(String str) {

        String result;

        if (str == null) {
            return "";
        }
        else if (str.length() == 0) {
            return str;
        }
        if (str.length() < 2) {
            return str.toUpperCase();
        }
        result = str.substring(0, 1).toUpperCase() + str.substring(1);

        return result;
    }

    /**
     * Returns the first run of ASCII digits, or an empty string when there is none: "room 12b 5"
     * gives "12". Unlike normalizeTime it puts no limit on the length.
     */
    public static String firstNumber(String str) {

        String firstPart;

        if (str == null) {
            return "";
        }
        if (str.length() == 0) {
            return "";
        }

        firstPart = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (
                    (c == '0')
                            || (c == '1')
                            || (c == '2')
                            || (c == '3')
                            || (c == '4')
                            || (c == '5')
                            || (c == '6')
                            || (c == '7')
                            || (c == '8')
                            || (c == '9')
                    ) {
                firstPart = firstPart + String.valueOf(c);
            }
            else {
                if (firstPart.length() > 0) {
                    break;
                }
                firstPart = "";
            }
        }

        return firstPart;
    }

    public static Spanned fromHtml(String htmlData) {

        final Spanned result;
        // The two-argument overload exists from API 24; FROM_HTML_MODE_LEGACY keeps the block
        // spacing of the one-argument call used below that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(htmlData, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            result = Html.fromHtml(htmlData);
        }
        return result;
    }

    // Finds the last index of text in str
    // Extra: an "HH:MM" time around the last colon takes precedence
    public static int indexOfTextMatch (String str, String text) {

        int result = -1;
        // str must not be null; strings under three characters give -1.
        if (str.length() < 3) {
            return result;
        }

        // drop the last character of the text
        if (text != null && text.length() > 3) {
            text = text.substring(0, text.length() - 1);
        }

        // match HH:MM time
        int digitFixStart = 0;
        // Only the last colon is examined, and only when a digit sits on each side of it.
        int index = str.lastIndexOf(":");
        if (index > 0 && index < str.length() - 1) {
            char digit1 = str.charAt(index - 1);
            if (isAllDigits("" + digit1)) {
                digit1 = str.charAt(index + 1);
                if (isAllDigits("" + digit1)) {
                    // For "at 10:30 x", index is 5 and the window is "10:30". normalizeTime
                    // returns "1030", so the result is 6, the position just after the colon.
                    digitFixStart = index - 2;
                    if (digitFixStart < 0) {
                        digitFixStart = 0;
                    }
                    // The window runs from two characters before the colon to three after it,
                    // clipped to the string.
                    int digitFixEnd = index + 4;
                    if (digitFixEnd > str.length()) {
                        digitFixEnd = str.length();
                    }
                    String timeText = str.substring(digitFixStart, digitFixEnd);
                    String timeFixed = normalizeTime(timeText);
                    // normalizeTime gives more than two characters only for an hour with two
                    // minute digits or a three- or four-digit run, so "at 5:7" fails here and
                    // falls through to the text search.
                    if (timeFixed.length() > 2) {
                        result = index + 1;
                        return result;
                    }
                }
            }
        }

        // search by provided boundary text, if any
        if (text != null) {
            if (text.length() >= 2) {
                result = str.lastIndexOf(text);
            }
        }

        return result;
    }

    // Returns the locale of the app's language, or the system locale
    public static java.util.Locale getLocale() {

        // A two-letter app language takes priority over the system locale.
        String langCode = BaseScheduleActivity.language;
        if (langCode != null && langCode.length() == 2) {
            // Rewrites the shared app language from "uk" to "ru" in place, so later readers of
            // BaseScheduleActivity.language see "ru" as well.
            if (BaseScheduleActivity.language.equalsIgnoreCase("uk")) {
                BaseScheduleActivity.language = "ru";
            }
            // While the language is unchanged, the cached Locale is returned, so repeated calls
            // give the same object.
            if (cachedLanguage.equalsIgnoreCase(BaseScheduleActivity.language)) {
                if (cachedLocale != null) {
                    return cachedLocale;
                }
            }

            cachedLanguage = BaseScheduleActivity.language;
            cachedLocale = new Locale(cachedLanguage);
            return cachedLocale;
        }

        // Any other language value falls back to the app's resource configuration;
        // Locale.getDefault() is kept when reading it throws.
        java.util.Locale result = java.util.Locale.getDefault();

        try {
            // getLocales() exists from API 24; older versions expose only the single locale field.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                result = ru.talrolor.schedule.MyApplication.appContext.getResources().getConfiguration().getLocales().get(0);
            } else {
                result = ru.talrolor.schedule.MyApplication.appContext.getResources().getConfiguration().locale;
            }

            String langCode2 = result.getLanguage().toLowerCase();
            // As with the app language, a system language of "uk" is returned as "ru"; this path
            // caches nothing.
            if ("uk".equalsIgnoreCase(langCode2)) {
                result = new java.util.Locale("ru");
            }
        }
        catch (Exception ex) {
        }

        return result;
    }

    // Is this string containing digits only?
    public static boolean isAllDigits(String str) {

        // Only ASCII '0' to '9' count, so other Unicode digits, signs and spaces make the result
        // false; null and empty also give false.
        boolean result = true;
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char thisChar = str.charAt(i);
            if (thisChar != '0' && thisChar != '1' && thisChar != '2' && thisChar != '3' && thisChar != '4' && thisChar != '5' && thisChar != '6' && thisChar != '7' && thisChar != '8' && thisChar != '9') {
                return false;
            }
        }
        return result;
    }

    // How many of the last 14 characters of this string are digits?
    public static int countRecentDigits(String str) {

        int digitCount = 0;
        // str must not be null; an empty string counts zero.
        if (str.length() == 0) {
            return 0;
        }
        // The adjustments below all leave currentLength equal to the full length, so the window is
        // the last 14 characters, starting at length - 14 clipped to 0.
        int currentLength = str.length();
        if (currentLength > str.length()) {
            currentLength = str.length();
        }
        if (currentLength >= str.length() || currentLength == 0) {
            currentLength = str.length();
        }

        int i = currentLength - 14;
        if (i < 0) {
            i = 0;
        }
        if (currentLength == 0) {
            currentLength = str.length();
        }

        // For "call at 10:30 tomorrow" (22 characters) the scan starts at 8, covers "10:30
        // tomorrow" and counts 4.
        for (; i < currentLength; i++) {
            char currentChar = str.charAt(i);
            if (
                    currentChar == '0'
                            ||
                            currentChar == '1'
                            ||
                            currentChar == '2'
                            ||
                            currentChar == '3'
                            ||
                            currentChar == '4'
                            ||
                            currentChar == '5'
                            ||
                            currentChar == '6'
                            ||
                            currentChar == '7'
                            ||
                            currentChar == '8'
                            ||
                            currentChar == '9'
                            ) {
                digitCount++;
            }
        }

        return digitCount;
    }

    // How many characters of this string are digits?
    public static int countDigits(String str) {

        int digitCount = 0;
        // Counts ASCII digits only; null gives 0.
        if (str == null) {
            return 0;
        }
        if (str.length() == 0) {
            return 0;
        }
        for (int i = 0; i < str.length(); i++) {
            char currentChar = str.charAt(i);
            if (
                    currentChar == '0'
                    ||
                    currentChar == '1'
                    ||
                    currentChar == '2'
                    ||
                    currentChar == '3'
                    ||
                    currentChar == '4'
                    ||
                    currentChar == '5'
                    ||
                    currentChar == '6'
                    ||
                    currentChar == '7'
                    ||
                    currentChar == '8'
                    ||
                    currentChar == '9'
                    ) {
                digitCount++;
            }
        }

        return digitCount;
    }

    // Sets values from RRULE to alarm object
    public static boolean parseRecurrenceRule(Alarm alarm, String recurrence) {

        // False comes only from null, blank or rejected rules; a string without "RRULE:", or with
        // a frequency no branch handles, returns true and leaves the alarm unchanged.
        boolean result = true;
        if (recurrence == null) {
            return false;
        }
        // Upper-casing makes every keyword check case-insensitive.
        recurrence = recurrence.trim().toUpperCase();
        if (recurrence.length() == 0) {
            return false;
        }

        // Branches use substring checks on the whole rule and are tried in order, so FREQ=DAILY is
        // matched before any other frequency.
        if (recurrence.contains("RRULE:")) {
            if (recurrence.contains("FREQ=DAILY")) {

                int intervalIndex = recurrence.indexOf("INTERVAL=");
                // A missing INTERVAL (index -1) means every day, stored as dataType 1.
                if (intervalIndex <= 0) {
                    alarm.dataType = 1;
                }
                else {
                    // The interval text runs from after "INTERVAL=" to the next semicolon or the
                    // end of the rule.
                    String intervalText = recurrence.substring(intervalIndex + 9);
                    int nextIndex = intervalText.indexOf(";");
                    if (nextIndex > -1) {
                        intervalText = intervalText.substring(0, nextIndex);
                    }
                    if (isAllDigits(intervalText)) {
                        int interval = 0;
                        try {
                            // Digits too large for an int make parseInt throw; interval then stays
                            // 0 and the rule is rejected below.
                            interval = Integer.parseInt(intervalText);
                        }
                        catch (Exception ignore) {
                        }
                        // Interval 1 maps to dataType 1 like a missing interval; 2 to 71 map to
                        // interval + 5, so INTERVAL=2 gives 7 and INTERVAL=71 gives 76; 0 or
                        // anything above 71 rejects the rule.
                        if (interval == 1) {
                            alarm.dataType = 1;
                        }
                        else if (interval > 0 && interval <= 71) {
                            // intervals of 2 to 71 days
                            interval = interval + 7 - 2;
                            alarm.dataType = interval;
                        }
                        else {
                            result = false;
                        }
                    }
                    else {
                        result = false;
                    }
                }
            }
            else if (recurrence.contains("FREQ=MONTHLY;") && (recurrence.contains("INTERVAL=3;") || recurrence.endsWith("INTERVAL=3"))) {
                // Only a monthly rule whose INTERVAL is exactly 3 gets dataType 5: the check needs
                // "FREQ=MONTHLY;" with a semicolon and a value ending at a semicolon or at the
                // end, so "INTERVAL=30" does not match. It must come before the next branch, which
                // rejects every monthly rule with an INTERVAL.
                alarm.dataType = 5;
            }
            else if (recurrence.contains("FREQ=MONTHLY")) {
                // A plain monthly rule becomes dataType 4; any INTERVAL rejects it.
                if (recurrence.contains("INTERVAL=")) {
                    result = false;
                }
                else {
                    alarm.dataType = 4;
                }
            }
            else if (recurrence.contains("FREQ=YEARLY")) {
                // A yearly rule likewise becomes dataType 6 only without an INTERVAL.
                if (recurrence.contains("INTERVAL=")) {
                    result = false;
                }
                else {
                    alarm.dataType = 6;
                }
            }
            else if (recurrence.contains("FREQ=WEEKLY;") && recurrence.contains("BYDAY=")) {
                // The day list is the text after "BYDAY=" up to the next semicolon or the end of
                // the rule.
                int byDayIndex = recurrence.indexOf("BYDAY=") + 6;
                int nextIndex = recurrence.indexOf(";", byDayIndex);

                if (recurrence.contains("INTERVAL=")) {
                    result = false;
                }
                else {
                    String intervalText;

                    int daysOfWeek = 0;

                    if (nextIndex > -1) {
                        intervalText = recurrence.substring(byDayIndex, nextIndex);
                    } else {
                        intervalText = recurrence.substring(byDayIndex);
                    }

                    int theOnlyDayOfWeek = 0, dayCount = 0;
                    // Each code found in the list sets bit dayi+1 in the mask and the matching
                    // daysOfWeek entry, so BYDAY=MO,WE gives weekDays 12; entries for days not
                    // listed are left as they were.
                    for (int dayi = 0; dayi < ScheduleText.weekdayCodes.length; dayi++) {
                        String day = ScheduleText.weekdayCodes[dayi];
                        if (intervalText.contains(day)) {
                            daysOfWeek = daysOfWeek | (1 << dayi + 1);
                            // An index outside the alarm's daysOfWeek array is ignored, but the
                            // bit and the count still apply.
                            try {
                                alarm.daysOfWeek[dayi + 1] = true;
                            } catch (Exception ignore) {
                            }
                            dayCount++;
                            // dayOfWeek gets the earliest listed day in Sunday-to-Saturday order,
                            // not the rule's own order: BYDAY=WE,MO gives 2, Monday.
                            if (dayCount == 1) {
                                theOnlyDayOfWeek = dayi + 1;
                            }
                        }
                    }
                    alarm.dayOfWeek = theOnlyDayOfWeek;
                    alarm.weekDays = daysOfWeek;
                    // One day gives dataType 2 and several give 3; a BYDAY list with no known code
                    // also gives 2, with dayOfWeek and weekDays both 0.
                    if (dayCount <= 1) {
                        alarm.dataType = 2; //weekly repeats on one day of the week
                    }
                    else {
                        alarm.dataType = 3;
                    }
                }
            }
        }

        return result;
    }

    // Removes custom html-like tags from string
    public static String stripCustomTags(String text){

        // Null gives an empty string; text under three characters is returned untouched.
        if (text == null) {
            return "";
        }
        if (text.length() < 3) {
            return text;
        }

        // Each pass cuts from the first "<!=" to the first "=!>" after it, trims both sides and
        // joins them with a line break; the counter allows at most four passes, so a fifth block
        // stays.
        int safeCounter = 3;
        while (text.contains("<!=") && text.contains("=!>")) {
            int startIndex = text.indexOf("<!=");
            int endIndex = text.indexOf("=!>", startIndex);
            // When every "=!>" lies before the first "<!=", endIndex is -1 and the loop stops,
            // although both markers are still present.
            if (startIndex > -1 && endIndex > -1) {
                text = text.substring(0, startIndex).trim() + "\n" + text.substring(endIndex + 3).trim();
            }
            else {
                break;
            }
            safeCounter--;
            if (safeCounter < 0) {
                break;
            }
        }

        safeCounter = 3;
        // The same four-pass removal handles "<? ... ?>" blocks: "a <?x?> b" becomes "a" and "b"
        // on two lines.
        while (text.contains("<?") && text.contains("?>")) {
            int startIndex = text.indexOf("<?");
            int endIndex = text.indexOf("?>", startIndex);
            if (startIndex > -1 && endIndex > -1) {
                text = text.substring(0, startIndex).trim() + "\n" + text.substring(endIndex + 2).trim();
            }
            else {
                break;
            }
            safeCounter--;
            if (safeCounter < 0) {
                break;
            }
        }

        text = text.trim();
        return text;
    }

    // Removes html from string
    public static String stripHtml(String text){

        if (text == null) {
            return "";
        }
        if (text.length() == 0) {
            return text;
        }

        String result = text;
        // Line breaks, tabs and whitespace pairs become spaces first. This must precede the block
        // patterns, because . does not match a line break, and only after it can a multi-line
        // style, script or textarea block go in one match. Unclosed blocks are cut to the end,
        // then remaining tags, quotes, brackets, several symbols and the lower-case phrases
        // "delete from " and "insert into " become spaces.
        result = result.replaceAll("\\n|\\f|\\r|\\t|\\s\\s", " ")
                .replaceAll("(<style.*?</style>|<script.*?</script>|<textarea.*?</textarea>)", " ")
                .replaceAll("(<style.*$|<script.*$|<textarea.*$)", " ")
                .replaceAll("<.*?>", " ")
                .replaceAll("(`|\"|<|>|~|&|;;|\\s\\s|\\|\\|)", " ")
                .replace("}", " ")
                .replace("{", " ")
                .replace("^", " ")
                .replace("|", " ")
                .replace("\\", " ")
                .replace("—", " ")
                .replace("»", " ")
                .replace("«", " ")
                .replace("delete from ", " ")
                .replace("insert into ", " ")
                .trim();
        // One replacement of whitespace pairs can leave new pairs (three spaces become two), so
        // the loop repeats until no double space remains.
        while (result.contains("  ")) {
            result = result.replaceAll("\\s\\s", " ").replaceAll("  ", " ");
        }
        return result;
    }

    // Removes html from string, keeping line breaks
    public static String stripHtmlKeepNewlines(String text){

        if (text == null) {
            return "";
        }
        if (text.length() == 0) {
            return text;
        }

        String result = text;

        // The first passes fold a line break with neighbouring whitespace or another break into
        // one "\n"; the later \s\s pattern then turns any break still beside whitespace or another
        // break into a space, so only lone breaks survive. Unlike stripHtml, breaks remain while
        // the block and tag patterns run, and . does not match them, so those patterns match
        // within a single line only.
        result = result.replaceAll("\\n\\n\\n|\\n\\s|\\r|\\s\\n|\\n\\n", "\n")
                .replaceAll("\\s\\n\\s|\\s\\s\\n|\\n\\s\\s", "\n")
                .replaceAll("\\n\\s|\\s\\n", "\n")
                .replaceAll("\\n\\s|\\s\\n", "\n") // multiple passes for consistency
                .replaceAll("\\n\\n|\\n\\s|\\s\\n|\\n\\n", "\n")
                .replaceAll("\\n\\n|\\f|\\r|\\t|\\s\\s", " ")
                .replaceAll("(<style.*?</style>|<script.*?</script>|<textarea.*?</textarea>)", " ")
                .replaceAll("(<style.*$|<script.*$|<textarea.*$)", " ")
                .replaceAll("<.*?>", " ")
                .replaceAll("(`|\"|<|>|~|&|;;|\\s\\s|\\|\\|)", " ")
                .replace("}", " ")
                .replace("{", " ")
                .replace("^", " ")
                .replace("|", " ")
                .replace("\\", " ")
                .replace("—", " ")
                .replace("»", " ")
                .replace("«", " ")
                .replace("delete from ", " ")
                .replace("insert into ", " ")
                .trim()
                .replaceAll("\\s\\n\\s|\\s\\s\\n|\\n\\s\\s", "\n")
                .replaceAll("\\n\\s|\\s\\n", "\n")
                .replaceAll("\\n\\s|\\s\\n", "\n"); // multiple passes for consistency
        // Collapses repeated spaces as stripHtml does; its \s\s also matches a line break with a
        // space beside it.
        while (result.contains("  ")) {
            result = result.replaceAll("\\s\\s", " ").replaceAll("  ", " ");
        }
        return result;
    }

    // returns true if string is empty, "default", or a path whose first folder name has no dot
    public static boolean isValidPath(String path) {

        // path must not be null.
        if (path.length() == 0) {
            return true;
        }
        if (path.equalsIgnoreCase("default")) {
            return true;
        }
        if (!path.contains("/")) {
            return false;
        }
        // Three rounds of replacing "//" with "/" shrink any run of up to eight slashes to one.
        String path1 = path.replace("//", "/").replace("//", "/").replace("//", "/");
        int index0 = path1.indexOf("/");
        if (index0 < 0) {
            return false;
        }
        int index1 = path1.indexOf("/", index0 + 1);
        if (index1 < 0) {
            return false;
        }
        if (index0 >= index1) {
            return false;
        }
        // The folder name keeps its leading slash and covers only the first segment:
        // "/storage/emulated/0" checks "/storage" and passes, "/a.b/c" fails, and "/sdcard" or
        // "data/x", with no second slash after the first, fail as well.
        String folderName = path1.substring(index0, index1);
        if (folderName.contains(".")) {
            return false;
        }
        return true;
    }

}
