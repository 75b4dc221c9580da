/*
 * Turns a spoken phrase into a pending Event and previews it as a timed reminder, a dated entry,
 * an undated note or a place reminder. onCreate compiles the locale replace rules and word tables,
 * then handleIntent either starts the recognizer, feeds in a watch reply or saves what is already
 * on screen. onVoiceResult runs up to four recognition variants through applyReplaceRules and
 * parseReminder, which hands its results back through static fields such as remindTime, parsedHour
 * and timeSetFlag, and then fills the layouts. onSaveVoice writes the event through EventDatabase,
 * while onEditClick passes it to TimeSettings or MapEditor and onActivityResult saves the edited
 * event when the editor returns OK.
 */
package ru.talrolor.schedule;

import android.app.RemoteInput;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicrophoneActivity extends BaseActivity {
	/**
	 * Lowercased repeat keywords from the valueTimeSettings array; findTimeKeyword never returns
	 * index 0 or 3, and any index it does return becomes the event's repeatIndex.
	 */
	public static String[] timeKeywords;
	/**
	 * Set by the onPhone, onWatch and onSave actions; it decides whether results are mirrored to
	 * the wear notification and what onDestroy does with that notification.
	 */
	public static boolean fromWatch;
	/**
	 * Selected sound: 0 ring, 1 notify, 2 silent, following the order of soundBoxes; onEditClick
	 * and onSaveVoice clamp values outside 0..2 to 1.
	 */
	static int soundType;
	/**
	 * Unit and "after" words used only to build the countdown line under the shown time.
	 */
	public static String secondsWord;
	public static String minutesWord;
	public static String hoursWord;
	public static String afterText;
	public static String hourIntervalWord;
	/**
	 * Reminder time in epoch milliseconds from the last parseReminder call; 0 means that call
	 * found no usable time.
	 */
	static long remindTime;
	/**
	 * Set to 1 by parseReminder for a relative expression carrying hours, minutes or seconds;
	 * copied into the event's timerFlag.
	 */
	static int timeSetFlag;
	/**
	 * 1 only when a relative expression keeps its seconds, which happens for timers under ten
	 * minutes with no hours or days; copied into secondsFlag.
	 */
	static int hasSeconds;
	/**
	 * Hour of the parsed reminder, or -1 when the phrase named only a date; onVoiceResult uses -1
	 * to choose a dated entry over a timed reminder.
	 */
	static int parsedHour = -1;
	static int parsedMinute;
	/**
	 * True when the last parse counted from the current moment; onVoiceResult stops trying further
	 * variants as soon as one of these has a clock time.
	 */
	static boolean relativeFlag;
	/**
	 * Labels loaded once by resetViews and then kept for the life of the process.
	 */
	static String todayWord;
	static String tomorrowWord;
	static String afterTomorrowWord;
	static String byTimeLabel;
	static String byDayDateLabel;
	static String dateLabel;
	static String byDayEverLabel;
	static String everLabel;
	static String placeLabel;
	/**
	 * The event being built; shared by onVoiceResult, onEditClick, onActivityResult and
	 * onSaveVoice, and null until a result arrives.
	 */
	public static Event pendingReminder;
	/**
	 * Counts activity starts so the replace rules are rebuilt on every tenth one.
	 */
	private static int resetCounter;
	/**
	 * Three parallel lists: entry i of each holds one rule's key, its replacement and its compiled
	 * pattern, in the order applyReplaceRules applies them.
	 */
	private static ArrayList<String> ruleKeys;
	private static ArrayList<String> ruleValues;
	private static ArrayList<Pattern> rulePatterns;
	static boolean is24Hour = true;
	public static MicrophoneActivity instance;
	public static boolean fromWidget;
	public static boolean fromApp;
	/**
	 * Index into MapEditor.geoEntries of the place found in the phrase, or -1 when none was found.
	 */
	static int placeIndex = -1;
	public static String noteWord;
	/**
	 * When true, onDestroy updates the wear notification or wearable mode; handleIntent sets it
	 * back to true on every intent.
	 */
	public static boolean finishOnDestroy = true;
	/**
	 * Indexed by Calendar.AM_PM, so only the first two entries are ever read.
	 */
	static String[] amPmLabels = new String[] { "AM", "PM", "", "" };

	TagsLayout tagsLayout;
	View okButton;
	String[] weekdayNames;
	String[] monthNames;
	String[] weekdayNamesFull;
	ProgressBar progressBar;
	EditText editText;
	LinearLayout parentLayout;
	LinearLayout dateLayout;
	LinearLayout timeLayout;
	LinearLayout saveLayout;
	LinearLayout soundTypeLayout;
	LinearLayout geoLayout;
	LinearLayout repeatLayout;
	TextView infoText;
	TextView dateText;
	TextView timeText;
	TextView infoTab;
	TextView geoText;
	TextView beforeText;
	TextView repeatText;
	CheckBox soundBoxes[] = new CheckBox[3];
	/**
	 * True while a parsed result is on screen; onSaveVoice finishes without saving when it is
	 * false, and repeated watch or widget actions save instead of listening again when it is true.
	 */
	public boolean hasPendingResult = false;
	/**
	 * Set by the fast widget action; onVoiceResult then presses OK by itself once the preview
	 * shows the save row.
	 */
	public boolean autoSave = false;

	/**
	 * Makes the three checkboxes act as one radio group: the tapped box's tag becomes soundType
	 * and every other box is cleared. Unchecking the current box checks it again, so one box
	 * always stays on. The listeners are swapped for noopListener while setChecked runs, because
	 * each setChecked would otherwise call back into this listener.
	 */
	CompoundButton.OnCheckedChangeListener soundChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton b, boolean isChecked) {
			int idx = (Integer) b.getTag();
			soundType = idx;
			for (int i = 0; i < soundBoxes.length; i++) {
				soundBoxes[i].setOnCheckedChangeListener(noopListener);
			}
			if (!isChecked) {
				for (int i = 0; i < soundBoxes.length; i++) {
					if (i != idx)
						soundBoxes[i].setChecked(false);
				}
				soundBoxes[idx].setChecked(true);
			} else {
				for (int i = 0; i < soundBoxes.length; i++) {
					if (i != idx)
						soundBoxes[i].setChecked(false);
				}
			}
			for (int i = 0; i < soundBoxes.length; i++) {
				soundBoxes[i].setOnCheckedChangeListener(soundChangeListener);
			}
		}
	};
	/**
	 * Placeholder that absorbs the change events raised while soundChangeListener adjusts the
	 * boxes.
	 */
	CompoundButton.OnCheckedChangeListener noopListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		}
	};

	/**
	 * Word stems for relative time, filled by loadLocalizedWords and matched by parseReminder.
	 */
	String[] afterWords = new String[9];
	/**
	 * The four words that introduce an offset such as "two hours before".
	 */
	String[] beforeWords = new String[4];
	/**
	 * Relative day words; parseReminder reads indexes 2 to 5 only.
	 */
	String[] dayWords = new String[6];
	/**
	 * Amount subtracted from the computed time when the phrase ends with a "before" expression.
	 */
	long offsetMillis = -1;
	/**
	 * The "before" expression as spoken, shown under the result and restored together with the
	 * chosen variant.
	 */
	String timeExpr = "";
	/**
	 * Day part of the "before" expression, remembered for date-only variants.
	 */
	String dayExpr = "";
	/**
	 * Number of whole days in the "before" offset; for a date-only result only these whole days
	 * stay in offsetMillis.
	 */
	int dayCount = 0;
	VoiceCallbacks voiceCallback = null;
	final long dayMillis = 86400000L;
	/**
	 * When true, the clock text found later in parseReminder is left in the returned text instead
	 * of being cut out.
	 */
	boolean timeSetFlagLocal = false;
	/**
	 * True when the "before" offset is a day or more; a named month or weekday is then put back at
	 * the front of the returned text.
	 */
	boolean spansDay = false;

	/**
	 * Resets the static state left from any earlier instance, rebuilds the replace rules when
	 * needed, binds the views and restores the last sound choice. The word tables are loaded
	 * before handleIntent because a watch reply is parsed straight away inside that call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microphone);

		hasPendingResult = false;
		fromWidget = false;
		pendingReminder = null;
		fromApp = true;
		fromWatch = false;
		finishOnDestroy = true;

		VoiceRecognizer.needsInstall = false;

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				fromWidget = action.equals("from_widget_day")
						|| action.equals("from_widget_cal");
			}
			// Without this extra, onSaveVoice broadcasts and finishes instead of returning a
			// result to the caller.
			fromApp = intent.getIntExtra("from_app", 0) == 1;
		}
		is24Hour = DateFormat.is24HourFormat(this);

		MapEditor.resetState();

		PictureActivity.clearSelection();

		MapEditor.loadGeoEntries(this);

		resetCounter++;

		// the replace rules are rebuilt on first use and then every tenth start
		if (rulePatterns == null || resetCounter > 9) {
			resetCounter = 0;
			// When insert_rules can't be read or is empty, the list stays empty and every
			// bracketed key is stored unchanged as a plain rule.
			String[] insertRules = new String[0];
			try {
				insertRules = getResources().getStringArray(R.array.insert_rules);
				for (int i = 0; i < insertRules.length; i++) {
					insertRules[i] = insertRules[i].trim().toLowerCase();
				}
			} catch (Exception ex) {
			}

			String[] replaceRules = getResources().getStringArray(
					R.array.replace_rules);
			if (replaceRules != null && replaceRules.length != 0) {
				ruleKeys = new ArrayList<String>();
				ruleValues = new ArrayList<String>();
				rulePatterns = new ArrayList<Pattern>();
				ArrayList<String> ruleDays = new ArrayList<String>();
				ArrayList<String> ruleDayVals = new ArrayList<String>();
				ArrayList<Pattern> ruleDayPatterns = new ArrayList<Pattern>();
				ArrayList<String> ruleTimers = new ArrayList<String>();
				ArrayList<String> ruleTimerVals = new ArrayList<String>();
				ArrayList<Pattern> ruleTimerPatterns = new ArrayList<Pattern>();

				for (int i = 0; i < replaceRules.length; i++) {
					// Each entry is key=value, split at the first '=' only, so the value may
					// itself contain '='; entries without '=' are skipped.
					String[] parts = replaceRules[i].split("=", 2);
					if (parts == null || parts.length != 2)
						continue;

					// A key may hold a bracket list such as "a [0,2] b": each number expands the
					// rule, 0 meaning no inserted word and n meaning the n-th insert rule. With
					// insert rule 2 being "x", that key yields "a b" and "a x b", both mapped to
					// the same value.
					int idxLeft = parts[0].indexOf("[");
					int idxRight = parts[0].indexOf("]");

					if (idxLeft >= 0 && idxRight >= 0 && idxRight > idxLeft
							&& insertRules.length > 0) {
						String str = parts[0].substring(idxLeft + 1, idxRight);
						String prefix = parts[0].substring(0, idxLeft).trim();
						String suffix = parts[0].substring(idxRight + 1).trim();
						if (str.length() <= 0 && !LocaleUtils.isDigits(str)) {
							parts[0] = (prefix + " " + suffix).trim();
							// A value ending in "_" marks a timer rule; these go to their own list
							// so they run after all other rules.
							if (parts[1].endsWith("_")) {
								ruleTimers.add(parts[0]);
								ruleTimerVals.add(parts[1]);
								ruleTimerPatterns.add(Pattern.compile(
										buildRulePattern(parts[0]),
										Pattern.CASE_INSENSITIVE));
							} else {
								ruleKeys.add(parts[0]);
								ruleValues.add(parts[1]);
								rulePatterns.add(Pattern.compile(
										buildRulePattern(parts[0]),
										Pattern.CASE_INSENSITIVE));
							}
						} else {
							String[] crop = str.split(",");
							for (int k = 0; k < crop.length; k++) {
								int num = Integer.parseInt(crop[k]);
								// Numbers above the count of insert rules are skipped; the others
								// are shifted to zero-based indexes below.
								if (num >= 0 && num <= insertRules.length) {
									// The variant without an inserted word goes to the day list,
									// which runs after the regular and inserted rules.
									if (num == 0) {
										String newRegex = (prefix + " " + suffix)
												.trim();
										if (parts[1].endsWith("_")) {
											ruleTimers.add(newRegex);
											ruleTimerVals.add(parts[1]);
											ruleTimerPatterns
													.add(Pattern
															.compile(
																	buildRulePattern(newRegex),
																	Pattern.CASE_INSENSITIVE));
										} else {
											ruleDays.add(newRegex);
											ruleDayVals.add(parts[1]);
											ruleDayPatterns
													.add(Pattern
															.compile(
																	buildRulePattern(newRegex),
																	Pattern.CASE_INSENSITIVE));
										}
									} else {
										num -= 1;
										// An empty insert rule adds nothing, so its number simply
										// drops out.
										if (insertRules[num].length() > 0) {
											String newRegex = (prefix + " "
													+ insertRules[num] + " "
													+ suffix).trim();
											if (parts[1].endsWith("_")) {
												ruleTimers.add(newRegex);
												ruleTimerVals.add(parts[1]);
												ruleTimerPatterns
														.add(Pattern
																.compile(
																		buildRulePattern(newRegex),
																		Pattern.CASE_INSENSITIVE));
											} else {
												ruleKeys.add(newRegex);
												ruleValues.add(parts[1]);
												rulePatterns
														.add(Pattern
																.compile(
																		buildRulePattern(newRegex),
																		Pattern.CASE_INSENSITIVE));
											}
										}
									}
								}
							}
						}
					} else {
						ruleKeys.add(parts[0]);
						ruleValues.add(parts[1]);
						rulePatterns.add(Pattern.compile(buildRulePattern(parts[0]),
								Pattern.CASE_INSENSITIVE));
					}
				}
				// Appending here fixes the order applyReplaceRules follows: plain and inserted
				// rules first, then the no-insert variants, then timer rules last.
				if (ruleDays.size() > 0 && ruleDays.size() == ruleDayVals.size()
						&& ruleDays.size() == ruleDayPatterns.size()) {
					ruleKeys.addAll(ruleDays);
					ruleValues.addAll(ruleDayVals);
					rulePatterns.addAll(ruleDayPatterns);
				}
				if (ruleTimers.size() > 0
						&& ruleTimers.size() == ruleTimerVals.size()
						&& ruleTimers.size() == ruleTimerPatterns.size()) {
					ruleKeys.addAll(ruleTimers);
					ruleValues.addAll(ruleTimerVals);
					rulePatterns.addAll(ruleTimerPatterns);
				}
			}
		}

		// Keywords are lowercased and trimmed so findTimeKeyword can match them against lowercased
		// text.
		timeKeywords = getResources().getStringArray(R.array.valueTimeSettings);
		if (timeKeywords != null || timeKeywords.length > 0) {
			for (int i = 0; i < timeKeywords.length; i++) {
				if (timeKeywords[i] != null)
					timeKeywords[i] = timeKeywords[i].toLowerCase().trim();
			}
		}

		okButton = findViewById(R.id.buttonOkEditShort);

		dateLayout = (LinearLayout) findViewById(R.id.dateLay);
		timeLayout = (LinearLayout) findViewById(R.id.timeLay);
		geoLayout = (LinearLayout) findViewById(R.id.geoLay);
		repeatLayout = (LinearLayout) findViewById(R.id.repeatLay);
		saveLayout = (LinearLayout) findViewById(R.id.saveLay);
		tagsLayout = (TagsLayout) findViewById(R.id.tagsRealMic);
		soundTypeLayout = (LinearLayout) findViewById(R.id.soundTypeLay);

		infoText = (TextView) findViewById(R.id.infoText);
		geoText = (TextView) findViewById(R.id.geoText);
		repeatText = (TextView) findViewById(R.id.repeatText);
		infoTab = (TextView) findViewById(R.id.infoTab);
		beforeText = (TextView) findViewById(R.id.before_text);

		dateText = (TextView) findViewById(R.id.dateText);
		timeText = (TextView) findViewById(R.id.timeText);
		parentLayout = (LinearLayout) findViewById(R.id.parentLay);
		progressBar = (ProgressBar) findViewById(R.id.progressBarHUI2);
		editText = (EditText) findViewById(R.id.editTextHUI2);

		soundBoxes[0] = (CheckBox) findViewById(R.id.radioRing);
		soundBoxes[1] = (CheckBox) findViewById(R.id.radioNotify);
		soundBoxes[2] = (CheckBox) findViewById(R.id.radioNosound);
		// The tag is each box's index, read back by soundChangeListener to set soundType.
		soundBoxes[0].setTag(0);
		soundBoxes[1].setTag(1);
		soundBoxes[2].setTag(2);

		tagsLayout.setVisibility(View.GONE);

		SharedPreferences prefs = getSharedPreferences("sound_helper",
				MODE_PRIVATE);
		soundType = prefs.getInt("voice_last_sound_type", 0);
		// A stored value outside 0..2 falls back to 1.
		if (soundType > 2 || soundType < 0)
			soundType = 1;
		for (int i = 0; i < soundBoxes.length; i++) {
			soundBoxes[i].setChecked(i == soundType);
		}

		// Listeners are attached only after the initial setChecked calls, so restoring the saved
		// choice doesn't fire them.
		soundBoxes[0].setOnCheckedChangeListener(soundChangeListener);
		soundBoxes[1].setOnCheckedChangeListener(soundChangeListener);
		soundBoxes[2].setOnCheckedChangeListener(soundChangeListener);

		loadLocalizedWords();

		// handleIntent may start listening, parse a watch reply or save immediately, so it needs
		// every view bound above.
		handleIntent(intent);

		EventDatabase.ensureOpen();
		TimeSettings.resetState();
	}

	/**
	 * Returns the first keyword index whose text appears anywhere in the lowercased input,
	 * skipping indexes 0 and 3 and empty entries; -1 when nothing matches or there are no
	 * keywords. Indexes are tested in ascending order, so an earlier keyword that is contained in
	 * a later one wins.
	 */
	private static int findTimeKeyword(String sub) {
		if (sub == null)
			return -1;
		if (timeKeywords == null)
			return -1;
		if (timeKeywords.length == 0)
			return -1;
		String lower = sub.toLowerCase();
		for (int i = 0; i < timeKeywords.length; i++) {
			if (i == 0 || i == 3)
				continue;
			if (timeKeywords[i] == null || timeKeywords[i].length() == 0)
				continue;
			if (lower.lastIndexOf(timeKeywords[i]) >= 0)
				return i;
		}
		return -1;
	}

	/**
	 * Dispatches on the intent action. No intent, no action or an unknown action starts listening;
	 * "onPhone" and the two small-widget actions save a result already on screen or else start
	 * listening; "onWatch" parses the reply from a watch; "onSave" saves at once. The branches
	 * that show or save something cancel any recognition still running first.
	 */
	private void handleIntent(Intent intent) {
		Bundle reply = null;

		finishOnDestroy = true;

		if (intent == null) {
			fromWatch = false;
			voiceTextStart(null);
			return;
		}
		String action = intent.getAction();
		SharedPreferences prefs = getSharedPreferences("wearable",
				MODE_PRIVATE);

		if (action == null) {
			fromWatch = false;
			voiceTextStart(null);
			return;
		} else if (action.equalsIgnoreCase("onPhone")) {
			fromWatch = true;
			if (hasPendingResult) {
				VoiceRecognizer.cancel();
				setProgressVisible(false);
				onSaveVoice(null);
				Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();
			} else {
				VoiceRecognizer.cancel();
				setProgressVisible(false);
				voiceTextStart(null);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("watchFirst", false);
				ed.commit();
			}
			return;
		} else if (action.equalsIgnoreCase("onSmallWidget")
				|| action.equalsIgnoreCase("onSmallWidgetFast")) {
			// Only the Fast variant turns autoSave on; the plain variant turns it off.
			autoSave = action.equalsIgnoreCase("onSmallWidgetFast");
			if (hasPendingResult) {
				VoiceRecognizer.cancel();
				setProgressVisible(false);
				Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();

				onSaveVoice(null);
			} else {
				VoiceRecognizer.cancel();
				setProgressVisible(false);
				voiceTextStart(null);
			}
			return;
		} else if (action.equalsIgnoreCase("onWatch")) {
			VoiceRecognizer.cancel();
			setProgressVisible(false);
			fromWatch = true;
			// From API 20 RemoteInput reads the reply; on 16 to 19 the same results bundle is
			// taken out of the intent's ClipData by hand, and below 16 nothing is read.
			if (Build.VERSION.SDK_INT >= 20) {
				reply = RemoteInput.getResultsFromIntent(intent);
			} else if (Build.VERSION.SDK_INT >= 16) {
				Intent input = null;
				ClipData clip = intent.getClipData();
				if (clip != null) {
					ClipDescription description = clip.getDescription();
					if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT)) {
						if (description.getLabel().equals(
								"android.remoteinput.results")) {
							input = clip.getItemAt(0).getIntent();
						}
					}
				}
				if (input != null) {
					reply = (Bundle) input.getExtras().getParcelable(
							"android.remoteinput.resultsData");
				}
			} else {
				Log.w("RemoteInput",
						"RemoteInput is only supported from API Level 16");
			}

			if (reply != null) {
				String txt = reply.getCharSequence("extra_voice_reply")
						.toString();
				// A non-empty reply goes through the normal voice path as a single recognition
				// variant, after resetViews clears the previous preview and the parse statics.
				if (txt != null && txt.length() > 0) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(txt);
					resetViews();
					onVoiceResult(list);
				}
			}
			// watchFirst is set after every watch reply, whether or not it held text.
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("watchFirst", true);
			ed.commit();
			return;
		} else if (action.equalsIgnoreCase("onSave")) {
			fromWatch = true;
			VoiceRecognizer.cancel();
			setProgressVisible(false);

			onSaveVoice(null);
			return;
		} else {
			fromWatch = false;
			voiceTextStart(null);
			return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Releases the recognizer first. When finishOnDestroy is set, wear mode is toggled only for
	 * watch sessions, and outside wear mode the wear notification is replaced with an empty one.
	 */
	@Override
	public void onDestroy() {
		VoiceRecognizer.release();
		if (fromWatch) {
			Receiver.cancelNotification(this, -111);
		}

		if (finishOnDestroy) {
			if (Receiver.wearMode) {
				if (fromWatch)
					SettingsActivity.toggleWearable();
			} else {
				Receiver.showWearNotification(this, null, null, false);
			}
		}
		super.onDestroy();
		instance = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Focus moves to the parent layout so the EditText gives it up; the soft keyboard is then
	 * hidden through the parent's window token.
	 */
	private void hideKeyboard() {
		parentLayout.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
		parentLayout.requestFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Left-pads a one-character string with "0", so "5" becomes "05"; longer strings pass through
	 * unchanged.
	 */
	private static String padTwo(String num) {
		if (num.length() < 2)
			num = "0" + num;
		return num;
	}

	/**
	 * Builds the lowercased stems that parseReminder matches. DateFormatSymbols gives weekday
	 * names indexed by Calendar.DAY_OF_WEEK, with entry 0 empty, and month names indexed by
	 * Calendar.MONTH. Dropping the last letter lets inflected forms match: "monday" becomes
	 * "monda", which still matches "mondays".
	 */
	private void loadLocalizedWords() {
		Locale local = LocaleUtils.currentLocale();
		if (local == null)
			local = Locale.ENGLISH;
		DateFormatSymbols myDateSymbols = new DateFormatSymbols(local);
		weekdayNames = myDateSymbols.getWeekdays();
		// Unstemmed names kept for display in formatDateLine.
		weekdayNamesFull = myDateSymbols.getWeekdays();

		for (int i = 0; i < weekdayNames.length; i++) {
			if (weekdayNames[i] == null)
				weekdayNames[i] = "";
			weekdayNames[i] = weekdayNames[i].toLowerCase().trim();
			if (weekdayNames[i].length() > 2) {
				weekdayNames[i] = weekdayNames[i].substring(0,
						weekdayNames[i].length() - 1);
			}
		}
		monthNames = myDateSymbols.getMonths();
		for (int i = 0; i < monthNames.length; i++) {
			if (monthNames[i] == null)
				monthNames[i] = "";
			monthNames[i] = monthNames[i].toLowerCase().trim();
			if (monthNames[i].length() > 2) {
				monthNames[i] = monthNames[i].substring(0,
						monthNames[i].length() - 1);
			} else {
				monthNames[i] = "" + monthNames[i];
			}
		}

		Resources resources = getResources();
		// Indexes 0 and 1 hold past-day words; parseReminder scans only indexes 2 to 5 and treats
		// 5 like 4.
		dayWords[0] = resources.getString(R.string.voice_beforeyesterday).trim()
				.toLowerCase();
		dayWords[1] = resources.getString(R.string.voice_yesterday).trim()
				.toLowerCase();
		dayWords[2] = resources.getString(R.string.voice_today).trim()
				.toLowerCase();
		dayWords[3] = resources.getString(R.string.voice_tomorrow).trim()
				.toLowerCase();
		dayWords[4] = resources.getString(R.string.voice_aftertomorrow).trim()
				.toLowerCase();
		dayWords[5] = resources.getString(R.string.voice_aftertomorrow_back)
				.trim().toLowerCase();

		secondsWord = resources.getString(R.string.my_sec2);
		minutesWord = resources.getString(R.string.my_min2);
		hoursWord = resources.getString(R.string.my_hour2);
		// Falls back to the plain hour word when the interval form is empty.
		hourIntervalWord = resources.getString(R.string.my_hour_interval);
		if (hourIntervalWord.length() == 0)
			hourIntervalWord = hoursWord;
		afterText = resources.getString(R.string.my_after);

		beforeWords[0] = resources.getString(R.string.remind_before1)
				.toLowerCase().trim();
		beforeWords[1] = resources.getString(R.string.remind_before2)
				.toLowerCase().trim();
		beforeWords[2] = resources.getString(R.string.remind_before3)
				.toLowerCase().trim();
		beforeWords[3] = resources.getString(R.string.remind_before4)
				.toLowerCase().trim();

		// 0-2: "after" words, 3-5: day words, 6-8: hour, minute, second words
		afterWords[0] = resources.getString(R.string.my_after);
		afterWords[1] = resources.getString(R.string.my_after2);
		afterWords[2] = resources.getString(R.string.my_after3);
		afterWords[3] = resources.getString(R.string.my_day);
		afterWords[4] = resources.getString(R.string.my_day2);
		afterWords[5] = resources.getString(R.string.my_day3);
		// The spinner array is read in reverse: its entries 2, 1 and 0 fill the hour, minute and
		// second slots. A shorter array leaves those slots null, and they become empty strings
		// below.
		String[] afters = resources.getStringArray(R.array.spinnerSortTimerValues);
		try {
			afterWords[6] = afters[2];
			afterWords[7] = afters[1];
			afterWords[8] = afters[0];
		} catch (Exception ex) {
		}

		for (int i = 0; i < afterWords.length; i++) {
			if (afterWords[i] == null)
				afterWords[i] = "";
			afterWords[i] = afterWords[i].toLowerCase().trim();
		}
		// Unit words longer than three letters lose their last letter so singular and plural both
		// match, for example "minutes" becomes "minute"; shorter ones get a trailing space, so
		// "day" becomes "day " and can't match inside a longer word.
		for (int i = 3; i < afterWords.length; i++) {
			if (afterWords[i] == null)
				afterWords[i] = "";
			else if (afterWords[i].length() > 3) {
				afterWords[i] = afterWords[i].substring(0,
						afterWords[i].length() - 1).trim().toLowerCase();
			} else {
				if (afterWords[i].length() > 0) {
					afterWords[i] = afterWords[i] + " ";
				}
			}
		}
		// Short "after" words get the same trailing space, so a word such as "in" only matches on
		// its own.
		for (int i = 0; i < 3; i++) {
			if (afterWords[i].length() <= 3 && afterWords[i].length() > 0) {
				afterWords[i] = afterWords[i] + " ";
			}
		}
	}

	/**
	 * Clears the preview and the parse results before a new recognition. The static labels are
	 * loaded only the first time, and every result layout is hidden while the hint text is shown.
	 */
	private void resetViews() {
		MainActivity.markInteraction();
		hasPendingResult = false;

		if (this != null) {
			Resources r = getResources();
			if (r != null) {
				if (todayWord == null)
					todayWord = r.getString(R.string.voice_today);
				if (tomorrowWord == null)
					tomorrowWord = r.getString(R.string.voice_tomorrow);
				if (afterTomorrowWord == null)
					afterTomorrowWord = r.getString(R.string.voice_aftertomorrow);
				if (byTimeLabel == null)
					byTimeLabel = r.getString(R.string.by_time);
				if (byDayDateLabel == null) {
					dateLabel = r.getString(R.string.todo_date);
					byDayDateLabel = r.getString(R.string.by_day) + " > "
							+ dateLabel;
				}
				if (byDayEverLabel == null) {
					everLabel = r.getString(R.string.todo_ever);
					byDayEverLabel = r.getString(R.string.by_day) + " > "
							+ everLabel;
				}
				if (placeLabel == null)
					placeLabel = r.getString(R.string.by_place);
				if (noteWord == null) {
					noteWord = r.getString(R.string.note_voice).toLowerCase();
				}
			}
		}
		MapEditor.resetState();

		PictureActivity.clearSelection();

		saveLayout.setVisibility(View.GONE);
		timeLayout.setVisibility(View.GONE);
		dateLayout.setVisibility(View.GONE);

		geoLayout.setVisibility(View.GONE);

		repeatLayout.setVisibility(View.GONE);

		tagsLayout.setVisibility(View.GONE);

		infoTab.setVisibility(View.GONE);
		beforeText.setVisibility(View.GONE);
		infoText.setVisibility(View.VISIBLE);

		soundTypeLayout.setVisibility(View.GONE);

		// These statics carry results out of parseReminder, so values left from the last phrase
		// would otherwise leak into the next preview.
		remindTime = 0;
		placeIndex = -1;
		timeSetFlag = 0;
		hasSeconds = 0;
		parsedHour = -1;
		parsedMinute = 0;
	}

	/**
	 * Acts only when the recognizer reported that a recognition app must be installed; any failure
	 * to open the store page is ignored.
	 */
	public void startRecognitionMarket(View v) {
		if (VoiceRecognizer.needsInstall) {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri
						.parse("market://details?id=com.google.android.googlequicksearchbox"));
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(marketIntent);
				return;
			} catch (Exception ex) {
				return;
			}
		}
	}

	/**
	 * A non-null view means the user tapped the button, which cancels a pending widget auto-save.
	 * Without the record permission, the request is made and the method returns; listening starts
	 * only on a later call.
	 */
	public void voiceTextStart(View v) {
		if (v != null)
			autoSave = false;
		VoiceRecognizer.needsInstall = false;

		resetViews();

		hideKeyboard();
		// 0 is PackageManager.PERMISSION_GRANTED.
		if (ContextCompat.checkSelfPermission(this,
				"android.permission.RECORD_AUDIO") != 0) {
			ActivityCompat.requestPermissions(this,
					new String[] { "android.permission.RECORD_AUDIO" }, 0);
			return;
		}
		// A new callback object is made for each session and handed to VoiceRecognizer.
		voiceCallback = new VoiceCallbacks();
		VoiceRecognizer.start(this, voiceCallback);
	}

	/**
	 * Wraps a rule key so it matches only as whole words bounded by whitespace or the ends of the
	 * text; the key itself is used as a regular expression. For "at noon" the pattern matches in
	 * "call at noon today" but not in "flat noon".
	 */
	private static String buildRulePattern(String regex) {
		return "(?i)(^|\\s)" + regex + "(\\s|$)";
	}

	/**
	 * Applies each rule in list order to the running text, surrounding every replacement with
	 * spaces. Once past the middle of the list, the fourth rule that changes the text's length
	 * ends the run early and its result is returned. Any exception returns the text as it stood
	 * before the failing rule.
	 */
	private static String applyReplaceRules(String str) {
		int half;
		int changes;
		try {
			if (ruleKeys == null || ruleValues == null || rulePatterns == null) {
				return str;
			}
			if (ruleKeys.size() != ruleValues.size()) {
				return str;
			}
			if (ruleKeys.size() <= 0)
				return str;
			half = ruleKeys.size() / 2;
			changes = 0;
		} catch (Exception ex) {
			return str;
		}
		for (int i = 0;; i++) {
			String str1;
			try {
				if (i >= ruleKeys.size())
					return str;
				String key = ruleKeys.get(i);
				String val = ruleValues.get(i);
				Pattern pattern = rulePatterns.get(i);
				if (key == null || val == null || pattern == null)
					continue;
				if (key.length() <= 0 || val.length() <= 0)
					continue;
				if (val.endsWith("_")) {
					// "_" in the value is replaced by the two digits following the group start
					Matcher matcher = pattern.matcher(str);
					String part = "";
					if (matcher.find()) {
						int start = matcher.start();
						int group = key.indexOf("(");
						if (start >= 0 && group >= 0) {
							// The digits start one past the key's "(" offset from the match start,
							// the extra one skipping the whitespace the leading group consumes. If
							// a match starts at 4 and the key's "(" is at 0, characters 5 to 7 are
							// read and "30 " gives "30"; anything other than exactly two digits
							// becomes "00".
							int from = group + start + 1;
							int to = Math.min(from + 3, str.length());
							if (to > from) {
								part = LocaleUtils.digitsOnly(str.substring(from, to));
								if (part.length() != 2)
									part = "00";
							}
						}
					}
					str1 = matcher.replaceAll(" " + val.replace("_", part) + " ");
				} else {
					str1 = pattern.matcher(str).replaceAll(" " + val + " ");
				}
			} catch (Exception ex) {
				return str;
			}
			// Double spaces left by the padded replacement are collapsed only when the length
			// changed.
			if (str.length() != str1.length()) {
				str1 = str1.replace("  ", " ");
			}
			// With 20 rules, half is 10, so only length-changing rules from index 11 on are
			// counted.
			if (i > half && str.length() != str1.length() && ++changes > 3) {
				return str1;
			}
			str = str1;
		}
	}

	/**
	 * Runs on every recognition result. Timer phrases are handed to ShortTimer and end the
	 * activity; otherwise the best variant is parsed into pendingReminder and shown for
	 * confirmation, or the form is reset when nothing usable remains.
	 */
	public final void onVoiceResult(ArrayList<String> sListInt) {
		if (sListInt == null || sListInt.size() == 0) {
			return;
		}
		// Variants are trimmed, double spaces collapsed and nulls dropped; a list with only nulls
		// ends here.
		ArrayList<String> sList = new ArrayList<String>();
		for (int i = 0; i < sListInt.size(); i++) {
			if (sListInt.get(i) != null)
				sList.add(sListInt.get(i).replace("  ", " ").trim());
		}
		if (sList.size() == 0)
			return;

		// When ShortTimer takes the phrase, no reminder is built: the activity finishes and the
		// serviceback broadcast goes out.
		if (ShortTimer.findAnyTimer(this, sList)) {
			finish();
			Log.d("finishing", "place6");
			sendBroadcast(new Intent("ru.talrolor.schedule.serviceback"));
			return;
		}

		setProgressVisible(false);

		editText.setText("");

		// Defaults that the branches below overwrite according to what the phrase contained.
		pendingReminder = new Event();
		pendingReminder.kind = 1;
		pendingReminder.repeatMode = 0;
		pendingReminder.soundType = 1;

		remindTime = 0;
		TimeZone timeZone = TimeZone.getDefault();
		Context current = MicrophoneActivity.instance;
		Context context = current == null ? getApplicationContext() : current;
		// getRawOffset gives the zone's standard offset, without daylight saving.
		pendingReminder.utcOffset = timeZone.getRawOffset();

		// The place search sees all variants; place names are then removed so they don't end up in
		// the reminder text.
		placeIndex = MapEditor.findPlaceIndex(sList, context);

		sList = MapEditor.stripPlaceNames(sList, placeIndex);
		String str = sList.get(0);

		// A first variant that begins with the note word and a space skips time parsing and
		// becomes an undated note.
		boolean noteFlag = noteWord != null
				&& str.toLowerCase().startsWith(noteWord + " ");

		String oldExpr = "";
		String candidate;
		String lastNormal;
		long oldTime;
		int oldH;
		int oldM;
		String found;
		String normal;
		if (!noteFlag) {
			// try up to four recognition variants and keep the best parsed time
			int max = sList.size();
			// Each parseReminder call overwrites the static results, so the best one seen is kept
			// in the old locals. Variants without a time only update lastNormal. The first variant
			// with a clock time is remembered with its number; a later variant within two
			// positions whose number is 1 to 3 higher replaces it and ends the search, and a
			// relative result ends it at once. For "call at 5" followed by "call at 7", the second
			// wins because 7 − 5 = 2.
			if (max > 4)
				max = 4;
			candidate = str;
			String savedNormal = candidate;
			String savedCandidate = candidate;
			lastNormal = candidate;
			oldTime = -1;
			oldExpr = "";
			int first = -1;
			oldH = -1;
			int firstNumber = -1;
			oldM = -1;
			int i = 0;
			while (true) {
				if (i < max) {
					// Replace rules run before parsing so spoken variants reach parseReminder in a
					// common form.
					candidate = applyReplaceRules(sList.get(i));
					if (candidate.length() == 0) {
						i++;
						continue;
					}
					candidate = candidate.trim();
					if (candidate.length() == 0) {
						i++;
						continue;
					}
					normal = parseReminder(candidate);
					if (normal == null) {
						normal = candidate;
					}
					// No time: this variant's text is still kept to show if no later variant
					// parses.
					if (remindTime <= 0) {
						lastNormal = normal;
						i++;
						continue;
					}
					if (parsedHour >= 0) {
						if (first < 0 || i - first <= 2) {
							if (oldH >= 0) {
								int another = LocaleUtils.numberIn(candidate);
								if (another > firstNumber
										&& another - firstNumber <= 3) {
									oldTime = remindTime;
									oldH = parsedHour;
									oldM = parsedMinute;
									oldExpr = timeExpr;
									found = candidate;
									lastNormal = normal;
									break;
								}
								lastNormal = normal;
							} else {
								oldTime = remindTime;
								oldH = parsedHour;
								oldM = parsedMinute;
								oldExpr = timeExpr;
								firstNumber = LocaleUtils.numberIn(candidate);
								if (relativeFlag) {
									found = candidate;
									lastNormal = normal;
									break;
								}
								savedCandidate = candidate;
								savedNormal = normal;
								lastNormal = normal;
								first = i;
							}
							i++;
							continue;
						}
						found = candidate;
						lastNormal = normal;
					} else {
						// A date-only variant is remembered only if nothing was remembered before;
						// the next timed or dated variant after that ends the search with the
						// saved one.
						if (first < 0) {
							oldTime = remindTime;
							oldH = parsedHour;
							oldM = parsedMinute;
							oldExpr = dayExpr;
							savedCandidate = candidate;
							savedNormal = normal;
							lastNormal = normal;
							first = i;
							i++;
							continue;
						}
						found = candidate;
						lastNormal = normal;
					}
				} else {
					found = candidate;
				}
				// Falling out of the loop restores the first remembered variant; the breaks above
				// skip this step so their own variant stays.
				normal = savedNormal;
				candidate = savedCandidate;
				break;
			}
		} else {
			found = str;
			candidate = found;
			normal = candidate;
			lastNormal = normal;
			oldTime = -1;
			oldH = -1;
			oldM = -1;
		}
		// The remembered time wins; without one, the text of the last parsed variant is shown and
		// remindTime stays as the last call left it.
		if (oldTime > 0) {
			remindTime = oldTime;
			parsedHour = oldH;
			parsedMinute = oldM;
			timeExpr = oldExpr;
			found = candidate;
		} else {
			normal = lastNormal;
		}
		// These flags are copied as the last parseReminder call left them.
		pendingReminder.timerFlag = timeSetFlag;
		pendingReminder.secondsFlag = hasSeconds;

		if (found != null && found.length() != 0) {
			String location = "";
			hasPendingResult = true;
			infoText.setVisibility(View.GONE);

			// A widget launch with no time and no place becomes a date entry for today at 00:05.
			if (fromWidget && !noteFlag && remindTime == 0 && placeIndex == -1) {
				Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR_OF_DAY, 0);
				now.set(Calendar.MINUTE, 5);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);
				remindTime = now.getTimeInMillis();
			}

			String lblText;
			// No date: either a place reminder or an undated note.
			if (remindTime == 0) {
				dateLayout.setVisibility(View.GONE);
				repeatLayout.setVisibility(View.GONE);
				timeLayout.setVisibility(View.GONE);
				saveLayout.setVisibility(View.VISIBLE);
				infoTab.setVisibility(View.VISIBLE);
				soundTypeLayout.setVisibility(View.GONE);

				if (placeIndex >= 0) {
					String place = null;
					try {
						place = MapEditor.geoEntries.get(placeIndex).address;
					} catch (Exception e) {
					}
					if (place == null)
						return;

					EventDatabase.ensureOpen();
					ArrayList<Event> events = EventDatabase.reminderDb
							.findReminders(13, 0, place, 0L);
					// If the lookup returns any event, the first one becomes the pending reminder
					// and keeps its id; one with a positive id also gets reminderType -1 below.
					if (events != null && events.size() > 0)
						pendingReminder = events.get(0);
					infoTab.setText(placeLabel);
					lblText = placeLabel;
					pendingReminder.type = 1;
					pendingReminder.repeatIndex = 0;
					pendingReminder.text = place;
					// One millisecond in the past, so the start time is already reached when the
					// event is saved.
					pendingReminder.timeMillis = System.currentTimeMillis() - 1;
					if (pendingReminder.id > 0) {
						pendingReminder.reminderType = -1;
					}
					pendingReminder.remindAt = 0;
					pendingReminder.soundType = soundType;
					soundTypeLayout.setVisibility(View.VISIBLE);

					geoLayout.setVisibility(View.VISIBLE);
					try {
						geoText.setText(place);
					} catch (Exception ex) {
					}

					location = "\n" + place;
				} else {
					infoTab.setText(byDayEverLabel);
					lblText = everLabel;
					pendingReminder.type = 2;
					pendingReminder.repeatIndex = 0;
					// far-future date for notes without a date
					pendingReminder.timeMillis = 7952342400000L;
					pendingReminder.reminderType = 50;
					pendingReminder.remindAt = System.currentTimeMillis();
					// Undated notes are silent and take the current moment as remindAt.
					pendingReminder.soundType = 2;

					// The note word and its space are stripped from the front, so only the note
					// itself remains.
					if (noteFlag && str.toLowerCase().indexOf(noteWord + " ") == 0) {
						str = str.substring(noteWord.length() + 1).trim();
					}

					dateLayout.setVisibility(View.GONE);
					timeLayout.setVisibility(View.GONE);
					geoLayout.setVisibility(View.GONE);
					repeatLayout.setVisibility(View.GONE);
					infoText.setVisibility(View.GONE);
					soundTypeLayout.setVisibility(View.GONE);
					tagsLayout.setVisibility(View.VISIBLE);
					EventDatabase.ensureOpen();
					TimeSettings.allTags = EventDatabase.reminderDb.loadAllTags();
					// Tag names spoken in the note are removed from the text and marked as
					// selected in TimeSettings.
					str = extractTimeSettings(str);
					TimeSettings.showTags(tagsLayout,
							TimeSettings.selectedTagIds, null);
				}
			} else {
				long millis = remindTime;

				// Midnight plus 30 seconds anchors the today, tomorrow and after-tomorrow windows.
				// A reminder at 10:00 tomorrow lies between anchor + 1 day and anchor + 2 days and
				// gets the tomorrow word as prefix; anything past anchor + 3 days, or before
				// today, gets no prefix.
				Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR_OF_DAY, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 30);
				now.set(Calendar.MILLISECOND, 0);
				long time = now.getTimeInMillis();

				String timer;
				if (millis >= time - 86400000L) {
					if (millis > time && millis < time + 86400000L) {
						timer = todayWord + ", ";
					} else if (millis > time + 86400000L
							&& millis < time + 172800000L) {
						timer = tomorrowWord + ", ";
					} else if (millis > time + 172800000L
							&& millis < time + 259200000L) {
						timer = afterTomorrowWord + ", ";
					} else {
						timer = null;
					}
				} else {
					timer = null;
				}

				String date = formatDateLine(remindTime);
				if (timer != null) {
					date = timer + date;
				}
				dateText.setText(date);

				// formatDateLine returns weekday and date on two lines; for the summary, the line
				// carrying the day-word prefix is kept, otherwise the long date.
				if (date.contains("\n")) {
					try {
						String[] parts = date.split("\\n", 2);
						date = parts[0].contains(", ") ? parts[0] : parts[1];
					} catch (Exception ex) {
					}
				}

				location = "\n" + date;

				// Date only: a type 2 entry on that day with no alarm and no sound.
				if (parsedHour == -1) {
					pendingReminder.type = 2;
					pendingReminder.timeMillis = remindTime;
					pendingReminder.remindAt = 0;
					pendingReminder.soundType = 2;

					dateLayout.setVisibility(View.VISIBLE);
					timeLayout.setVisibility(View.GONE);
					saveLayout.setVisibility(View.VISIBLE);
					infoTab.setVisibility(View.VISIBLE);
					soundTypeLayout.setVisibility(View.GONE);
					infoTab.setText(byDayDateLabel);
					if (timeExpr != null && timeExpr.length() > 0) {
						beforeText.setVisibility(View.VISIBLE);
						beforeText.setText(timeExpr);
					}
					lblText = dateLabel;
				} else {
					// Timed: type 0 with the alarm at remindTime and the chosen sound.
					pendingReminder.type = 0;
					pendingReminder.timeMillis = System.currentTimeMillis() - 1;
					pendingReminder.reminderType = -1;
					pendingReminder.remindAt = remindTime;
					pendingReminder.soundType = soundType;

					long target = remindTime;
					long diff = target - System.currentTimeMillis();

					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(target);

					String hm;
					if (is24Hour) {
						hm = padZero("" + cal.get(Calendar.HOUR_OF_DAY)) + ":"
								+ padZero("" + cal.get(Calendar.MINUTE));
					} else {
						// In 12-hour mode Calendar.HOUR 0 is shown as 12, so 00:15 becomes "12:15"
						// followed by amPmLabels[0].
						hm = (cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
								+ padZero("" + cal.get(Calendar.MINUTE))
								+ amPmLabels[cal.get(Calendar.AM_PM)];
					}

					// within ten hours, also show how long until the reminder
					if (diff < 36000000L) {
						StringBuilder builder = new StringBuilder().append(hm)
								.append("\n");
						// Seconds are rounded away once there are at least 5 minutes or any hours:
						// 3725 s splits into 1 h, 2 min, 5 s, then becomes 3725 − 5 + 60 = 3780 s,
						// giving 1 h 03 min. Shorter waits add one second instead: 130 s becomes
						// 131 s, shown as 2 min 11 s. A remainder of exactly 60 s stays as
						// seconds.
						long totalSecs = diff / 1000L;
						long secs;
						long hs;
						if (totalSecs >= 3600L) {
							hs = totalSecs / 3600L;
							secs = totalSecs - hs * 3600L;
						} else {
							hs = 0L;
							secs = totalSecs;
						}
						long mins;
						if (secs > 60L) {
							mins = secs / 60L;
							secs -= mins * 60L;
						} else {
							mins = 0L;
						}
						if (secs > 0L && (mins >= 5L || hs > 0L)) {
							secs = totalSecs - secs + 60L;
							if (secs >= 3600L) {
								hs = secs / 3600L;
								secs -= 3600L * hs;
							} else {
								hs = 0L;
							}
							if (secs <= 60L) {
								mins = 0L;
							} else {
								mins = secs / 60L;
								secs -= 60L * mins;
							}
						} else if (secs > 0L) {
							secs = totalSecs + 1L;
							if (secs >= 3600L) {
								hs = secs / 3600L;
								secs -= 3600L * hs;
							} else {
								hs = 0L;
							}
							if (secs <= 60L) {
								mins = 0L;
							} else {
								mins = secs / 60L;
								secs -= 60L * mins;
							}
						}
						String append;
						// Hours are followed by zero-padded minutes; seconds appear only under ten
						// minutes and are zero-padded too.
						if (hs > 0L) {
							append = hs + " " + hourIntervalWord + " ";
							if (mins > 0L) {
								append = append + padTwo(String.valueOf(mins))
										+ " " + minutesWord + " ";
							}
						} else if (mins > 0L) {
							append = mins + " " + minutesWord + " ";
							if (mins < 10L && secs > 0L)
								append = append + padTwo(String.valueOf(secs))
										+ " " + secondsWord;
						} else {
							append = secs + " " + secondsWord;
						}
						hm = builder.append(afterText + " " + append.trim())
								.toString();
					}

					timeText.setText(hm);

					location = location + "\n" + hm;

					dateLayout.setVisibility(View.VISIBLE);
					timeLayout.setVisibility(View.VISIBLE);
					saveLayout.setVisibility(View.VISIBLE);
					infoTab.setVisibility(View.VISIBLE);
					soundTypeLayout.setVisibility(View.VISIBLE);
					infoTab.setText(byTimeLabel);
					if (timeExpr != null && timeExpr.length() > 0) {
						beforeText.setVisibility(View.VISIBLE);
						beforeText.setText(timeExpr);
					}
					lblText = byTimeLabel;
				}
				// A place found alongside a time is shown as well and added to the summary.
				if (placeIndex >= 0) {
					geoLayout.setVisibility(View.VISIBLE);

					String place = "";
					try {
						place = MapEditor.geoEntries.get(placeIndex).address;
						geoText.setText(place);
					} catch (Exception e) {
					}

					location = location + "\n" + place;
				}

				// A repeat keyword sets repeatIndex and its last occurrence is cut from the text,
				// so with a keyword such as "every day", "water plants every day" shows "water
				// plants" and the keyword appears in the repeat row.
				int idx = findTimeKeyword(normal);
				if (idx > 0) {
					pendingReminder.repeatIndex = idx;
					if (idx >= 0 && idx < timeKeywords.length) {
						int pos = normal.toLowerCase().lastIndexOf(timeKeywords[idx]);
						if (pos >= 0) {
							normal = normal.substring(0, pos) + " "
									+ normal.substring(pos + timeKeywords[idx].length());
						}
					}
					repeatLayout.setVisibility(View.VISIBLE);
					repeatText.setText(timeKeywords[idx]);
				}
				str = normal;
			}

			Calendar now = Calendar.getInstance();
			// Timed reminders take their date parts from remindAt, all other types from
			// timeMillis.
			if (pendingReminder.type == 0) {
				now.setTimeInMillis(pendingReminder.remindAt);
			} else {
				now.setTimeInMillis(pendingReminder.timeMillis);
			}
			pendingReminder.dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
			pendingReminder.monthOfYear = now.get(Calendar.MONTH);
			pendingReminder.hourOfDay = now.get(Calendar.HOUR_OF_DAY);
			pendingReminder.minuteOfHour = now.get(Calendar.MINUTE);

			// The text is normalized and cleaned before the trailing time words below are
			// stripped.
			String mainResult = LocaleUtils.cleanText(LocaleUtils.normalize(str, " "));

			// drop trailing prepositions left over from the time expression
			if (mainResult.endsWith(" \u0432"))
				mainResult = mainResult.substring(0, mainResult.length() - 2);
			if (mainResult.endsWith(" in"))
				mainResult = mainResult.substring(0, mainResult.length() - 3);
			if (mainResult.endsWith(" Uhr"))
				mainResult = mainResult.substring(0, mainResult.length() - 4);
			if (mainResult.endsWith(" uhr"))
				mainResult = mainResult.substring(0, mainResult.length() - 4);
			if (mainResult.endsWith(" um"))
				mainResult = mainResult.substring(0, mainResult.length() - 3);
			if (mainResult.endsWith(" ist"))
				mainResult = mainResult.substring(0, mainResult.length() - 4);

			// Place reminders keep the address as their text; the spoken words are put into the
			// note on save.
			if (pendingReminder.type != 1)
				pendingReminder.text = mainResult;

			try {
				editText.setText(LocaleUtils.capitalize(mainResult));
				// Text longer than nine characters gets up to three lines.
				if (mainResult.length() > 9) {
					editText.setSingleLine(false);
					editText.setMinLines(1);
					editText.setMaxLines(3);
				} else {
					editText.setSingleLine(true);
				}
			} catch (Exception ex) {
			}

			// Body of the wear notification: the reminder text followed by the date, time and
			// place lines.
			String summary = (mainResult + "\n" + location).trim();

			if (fromWatch) {
				Receiver.showWearNotification(getApplicationContext(), lblText,
						summary, true);
			}

			// Only when the preview can be saved. The flag is checked again after 1.5 s, so
			// tapping the microphone in between, which clears autoSave, prevents the click.
			if (autoSave && saveLayout.getVisibility() == View.VISIBLE) {
				okButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (autoSave)
							okButton.performClick();
						autoSave = false;
						Toast.makeText(MyApplication.context,
								R.string.common_saved, Toast.LENGTH_SHORT).show();
					}
				}, 1500L);
			}
			return;
		}

		// Nothing usable was recognised: every result row is hidden, the hint returns and a watch
		// notification is cleared.
		dateLayout.setVisibility(View.GONE);
		timeLayout.setVisibility(View.GONE);
		saveLayout.setVisibility(View.GONE);
		geoLayout.setVisibility(View.GONE);
		repeatLayout.setVisibility(View.GONE);
		tagsLayout.setVisibility(View.GONE);

		placeIndex = -1;
		infoText.setVisibility(View.VISIBLE);
		soundTypeLayout.setVisibility(View.GONE);

		hasPendingResult = false;
		if (fromWatch) {
			Receiver.showWearNotification(getApplicationContext(), null,
					null, false);
		}
	}

	/**
	 * Finds tag names as whole words at the start, at the end or inside the text, collects their
	 * ids and removes them. With a tag "work", "buy milk work" adds that tag's id and leaves "buy
	 * milk " with a trailing space. Matching is case-sensitive, and the selection is replaced only
	 * when at least one tag matched.
	 */
	private static String extractTimeSettings(String str) {
		if (TimeSettings.allTags == null)
			return str;
		if (TimeSettings.allTags.size() == 0)
			return str;
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < TimeSettings.allTags.size(); i++) {
			TagStore.Tag tag = TimeSettings.allTags.get(i);
			if (str.startsWith(tag.name + " ") || str.endsWith(" " + tag.name)
					|| str.contains(" " + tag.name + " ")) {
				ids.add(tag.id);
				while (str.contains(" " + tag.name + " "))
					str = str.replace(" " + tag.name + " ", " ");
				if (str.startsWith(tag.name + " "))
					str = str.substring(tag.name.length());
				if (str.endsWith(" " + tag.name))
					str = str.substring(0, str.length() - tag.name.length());
			}
		}

		if (ids.size() > 0)
			TimeSettings.selectedTagIds = ids;
		return str;
	}

	/**
	 * Parses one variant and returns it with the recognised date and time words removed, or null
	 * when nothing usable or only a past time is found. Results go to fields rather than the
	 * return value: remindTime, parsedHour, parsedMinute, timeSetFlag, hasSeconds and
	 * relativeFlag, plus timeExpr, dayExpr and offsetMillis. Stages run in order: trailing
	 * "before" offset, month, weekday and day words, relative "after" expressions, clock time, and
	 * finally the combination into one time.
	 */
	private String parseReminder(String text) {
		parsedHour = -1;
		parsedMinute = 0;
		hasSeconds = 0;
		timeSetFlag = 0;
		remindTime = 0;
		relativeFlag = false;
		String origStr = text.trim();
		// Texts under five characters come back unchanged with remindTime 0.
		if (text.length() < 5)
			return text;
		String lower = text.toLowerCase().trim();
		timeSetFlagLocal = false;
		spansDay = false;
		offsetMillis = 0;
		timeSetFlagLocal = false;
		spansDay = false;
		dayCount = 0;
		String search = lower.toLowerCase();

		timeExpr = "";
		dayExpr = "";
		int beforeIdx = -1;
		int beforePos = -1;
		// The last "before" word beyond position 7 wins, so one near the start of the phrase is
		// never taken as an offset.
		for (int i = 0; i < beforeWords.length; i++) {
			if (beforeWords[i] != null && beforeWords[i].length() != 0) {
				int pos = search.lastIndexOf(beforeWords[i]);
				if (pos > 7 && pos > beforePos) {
					beforeIdx = i;
					beforePos = pos;
				}
			}
		}
		// "N days/hours/minutes before" shifts the reminder back by offsetMillis
		parseBefore: {
			// The part after the word must be 4 to 43 characters long to count as an offset.
			if (beforeIdx != -1
					&& beforeWords[beforeIdx].length() + beforePos + 3 < search.length()
					&& beforeWords[beforeIdx].length() + beforePos + 3 + 40 >= search.length()
					&& afterWords.length >= 9) {
				timeExpr = search.substring(beforeWords[beforeIdx].length() + beforePos,
						search.length()).trim();
				// Two spaces of padding on each side keep the substring offsets below from going
				// negative.
				String check = "  " + timeExpr + "  ";
				timeExpr = beforeWords[beforeIdx] + " " + timeExpr;
				int workdays;
				if (afterWords[3].length() > 0) {
					workdays = check.lastIndexOf(afterWords[3]);
				} else {
					workdays = -1;
				}
				int hdays;
				if (afterWords[4].length() > 0) {
					hdays = check.lastIndexOf(afterWords[4]);
				} else {
					hdays = -1;
				}
				int inDays;
				if (afterWords[5].length() > 0) {
					inDays = check.lastIndexOf(afterWords[5]);
				} else {
					inDays = -1;
				}
				int justHours;
				if (afterWords[6].length() > 0) {
					justHours = check.lastIndexOf(afterWords[6]);
				} else {
					justHours = -1;
				}
				int intervalMinutes;
				if (afterWords[7].length() > 0) {
					intervalMinutes = check.lastIndexOf(afterWords[7]);
				} else {
					intervalMinutes = -1;
				}
				// inDays ends up as the latest position of any of the three day words, or -1.
				if (workdays < 0)
					workdays = -1;
				if (hdays <= workdays)
					hdays = workdays;
				if (inDays <= hdays)
					inDays = hdays;
				// No unit words: an "H:MM" value gives the offset, so "1:30" is 30 × 60,000 + 1 ×
				// 3,600,000 = 5,400,000 ms. Only a positive offset cuts the phrase before the
				// "before" word.
				if (inDays < 0 && justHours < 0 && intervalMinutes < 0) {
					int colon = check.indexOf(":");
					if (colon > 0) {
						int end = colon + 3;
						String mins = LocaleUtils.digitsOnly(check.substring(colon,
								end >= check.length() ? check.length() : end));
						if (mins.length() > 0) {
							int value = Integer.parseInt(mins);
							offsetMillis += (long) (value * 60000);
						}
						int start = colon - 2;
						String hrs = LocaleUtils.digitsOnly(check.substring(
								start < 0 ? 0 : start, colon));
						if (hrs.length() > 0) {
							int value = Integer.parseInt(hrs);
							offsetMillis += (long) (value * 3600000);
						}
					}
					if (offsetMillis > 0) {
						lower = search.substring(0, beforePos);
					} else {
						lower = search;
					}
				} else {
					// The number before the day word, if any, gives the day count: "2 days" adds 2
					// × 86,400,000 ms and sets dayCount 2, while a missing number counts as one
					// day.
					if (inDays >= 0) {
						int space = check.indexOf(" ", inDays);
						if (space >= 0) {
							dayExpr = check.substring(inDays, space).trim();
						}
						if (inDays >= 3) {
							int prev = check.lastIndexOf(" ", inDays - 2);
							if (prev >= 0) {
								String digits = LocaleUtils.digitsOnly(check.substring(prev, inDays));
								if (digits.length() > 0) {
									int value = Integer.parseInt(digits);
									offsetMillis += value * 86400000L;
									dayCount = value;
									if (space >= 0) {
										dayExpr = value + " " + dayExpr;
									}
								} else {
									offsetMillis += 86400000L;
									dayCount = 1;
								}
							} else {
								offsetMillis += 86400000L;
								dayCount = 1;
							}
						} else {
							offsetMillis += 86400000L;
							dayCount = 1;
						}
						if (space >= 0) {
							dayExpr = beforeWords[beforeIdx] + " " + dayExpr;
						}
					}
					// Hours are read the same way, defaulting to one hour when no number precedes
					// the word.
					if (justHours >= 0) {
						if (justHours < 3) {
							offsetMillis += 3600000L;
						} else {
							int prev = check.lastIndexOf(" ", justHours - 2);
							if (prev >= 0) {
								String digits = LocaleUtils.digitsOnly(check.substring(prev, justHours));
								if (digits.length() > 0) {
									int value = Integer.parseInt(digits);
									offsetMillis += (long) (value * 3600000);
								} else {
									offsetMillis += 3600000L;
								}
							} else {
								offsetMillis += 3600000L;
							}
						}
					} else {
						// Without an hour word, an "H:MM" value is tried, and either outcome ends
						// the offset parse.
						int colon = check.indexOf(":");
						if (colon > 0) {
							int end = colon + 3;
							String mins = LocaleUtils.digitsOnly(check.substring(colon,
									end >= check.length() ? check.length() : end));
							if (mins.length() > 0) {
								int value = Integer.parseInt(mins);
								offsetMillis += (long) (value * 60000);
							}
							int start = colon - 2;
							String hrs = LocaleUtils.digitsOnly(check.substring(
									start < 0 ? 0 : start, colon));
							if (hrs.length() > 0) {
								int value = Integer.parseInt(hrs);
								offsetMillis += (long) (value * 3600000);
							}
							if (offsetMillis > 0) {
								lower = search.substring(0, beforePos);
								break parseBefore;
							}
							lower = search;
							break parseBefore;
						}
					}
					// Minutes are added last, one minute when no number precedes the word.
					if (intervalMinutes >= 0) {
						if (intervalMinutes >= 3) {
							int prev = check.lastIndexOf(" ", intervalMinutes - 2);
							if (prev >= 0) {
								String digits = LocaleUtils.digitsOnly(check.substring(prev, intervalMinutes));
								if (digits.length() > 0) {
									int value = Integer.parseInt(digits);
									offsetMillis += (long) (value * 60000);
								} else {
									offsetMillis += 60000L;
								}
							} else {
								offsetMillis += 60000L;
							}
						} else {
							offsetMillis += 60000L;
						}
					}
					// A positive offset cuts the phrase before the "before" word; an offset of a
					// day or more also sets spansDay.
					if (offsetMillis <= 0) {
						lower = search;
					} else {
						lower = search.substring(0, beforePos);
						timeSetFlagLocal = true;
						if (offsetMillis >= 86400000L) {
							spansDay = true;
						}
					}
				}
			}
		}

		String result;
		if (lower == null) {
			result = origStr.toLowerCase().trim();
		} else {
			result = lower.trim();
			// result and origStr must stay index-aligned because later cuts use the same positions
			// in both; a shorter result truncates origStr, and a longer one means lowercasing
			// changed the length, so the variant is dropped.
			if (result.length() < origStr.length()) {
				origStr = origStr.substring(0, result.length());
				timeSetFlagLocal = true;
			} else if (result.length() > origStr.length()) {
				return null;
			}
		}

		int datePos = -1;
		int selectedMonth = -1;
		int dateEnd = -1;
		// Month stems are found by their last occurrence; a stem must start the text or follow a
		// space and may be followed by at most two more letters. The latest match wins and sets
		// datePos and dateEnd, the space after the word.
		for (int i = 0; i < monthNames.length; i++) {
			if (monthNames[i].length() > 0) {
				int pos = result.lastIndexOf(monthNames[i]);
				if (pos > datePos) {
					int next = monthNames[i].length() + pos;
					if (next >= result.length() || next + 1 >= result.length()
							|| next + 2 >= result.length()) {
						next = -1;
					}
					if (pos == 0 || pos > 0 && result.charAt(pos - 1) == ' ') {
						if (next > 0 && result.charAt(next) != ' '
								&& result.charAt(next + 1) != ' ') {
							next += 2;
							if (result.charAt(next) != ' ') {
								continue;
							}
						}
						dateEnd = result.indexOf(" ", monthNames[i].length() + pos);
						if (dateEnd == -1)
							dateEnd = result.length();
						selectedMonth = i;
						datePos = pos;
					}
				}
			}
		}

		// Weekday stems follow the same rule, and one found after the month replaces it;
		// selectedWeek is the Calendar.DAY_OF_WEEK value.
		int selectedWeek = -1;
		for (int i = 0; i < weekdayNames.length; i++) {
			if (weekdayNames[i].length() > 0) {
				int pos = result.lastIndexOf(weekdayNames[i]);
				if (pos > datePos) {
					int next = weekdayNames[i].length() + pos;
					if (next >= result.length() || next + 1 >= result.length()
							|| next + 2 >= result.length()) {
						next = -1;
					}
					if (pos == 0 || pos > 0 && result.charAt(pos - 1) == ' ') {
						if (next > 0 && result.charAt(next) != ' '
								&& result.charAt(next + 1) != ' ') {
							next += 2;
							if (result.charAt(next) != ' ') {
								continue;
							}
						}
						dateEnd = result.indexOf(" ", weekdayNames[i].length() + pos);
						if (dateEnd == -1)
							dateEnd = result.length();
						selectedWeek = i;
						datePos = pos;
						selectedMonth = -1;
					}
				}
			}
		}

		// Day words from "today" on. When a longer word ends exactly where a shorter one does, as
		// "after tomorrow" ends with "tomorrow", the longer one is kept; otherwise a day word
		// found after the current date replaces it.
		int selectedDay = -1;
		for (int i = 2; i < dayWords.length; i++) {
			if (dayWords[i].length() > 0) {
				int pos = result.lastIndexOf(dayWords[i]);
				int next = dayWords[i].length() + pos;
				if (next >= result.length() || next + 1 >= result.length()
						|| next + 2 >= result.length()) {
					next = -1;
				}
				if (next > 0 && result.charAt(next) != ' '
						&& result.charAt(next + 1) != ' ') {
					next += 2;
					if (result.charAt(next) != ' ') {
						continue;
					}
				}
				if (pos == 0 || pos > 0 && result.charAt(pos - 1) == ' ') {
					if (pos > datePos) {
						if (selectedDay != -1) {
							if (pos - datePos != dayWords[selectedDay].length()
									- dayWords[i].length()) {
								dateEnd = result.indexOf(" ", dayWords[i].length() + pos);
								if (dateEnd == -1)
									dateEnd = result.length();
								selectedDay = i;
								selectedMonth = -1;
								selectedWeek = -1;
							} else {
								pos = datePos;
							}
							datePos = pos;
							continue;
						}
						dateEnd = result.indexOf(" ", dayWords[i].length() + pos);
						if (dateEnd == -1)
							dateEnd = result.length();
					} else {
						if (selectedDay <= 0
								|| datePos - pos != dayWords[i].length()
										- dayWords[selectedDay].length()) {
							continue;
						}
						dateEnd = result.indexOf(" ", dayWords[i].length() + pos);
						if (dateEnd == -1)
							dateEnd = result.length();
					}
					selectedDay = i;
					datePos = pos;
					selectedMonth = -1;
					selectedWeek = -1;
				}
			}
		}

		// positions of the "after" and unit words: day(s)/hour(s)/minute(s)/second(s)
		int timeStartWords[] = new int[afterWords.length];
		// Every "after" word and unit word is located by its last whole-word occurrence. The
		// latest "after" word sets exprStart; unit words must follow in the scan order days,
		// hours, minutes, seconds at rising positions, or funny is set and the relative reading is
		// abandoned. With "in" as an after word, "in 2 hours 10 minutes" passes, while "in 10
		// minutes 2 hours" sets funny.
		for (int i = 0; i < timeStartWords.length; i++) {
			timeStartWords[i] = -1;
		}
		int unitEnd = -1;
		int lastUnitPos = -1;
		int exprStart = -1;
		boolean hasFirstMark = false;
		boolean hasSecondMark = false;
		int timerSettingsIdx = -1;
		boolean funny = false;
		for (int i = 0; i < afterWords.length; i++) {
			if (afterWords[i].length() <= 0)
				continue;
			int pos = result.lastIndexOf(afterWords[i]);
			if (pos != 0) {
				if (pos <= 0)
					continue;
				if (result.charAt(pos - 1) != ' ')
					continue;
			}
			timeStartWords[i] = pos;
			if (i < 3 && timeStartWords[i] >= 0) {
				hasFirstMark = true;
			}
			if (i > 2 && timeStartWords[i] >= 0) {
				hasSecondMark = true;
			}
			if (timeStartWords[i] > lastUnitPos) {
				if (i < 3) {
					exprStart = timeStartWords[i];
					timerSettingsIdx = i;
				}
				lastUnitPos = timeStartWords[i];
				unitEnd = result.indexOf(" ", afterWords[i].length() + lastUnitPos);
				if (unitEnd == -1)
					unitEnd = result.length();
			} else if (i > 2 && lastUnitPos >= 0 && timeStartWords[i] >= 0
					&& timeStartWords[i] != lastUnitPos) {
				funny = true;
				break;
			}
		}

		int clockHour = -1;
		int clockMinute = -1;
		int exprEnd;
		// An "after" word with no unit word may be followed by an "H:MM" token, read as hours and
		// minutes from now, so "in 1:30" means 90 minutes ahead.
		if (exprStart >= 0 && hasFirstMark && !hasSecondMark && exprStart > datePos
				&& !funny && unitEnd + 2 < result.length()) {
			exprEnd = result.indexOf(" ", unitEnd + 1);
			if (exprEnd == -1)
				exprEnd = result.length();
			if (exprEnd > unitEnd && exprEnd - unitEnd <= 8) {
				String clock = result.substring(unitEnd, exprEnd).trim();
				if (clock.length() > 1 && clock.length() < 8 && clock.contains(":")) {
					String[] parts = clock.split(":", 2);
					if (parts.length == 2) {
						String ts0 = LocaleUtils.digitsOnly(parts[0]);
						String ts1 = LocaleUtils.digitsOnly(parts[1]);
						if (ts0.length() > 0 && ts1.length() > 0) {
							try {
								int h = Integer.parseInt(ts0);
								int m = Integer.parseInt(ts1);
								clockHour = h;
								clockMinute = m;
								hasSecondMark = true;
							} catch (Exception ignored) {
							}
						}
					}
				}
			}
		} else {
			exprEnd = unitEnd;
		}

		// A relative expression wins: unit positions are made relative to exprStart so they index
		// into finalResult, and any date words are dropped. Otherwise the date span becomes the
		// part to cut.
		if (hasSecondMark && hasFirstMark && !funny && exprStart > datePos
				&& exprStart >= 0) {
			for (int i = 0; i < timeStartWords.length; i++) {
				timeStartWords[i] -= exprStart;
				if (timeStartWords[i] < 0)
					timeStartWords[i] = -1;
			}
			selectedDay = -1;
			selectedMonth = -1;
			selectedWeek = -1;
		} else {
			exprStart = datePos;
			exprEnd = dateEnd;
			timerSettingsIdx = -1;
		}

		int dayOfMonth;
		// The day of month comes from the token just before the month, as in "5 march", or else
		// from the first four characters after it, as in "march 5". A day before the month also
		// moves exprStart back over it so it is cut along with the month.
		if (selectedMonth >= 0) {
			if (result.length() - (monthNames[selectedMonth].length() + exprStart + 1) < 0)
				return null;
			String num = "";
			if (exprStart < 0)
				return null;
			if (exprStart >= 2) {
				int crop = exprStart - 4;
				try {
					String before;
					if (crop >= 0) {
						before = result.substring(crop, exprStart - 1).trim();
					} else {
						before = result.substring(0, exprStart - 1).trim();
					}
					if (before.contains(" ")) {
						String[] parts = before.split(" ");
						for (int i = 0; i < parts.length; i++) {
							if (parts[i] != null && parts[i].length() > 0)
								before = parts[i];
						}
					}
					if (!before.contains(":")) {
						num = LocaleUtils.digitsOnly(before);
						if (LocaleUtils.isNumeric(num)) {
							int day = Integer.parseInt(num);
							if (day <= 0 || day > 31) {
								num = "";
							}
						} else {
							num = "";
						}
					}
				} catch (Exception ex) {
					num = "";
				}
			}

			if (num.length() < 3 && num.length() > 0 && exprStart > 1) {
				exprStart -= num.length() + 1;
				try {
					dayOfMonth = Integer.parseInt(num);
				} catch (Exception ex) {
					dayOfMonth = 0;
				}
			} else {
				int space = result.indexOf(" ", exprStart);
				if (space == -1)
					return null;
				if (result.length() - space < 2)
					return null;
				int from = space + 1;
				String may;
				try {
					String tail = result.substring(from);
					if (tail.length() > 4)
						tail = tail.substring(0, 4);
					may = "";
					if (!tail.contains(":")) {
						may = LocaleUtils.digitsOnly(tail);
					}
				} catch (Exception ex) {
					may = "";
				}
				if (may.length() < 3 && may.length() > 0) {
					dayOfMonth = Integer.parseInt(may);
					exprEnd = result.indexOf(" ", space + may.length());
					if (exprEnd == -1)
						exprEnd = result.length();
				} else {
					dayOfMonth = 0;
				}
			}
			if (dayOfMonth <= 0 && dayOfMonth > 31)
				return null;
		} else {
			dayOfMonth = 0;
		}

		if (selectedDay >= 0 && exprStart < 0)
			return null;
		if (selectedWeek >= 0 && exprStart < 0)
			return null;

		// Nothing date-like or relative was found, so no span is cut.
		if (selectedDay == -1 && selectedWeek == -1 && selectedMonth == -1
				&& timerSettingsIdx == -1) {
			exprEnd = -1;
			exprStart = -1;
		}
		String finalResult = "";
		// The span is cut from both texts at the same positions, which is why they were kept
		// aligned.
		if (exprStart >= 0 && exprEnd >= 0) {
			finalResult = result.substring(exprStart, exprEnd).trim();
			result = (result.substring(0, exprStart) + " " + result
					.substring(exprEnd)).replace("  ", " ").replace("  ", " ")
					.trim();
			origStr = (origStr.substring(0, exprStart) + " " + origStr
					.substring(exprEnd)).replace("  ", " ").replace("  ", " ")
					.trim();
		}

		boolean submitTimeFlag;
		long after_millis;
		int hour;
		int minutes;
		if (timerSettingsIdx >= 0 && finalResult.length() > 0) {
			int days;
			int seconds;
			// Numbers are read between successive unit words using a cursor, and a unit with no
			// number counts as one: "in 2 hours 15 minutes" gives 2 h 15 min, 8,100,000 ms, and
			// "in an hour" gives 1 h.
			if (clockHour < 0 && clockMinute < 0) {
				int cursor;
				if (timeStartWords[3] < 0 && timeStartWords[4] < 0
						&& timeStartWords[5] < 0) {
					days = 0;
					cursor = 0;
				} else {
					String num = "";
					int dayWordPos;
					if (timeStartWords[3] >= 0) {
						dayWordPos = timeStartWords[3];
					} else {
						dayWordPos = -1;
					}
					if (timeStartWords[4] > dayWordPos) {
						dayWordPos = timeStartWords[4];
					}
					if (timeStartWords[5] > dayWordPos) {
						dayWordPos = timeStartWords[5];
					}
					cursor = 0;
					try {
						num = LocaleUtils.digitsOnly(finalResult.substring(0, dayWordPos));
						cursor = dayWordPos + 1;
					} catch (Exception ex) {
					}
					if (num.length() > 0) {
						days = Integer.parseInt(num);
					} else {
						days = 1;
					}
				}
				if (timeStartWords[6] >= 0) {
					String num = "";
					try {
						num = LocaleUtils.digitsOnly(finalResult.substring(cursor,
								timeStartWords[6]));
						cursor = timeStartWords[6] + 1;
					} catch (Exception ex) {
					}
					clockHour = num.length() > 0 ? Integer.parseInt(num) : 1;
				} else {
					clockHour = 0;
				}
				if (timeStartWords[7] >= 0) {
					String num = "";
					try {
						num = LocaleUtils.digitsOnly(finalResult.substring(cursor,
								timeStartWords[7]));
						cursor = timeStartWords[7] + 1;
					} catch (Exception ex) {
					}
					if (num.length() > 0) {
						clockMinute = Integer.parseInt(num);
					} else {
						clockMinute = 1;
					}
				} else {
					clockMinute = 0;
				}
				if (timeStartWords[8] >= 0) {
					String num = "";
					try {
						num = LocaleUtils.digitsOnly(finalResult.substring(cursor,
								timeStartWords[8]));
					} catch (Exception ex) {
					}
					if (num.length() > 0) {
						seconds = Integer.parseInt(num);
					} else {
						seconds = 1;
					}
				} else {
					seconds = 0;
				}
			} else {
				seconds = 0;
				days = 0;
			}
			// A relative expression that adds nothing is rejected.
			if (clockHour == 0 && clockMinute == 0 && seconds == 0 && days == 0)
				return null;

			// Days alone leave the time of day to the clock search, so "in 3 days at 10:00" lands
			// three days ahead at 10:00; with no clock value it becomes a date entry.
			if (days > 0 && clockHour == 0 && clockMinute == 0 && seconds == 0) {
				submitTimeFlag = true;
			} else {
				submitTimeFlag = false;
			}
			// Seconds are kept only for short timers: no days or hours and fewer than ten minutes.
			if (days > 0 || clockHour > 0 || clockMinute >= 10) {
				hasSeconds = 0;
				seconds = 0;
			}
			if (seconds > 0) {
				hasSeconds = 1;
			}
			// All units are multiplied as long values.
			after_millis = days * 24L * 60 * 60 * 1000 + clockHour * 60L * 60 * 1000
					+ clockMinute * 60L * 1000 + seconds * 1000L;
			// For a timer, hour and minutes only mark that a time exists; parsedHour and
			// parsedMinute are recomputed later from the final reminder time.
			if (!submitTimeFlag) {
				timeSetFlag = 1;
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(after_millis);
				hour = cal.get(Calendar.HOUR_OF_DAY);
				minutes = cal.get(Calendar.MINUTE);
			} else {
				minutes = 0;
				hour = -1;
			}
		} else {
			minutes = 0;
			hour = -1;
			submitTimeFlag = false;
			after_millis = 0L;
		}

		// The clock mark is a digit-colon-digit group whose surrounding text, passed through
		// LocaleUtils.normalizeWord, is longer than two characters, or else the last occurrence of
		// the hour word stem.
		String word = hoursWord;
		int clockPos = -1;
		if (result.length() >= 3) {
			if (word.length() > 3)
				word = word.substring(0, word.length() - 1);
			boolean colonFound = false;
			int colon = result.lastIndexOf(":");
			if (colon > 0 && colon < result.length() - 1
					&& LocaleUtils.isNumeric("" + result.charAt(colon - 1))
					&& LocaleUtils.isNumeric("" + result.charAt(colon + 1))) {
				int from = colon - 2;
				int to = colon + 4;
				if (LocaleUtils.normalizeWord(result.substring(from < 0 ? 0 : from,
						to > result.length() ? result.length() : to)).length() > 2) {
					clockPos = colon + 1;
					colonFound = true;
				}
			}
			if (!colonFound) {
				if (word != null && word.length() >= 2) {
					clockPos = result.lastIndexOf(word);
				} else {
					clockPos = -1;
				}
			}
		}

		String minuteWord = afterWords[7];
		if (minuteWord.length() > 3)
			minuteWord = minuteWord.substring(0, minuteWord.length() - 1);

		// searchFrom starts the window for the clock value: six characters before the clock mark
		// or the expression, or the last ten characters when there is neither. In "call mom at
		// 17:30", when the colon at index 14 is accepted, clockPos is 15 and searchFrom 9.
		int searchFrom;
		if (exprStart < 0) {
			searchFrom = clockPos - 6;
			if (searchFrom < 0)
				searchFrom = result.length() - 10;
		} else if (exprStart < 6) {
			searchFrom = 0;
		} else {
			searchFrom = (clockPos > 0 && exprStart > clockPos ? clockPos : exprStart) - 6;
		}
		// 0: not decided, 1: from the tail, 2: whole text, -1: head only
		int cropMode;
		// A window that starts at the beginning of the text uses head mode, -1.
		if (searchFrom <= 0) {
			searchFrom = 0;
			cropMode = -1;
		} else {
			cropMode = 0;
		}

		boolean shortFlag;
		int timeEnd;
		boolean timeFound;
		// Clock values are searched only when there is no relative expression, or when it named
		// whole days only.
		if ((timerSettingsIdx == -1 || timerSettingsIdx >= 0 && submitTimeFlag)
				&& result.length() - searchFrom > 0) {
			// check holds normalizeWord of up to 15 window characters and search1 that of the
			// text's first ten; equal values mean a single attempt over the whole text. check is
			// then read by its length: one or two characters as an hour, three as H and MM, four
			// as HH and MM, so "930" is 9:30 and "1730" is 17:30.
			String tail = result.substring(searchFrom);
			String head = result.substring(0, result.length() > 10 ? 10 : result.length());
			String check = LocaleUtils.normalizeWord(tail.length() > 15 ? tail.substring(0, 15) : tail);
			String search1 = LocaleUtils.normalizeWord(head);
			int attempts;
			if (check.equalsIgnoreCase(search1)) {
				attempts = 1;
				cropMode = 2;
			} else {
				attempts = 2;
			}
			// Near the start of the text only one attempt is made: whole-text mode for texts under
			// 20 characters, head mode otherwise.
			if (searchFrom < 5) {
				if (result.length() < 20) {
					attempts = 1;
					cropMode = 2;
				} else {
					attempts = 1;
					cropMode = -1;
				}
			}
			shortFlag = false;
			timeEnd = -1;
			timeFound = false;
			int shift = 0;
			// A second attempt, when allowed, retries on the head of the text from position 0.
			for (int a = 0; a < attempts; a++) {
				if (a > 0) {
					if (cropMode != 2) {
						check = search1;
						searchFrom = 0;
						cropMode = -1;
					} else {
						check = search1;
						searchFrom = 0;
					}
				} else if (cropMode == 0) {
					cropMode = 1;
				}
				if (check.length() == 0)
					continue;
				boolean failed;
				// A check of five or more characters fails this attempt.
				if (check.length() > 0 && check.length() < 5) {
					if (check.length() < 3) {
						hour = Integer.parseInt(check);
						if (hour > 23) {
							searchFrom = -1;
							failed = true;
							timeEnd = -1;
							hour = -1;
						} else {
							// The cut is extended back over a preceding word of up to two letters:
							// in "call at 5", the digit at 8 makes searchFrom 5, the start of
							// "at", with a gap of 3; a longer preceding word leaves the cut
							// starting at the digit.
							int firstPos = result.indexOf(check.charAt(0), searchFrom);
							if (firstPos > 0) {
								int back = firstPos - 2;
								if (back > 0) {
									searchFrom = result.lastIndexOf(" ", back);
								} else {
									searchFrom = -1;
								}
								if (searchFrom < 0) {
									searchFrom = 0;
								} else {
									searchFrom++;
								}
								int gap = firstPos - searchFrom;
								if (gap <= 3) {
									shift = gap;
								} else {
									searchFrom = firstPos;
								}
							} else {
								searchFrom = firstPos;
							}
							if (searchFrom == -1)
								return null;
							// A bare clock time with no date or relative words may roll over to
							// tomorrow if it has already passed.
							if (selectedDay == -1 && selectedWeek == -1
									&& selectedMonth == -1 && timerSettingsIdx == -1)
								shortFlag = true;
							char last = check.charAt(check.length() - 1);
							int start = searchFrom + shift;
							// The cut ends at the next space after the value's last digit, or
							// after a minute word that starts within five characters of it.
							int lastPos = result.indexOf(last, start + check.length() - 1);
							if (lastPos == -1)
								lastPos = start;
							if (minuteWord.length() > 2) {
								int wordPos = result.indexOf(minuteWord, lastPos);
								if (wordPos >= 0 && wordPos >= lastPos && wordPos - lastPos < 5) {
									lastPos = wordPos;
								}
							}
							timeEnd = result.indexOf(" ", lastPos + 1);
							if (timeEnd == -1)
								timeEnd = result.length();
							timeFound = true;
							failed = false;
						}
					} else {
						failed = false;
					}
					// Three characters are read as H and MM; minutes above 59 reject the attempt.
					if (check.length() == 3) {
						hour = Integer.parseInt(check.substring(0, 1));
						minutes = Integer.parseInt(check.substring(1));
						if (minutes > 59) {
							searchFrom = -1;
							failed = true;
							minutes = 0;
							hour = -1;
						} else {
							int firstPos = result.indexOf(check.charAt(0), searchFrom);
							if (firstPos > 0) {
								int back = firstPos - 2;
								if (back > 0) {
									searchFrom = result.lastIndexOf(" ", back);
								} else {
									searchFrom = -1;
								}
								if (searchFrom < 0) {
									searchFrom = 0;
								} else {
									searchFrom++;
								}
								int gap = firstPos - searchFrom;
								if (gap <= 3) {
									shift = gap;
								} else {
									searchFrom = firstPos;
								}
							} else {
								searchFrom = firstPos;
							}
							if (searchFrom == -1)
								return null;
							if (selectedDay == -1 && selectedWeek == -1
									&& selectedMonth == -1 && timerSettingsIdx == -1)
								shortFlag = true;
							char last = check.charAt(check.length() - 1);
							int start = searchFrom + shift;
							int lastPos = result.indexOf(last, start + check.length() - 1);
							if (lastPos == -1)
								lastPos = start;
							if (minuteWord.length() > 2) {
								int wordPos = result.indexOf(minuteWord, lastPos);
								if (wordPos >= 0 && wordPos >= lastPos && wordPos - lastPos < 5) {
									lastPos = wordPos;
								}
							}
							timeEnd = result.indexOf(" ", lastPos + 1);
							if (timeEnd == -1)
								timeEnd = result.length();
							timeFound = true;
						}
					}
					// Four characters are read as HH and MM; an hour above 23 or minutes above 59
					// reject the attempt.
					if (check.length() == 4) {
						hour = Integer.parseInt(check.substring(0, 2));
						minutes = Integer.parseInt(check.substring(2));
						if (hour > 23) {
							hour = -1;
							failed = true;
							searchFrom = -1;
						}
						if (minutes > 59) {
							searchFrom = -1;
							hour = -1;
							minutes = 0;
							failed = true;
						}
						if (searchFrom >= 0) {
							int firstPos = result.indexOf(check.charAt(0), searchFrom);
							int gap;
							if (firstPos > 0) {
								int back = firstPos - 2;
								if (back > 0) {
									searchFrom = result.lastIndexOf(" ", back);
								} else {
									searchFrom = -1;
								}
								if (searchFrom < 0) {
									searchFrom = 0;
								} else {
									searchFrom++;
								}
								gap = firstPos - searchFrom;
								if (gap > 3) {
									gap = shift;
									searchFrom = firstPos;
								}
							} else {
								gap = shift;
								searchFrom = firstPos;
							}
							if (searchFrom == -1)
								return null;
							if (selectedDay == -1 && selectedWeek == -1
									&& selectedMonth == -1 && timerSettingsIdx == -1)
								shortFlag = true;
							char last = check.charAt(check.length() - 1);
							int start = searchFrom + gap;
							int lastPos = result.indexOf(last, start + check.length() - 1);
							if (lastPos == -1)
								lastPos = start;
							if (minuteWord.length() > 2) {
								int wordPos = result.indexOf(minuteWord, lastPos);
								if (wordPos >= 0 && wordPos >= lastPos && wordPos - lastPos < 5) {
									lastPos = wordPos;
								}
							}
							timeEnd = result.indexOf(" ", lastPos + 1);
							if (timeEnd == -1)
								timeEnd = result.length();
							shift = gap;
							timeFound = true;
						}
					}
				} else {
					failed = true;
					timeEnd = -1;
				}
				if (!failed)
					break;
			}
			// With a "before" offset or a shortened text, the clock text is left in place and
			// cropMode is set to -1.
			if (timeSetFlagLocal) {
				searchFrom = -1;
				timeEnd = -1;
				cropMode = -1;
			}
		} else {
			shortFlag = false;
			timeEnd = -1;
			timeFound = false;
		}

		// Nothing of any kind was found.
		if (timerSettingsIdx < 0 && selectedDay < 0 && selectedWeek < 0
				&& selectedMonth < 0 && hour < 0)
			return null;

		int hourOfDay;
		// Date only: the time is 00:05 and a "before" offset keeps only its whole days, so "2 days
		// before" still moves the date back two days.
		if (hour == -1) {
			if (offsetMillis > 0) {
				offsetMillis = dayCount * 86400000L;
			}
			hourOfDay = 0;
			minutes = 5;
		} else {
			parsedHour = hour;
			parsedMinute = minutes;
			hourOfDay = hour;
		}

		System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		int dow = calendar.get(Calendar.DAY_OF_WEEK);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long remind;
		// No relative expression: today at the parsed time. Days only: today's time plus whole
		// days. Otherwise now plus the duration, marked as relative.
		if (timerSettingsIdx == -1) {
			remind = calendar.getTimeInMillis();
		} else if (submitTimeFlag) {
			remind = calendar.getTimeInMillis() + after_millis;
		} else {
			relativeFlag = true;
			remind = System.currentTimeMillis() + after_millis;
		}

		// Index 2 adds no days, 3 adds one, 4 and 5 add two.
		if (selectedDay > 0) {
			int days = (selectedDay == 5 ? 4 : selectedDay) - 2;
			if (days < 0)
				return null;
			remind += days * 86400000L;
		}

		// Days are added one at a time until DAY_OF_WEEK matches; naming today's weekday moves a
		// full week ahead, and after nine steps the parse fails. On a Monday, "monday" gives the
		// following Monday.
		if (selectedWeek >= 0) {
			int prepareDows = 0;
			while (true) {
				boolean matched;
				if (prepareDows < 9) {
					int current = calendar.get(Calendar.DAY_OF_WEEK);
					if (current != selectedWeek || current == selectedWeek
							&& prepareDows == 0 && selectedWeek == dow) {
						remind += 86400000L;
						calendar.setTimeInMillis(remind);
						prepareDows++;
						continue;
					}
					matched = true;
				} else {
					matched = false;
				}
				if (!matched)
					return null;
				break;
			}
		}

		// A named month sets month and day on the calendar; a day that doesn't exist in that month
		// rolls over and is rejected, and with no day number (0) the date rolls into the previous
		// month and is rejected too. A date already past moves to next year.
		if (selectedMonth >= 0) {
			calendar.set(Calendar.MONTH, selectedMonth);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (calendar.get(Calendar.MONTH) != selectedMonth)
				return null;
			if (calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth)
				return null;
			if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			}
			remind = calendar.getTimeInMillis();
		}
		// A past clock time is moved to tomorrow only for bare times; otherwise the parse fails.
		// At 18:00, "call at 17:30" becomes 17:30 tomorrow.
		if (hour != -1 && remind < System.currentTimeMillis()) {
			if (!shortFlag)
				return null;
			remind += 86400000L;
			if (hour != -1 && remind < System.currentTimeMillis()) {
				return null;
			}
		}
		// The "before" offset is applied last; a timed result that falls into the past is rejected
		// and the offset cleared.
		remindTime = remind - offsetMillis;

		calendar.setTimeInMillis(remindTime);
		if (parsedHour >= 0) {
			if (remindTime < System.currentTimeMillis()) {
				remindTime = 0;
				offsetMillis = 0;
				return null;
			}
			// parsedHour and parsedMinute are taken from the final time, after the offset and any
			// rollover.
			parsedHour = calendar.get(Calendar.HOUR_OF_DAY);
			parsedMinute = calendar.get(Calendar.MINUTE);
		}
		if (remindTime == 0)
			return null;
		// The clock text is cut from origStr only when both of its ends were found.
		if (searchFrom >= 0 && timeEnd > 0) {
			origStr = (origStr.substring(0, searchFrom) + " " + origStr
					.substring(timeEnd)).replace("  ", " ").replace("  ", " ")
					.trim();
		}
		if (timeFound && origStr.length() > 7 && cropMode != 0) {
			if (cropMode == 1) {
				origStr = LocaleUtils.cleanText(origStr);
			} else if (cropMode == -1) {
				origStr = LocaleUtils.cleanText(origStr);
			} else if (cropMode == 2) {
				origStr = LocaleUtils.cleanText(origStr);
			}
		}
		// Only for month or weekday dates with an offset of a day or more.
		if (spansDay && selectedMonth >= 0) {
			origStr = finalResult + " " + origStr;
		} else if (spansDay && selectedWeek >= 0) {
			origStr = finalResult + " " + origStr;
		}
		String cleaned = origStr.replace("  ", " ").trim().replace("  ", " ").trim();
		if (cleaned.length() == 0)
			return null;
		return cleaned;
	}

	/**
	 * First line is the full weekday name from weekdayNamesFull, indexed by Calendar.DAY_OF_WEEK
	 * and left empty if the lookup fails; the second line uses the locale's long date format.
	 */
	private String formatDateLine(long remindTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(remindTime);

		int dow = calendar.get(Calendar.DAY_OF_WEEK);

		String dow_str = "";
		try {
			dow_str = weekdayNamesFull[dow];
		} catch (Exception ex) {
		}
		return dow_str + "\n"
				+ DateFormat.getLongDateFormat(this).format(calendar.getTime());
	}

	/**
	 * Same padding as padTwo, used for the clock digits.
	 */
	private static String padZero(String num) {
		if (num.length() < 2)
			num = "0" + num;
		return num;
	}

	/**
	 * Shows the progress bar while listening and the text field otherwise; does nothing until both
	 * views are bound.
	 */
	final void setProgressVisible(boolean on) {
		if (progressBar == null)
			return;
		if (editText == null)
			return;

		if (on) {
			progressBar.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			return;
		}
		progressBar.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);
	}

	/**
	 * Hands the pending event to the full editor. Selected tags survive TimeSettings.resetState
	 * because they are saved and put back. The edited text goes into text, or for place reminders
	 * is appended to the note; the note is restored after applyEvent, so the appended text reaches
	 * only the editor. The result comes back to onActivityResult under request code 101.
	 */
	public void onEditClick(View view) {
		if (pendingReminder == null)
			return;

		ArrayList<Integer> sel = TimeSettings.selectedTagIds;
		TimeSettings.resetState();
		TimeSettings.selectedTagIds = sel;

		String note = pendingReminder.note;

		if (pendingReminder.type == 0) {
			if (soundType > 2 || soundType < 0)
				soundType = 1;
			pendingReminder.soundType = soundType;
			try {
				pendingReminder.text = editText.getText().toString();
			} catch (Exception ex) {
			}
		} else if (pendingReminder.type == 1) {
			if (soundType > 2 || soundType < 0)
				soundType = 1;
			pendingReminder.soundType = soundType;
			if (pendingReminder.note == null) {
				try {
					pendingReminder.note = editText.getText().toString();
				} catch (Exception ex) {
				}
			} else {
				int len = pendingReminder.note.length();
				try {
					if (len == 0) {
						pendingReminder.note = editText.getText().toString();
					} else {
						pendingReminder.note = pendingReminder.note
								+ "\n" + editText.getText().toString();
					}
				} catch (Exception ex) {
				}
			}
		} else {
			try {
				pendingReminder.text = editText.getText().toString();
			} catch (Exception ex) {
			}
		}

		PictureActivity.sourcePath = pendingReminder.picture;

		EventDatabase.ensureOpen();

		TimeSettings.applyEvent(pendingReminder, sel);

		pendingReminder.note = note;

		if (pendingReminder.type == 0) {
			Intent intent = new Intent(this, TimeSettings.class);
			intent.putExtra("week", 0);
			intent.putExtra("db_id", pendingReminder.id);
			startActivityForResult(intent, 101);
			return;
		}
		if (pendingReminder.type == 2) {
			Intent intent = new Intent(this, TimeSettings.class);
			intent.putExtra("week", 3);
			intent.putExtra("db_id", pendingReminder.id);
			startActivityForResult(intent, 101);
			return;
		}
		if (pendingReminder.type == 1) {
			Intent intent = new Intent(this, MapEditor.class);
			intent.putExtra("db_id", pendingReminder.id);
			startActivityForResult(intent, 101);
		}
	}

	/**
	 * -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. An edited event comes back through
	 * TimeSettings.currentEvent and is saved at once, taking the picture chosen in PictureActivity
	 * and, for timed reminders, its sound. A cancelled request 22022 releases the recognizer and
	 * finishes after a delay unless recognition completed meanwhile: 1999 ms for fewer than three
	 * attempts, else 800 ms.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		MainActivity.markInteraction();
		EventDatabase.ensureOpen();
		if (VoiceRecognizer.needsInstall) {
			infoText.setText(R.string.install_voice_apk);
		} else
			infoText.setText(R.string.can_use);

		if (resultCode == -1) {
			if (requestCode == 101) {
				pendingReminder = TimeSettings.currentEvent;
				if (pendingReminder == null)
					return;

				editText.setText(LocaleUtils.capitalize(pendingReminder.text));

				pendingReminder.picture = PictureActivity.sourcePath;

				if (pendingReminder.type == 0) {
					soundType = pendingReminder.soundType;
				}
				onSaveVoice(null);
				return;
			}
		} else if (resultCode == 0 && requestCode == 22022) {
			VoiceRecognizer.release();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!VoiceRecognizer.voiceDone) {
						Log.d("finishing", "place1");
						MicrophoneActivity.this.finish();
					}
				}
			}, VoiceRecognizer.attemptCount < 3 ? 1999L : 800L);
		}
	}

	/**
	 * Saves the pending event and closes. Without a pending event or a shown result it only
	 * finishes. Sound is clamped for timed and place reminders; the edited text goes into text, or
	 * is appended to the note for place reminders. After saveEvent, finalizeEvent and the tag
	 * links, Receiver.checkEvents and the widget refreshes run, and the open_tab extra picks the
	 * caller's tab by type.
	 */
	public void onSaveVoice(View view) {
		if (pendingReminder == null) {
			Log.d("finishing", "place2");
			finish();
			return;
		}
		if (!hasPendingResult) {
			Log.d("finishing", "place3");
			finish();
			return;
		}

		EventDatabase.ensureOpen();

		if (pendingReminder.type == 0 || pendingReminder.type == 1) {
			if (soundType > 2 || soundType < 0)
				soundType = 1;
			pendingReminder.soundType = soundType;
		}
		if (pendingReminder.type == 1) {
			if (pendingReminder.note == null) {
				try {
					pendingReminder.note = editText.getText().toString();
				} catch (Exception ex) {
				}
			} else {
				int len = pendingReminder.note.length();
				try {
					if (len == 0) {
						pendingReminder.note = editText.getText().toString();
					} else {
						pendingReminder.note = pendingReminder.note
								+ "\n" + editText.getText().toString();
					}
				} catch (Exception ex) {
				}
			}
		} else {
			try {
				pendingReminder.text = editText.getText().toString();
			} catch (Exception ex) {
			}
		}
		pendingReminder.picture = PictureActivity.sourcePath;

		// The MapEditor coordinate lists are passed along with the event.
		int id = EventDatabase.reminderDb.saveEvent(pendingReminder,
				MapEditor.latitudes, MapEditor.longitudes, MapEditor.radii,
				MapEditor.outsideFlags);
		EventDatabase.reminderDb.finalizeEvent(id);
		if (TimeSettings.selectedTagIds != null
				&& TimeSettings.selectedTagIds.size() > 0) {
			for (int i = 0; i < TimeSettings.selectedTagIds.size(); i++) {
				EventDatabase.reminderDb.addTag(id,
						TimeSettings.selectedTagIds.get(i).intValue());
			}
		}
		Receiver.checkEvents(this);
		if (pendingReminder.type == 2) {
			MyWidgetNotes.requestNotesUpdate(this);
		}
		MyWidgetFull.requestFullUpdate(this);
		Intent intent = new Intent();
		if (pendingReminder.type == 0) {
			if (soundType > 2 || soundType < 0)
				soundType = 1;
			pendingReminder.soundType = soundType;

			intent.putExtra("open_tab", 1);
		} else if (pendingReminder.type == 2) {
			// Undated notes carry a time beyond this threshold and open tab 3; dated entries open
			// tab 2.
			if (pendingReminder.timeMillis > 7944566400000L) {
				intent.putExtra("open_tab", 3);
			} else {
				intent.putExtra("open_tab", 2);
			}
		} else if (pendingReminder.type == 1) {
			if (soundType > 2 || soundType < 0)
				soundType = 1;
			pendingReminder.soundType = soundType;
			intent.putExtra("open_tab", 4);
		}

		// Started from outside the app, it broadcasts serviceback instead of returning a result.
		if (!fromApp) {
			sendBroadcast(new Intent("ru.talrolor.schedule.serviceback"));
			finish();
			Log.d("finishing", "place4");
			return;
		}
		setResult(-1, intent);
		finish();
		Log.d("finishing", "place5");
	}

	@Override
	public final BaseActivity getActivity() {
		return this;
	}

	/**
	 * Bridges recognizer callbacks to the screen: the progress bar shows while listening, and
	 * results go through onVoiceResult before the hint text is updated.
	 */
	protected final class VoiceCallbacks implements VoiceRecognizer.VoiceListener {
		@Override
		public final void onListening() {
			setProgressVisible(true);
			hideKeyboard();
		}

		@Override
		public final void onStopped() {
			setProgressVisible(false);
		}

		@Override
		public final void onError() {
			setProgressVisible(false);
			if (VoiceRecognizer.needsInstall) {
				infoText.setText(R.string.install_voice_apk);
				return;
			}
			infoText.setText(R.string.can_use);
		}

		@Override
		public final void onReady() {
			setProgressVisible(true);
		}

		@Override
		public final void onResults(ArrayList<String> list) {
			// onVoiceResult may already have finished the activity for a timer phrase; the hint is
			// set either way.
			onVoiceResult(list);
			if (VoiceRecognizer.needsInstall) {
				infoText.setText(R.string.install_voice_apk);
				return;
			}
			infoText.setText(R.string.can_use);
		}

		@Override
		public final void onProgress(int max, int val) {
			// Progress values come straight from the recognizer.
			progressBar.setMax(max);
			progressBar.setProgress(val);
		}
	}
}
