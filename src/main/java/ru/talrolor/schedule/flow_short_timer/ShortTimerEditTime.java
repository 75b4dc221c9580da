/*
 * Dialog with two modes, chosen by the db_id extra. With db_id 0 it edits a timer preset: a seek
 * bar whose step depends on the unit spinner (1 s, 30 s or 5 min) picks the duration, and
 * buttonOkClick returns seconds, title and flag as an activity result. With a non-zero db_id only
 * the title field stays, the stored event's title serves as hint, and OK writes the new title into
 * EventStore. In that mode a FinishTask closes the screen after 2.5 s unless from_edit is set, the
 * title field's focus changes or voice input starts. Voice results arrive through SpeechCallback
 * and fill the title field.
 */
package ru.talrolor.schedule.flow_short_timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.alarm.Alarm;
import app.events.EventStore;
import app.text.ScheduleText;
import app.theme.WidgetDialogActivity;

import java.util.ArrayList;

import ru.talrolor.schedule.MyApplication;
import ru.talrolor.schedule.R;
import ru.talrolor.schedule.flow_services.Receiver;
import ru.talrolor.schedule.utils.VoiceInput;

public class ShortTimerEditTime extends WidgetDialogActivity {

    /**
     * Points at the open screen so FinishTask can close it; cleared in onDestroy.
     */
    public static ShortTimerEditTime instance = null;
    public Spinner unitSpinner = null;
    public TextView timeText = null;
    public String secondsLabel;
    public String minutesLabel;
    public String hoursLabel;
    public SeekBar seekBar = null;
    public ImageButton rightButton = null;
    public ImageButton leftButton = null;
    public EditText titleEdit = null;
    public ProgressBar voiceProgress = null;
    public RelativeLayout parentLayout = null;
    /**
     * From the "seconds" extra, 10 when missing; onCreate turns it into a unit and a seek bar
     * position.
     */
    public int initialSeconds = 0; //in seconds
    /**
     * 0 = one-second steps, 1 = half-minute steps, 2 = five-minute steps; formatTime and
     * buttonOkClick scale the seek bar position by it.
     */
    public int unitMode = 0;
    public int dbId = 0;
    public Handler handler = null;
    public FinishTask finishTask = null;
    public SpeechCallback voiceListener = null;
    /**
     * Static title of the event being named; it becomes the desc on save when the event had none,
     * while hintTag holds the event's own desc.
     */
    public static String hint;
    public static String hintTag;
    public CheckBox checkBox = null;
    public ImageButton startButton = null;
    public String title = "";
    /**
     * Incoming preset flag; the check box shows its inverse, and buttonOkClick inverts it back.
     */
    public boolean checked = false;
    /**
     * Non-zero suppresses the 2.5 s auto-close in event mode.
     */
    public int fromEdit = 0;

    /**
     * Scales a seek bar position by the unit, then splits it into hours, minutes and seconds. In
     * mode 1 position 5 gives 150 s, shown as 2 minutes 30 seconds. In mode 2 position 13 gives
     * 3900 s, shown as 1 hour 05 minutes, because seconds are left out in five-minute steps. Parts
     * after a larger unit are padded to two digits, and the trailing space is trimmed.
     */
    public final String formatTime(int seconds) {
        switch (unitMode) {
            case 1:
                seconds *= 30;
                break; //60/2
            case 2:
                seconds *= 300;
                break; //60*5
        } //switch unit mode
        int hours = 0;
        if (seconds >= 60 * 60) {
            hours = seconds / (60 * 60);
            seconds -= hours * 60 * 60;
        }
        int minutes = 0;
        if (seconds > 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        String result = "";
        if (hours > 0) {
            result += hours + hoursLabel + " " + padTwoDigits("" + minutes) +
                    minutesLabel + " ";
            if (unitMode != 2) result += padTwoDigits(seconds + "") + secondsLabel;
        } else if (minutes > 0) {
            result += minutes + minutesLabel + " ";
            if (unitMode != 2) result += padTwoDigits(seconds + "") + secondsLabel;
        } else result += seconds + secondsLabel;

        return result.trim();
    } //format time

    /**
     * Prefixes a one-character string with "0", so "5" becomes "05"; longer strings pass
     * unchanged.
     */
    public final String padTwoDigits(String number) {
        if (number.length() < 2) return "0" + number;
        return number;
    } //pad

    /**
     * For request 22022 it tries the standard RecognizerIntent list, then the
     * "results_recognition" list, then a single string extra that it wraps into a one-item list.
     * Whichever is found goes to voiceListener.onResults2. Any exception is swallowed, leaving the
     * title as it was.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 22022 && data != null) try {
            if (voiceListener == null) voiceListener = new SpeechCallback();
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent
                    .EXTRA_RESULTS);
            if (matches == null) {
                matches = data.getStringArrayListExtra("results_recognition");
                if (matches == null) {
                    String text = data.getStringExtra("ru.yandex.speechkit.gui.result");
                    if (text != null) {
                        ArrayList<String> yaS = new ArrayList<>();
                        yaS.add(text);
                        voiceListener.onResults2(yaS);
                    }
                    return;
                }
            }
            voiceListener.onResults2(matches);
        } catch (Exception e) {
        } //on result
    }

    /**
     * SeekBar clamps the position to 0..max, so a press at either end just redraws the same text.
     */
    public void onButtonLeftClick(View v) {
        seekBar.setProgress(seekBar.getProgress() - 1);
        timeText.setText(formatTime(seekBar.getProgress()));
    }

    public void onButtonRightClick(View v) {
        seekBar.setProgress(seekBar.getProgress() + 1);
        timeText.setText(formatTime(seekBar.getProgress()));
    }

    /**
     * In preset mode the position is scaled back to seconds (position 10 in mode 2 gives 3000) and
     * returned with the stripped title. "start" is added only for the start button, so plain OK
     * only updates the preset. In event mode an empty title changes nothing. Both paths finish the
     * screen.
     */
    public void buttonOkClick(View v) {

        if (dbId == 0) {
            Intent newDurationIntentForParent = new Intent();
            int thisTotal = 0;
            if (unitMode == 0) thisTotal = seekBar.getProgress();
            else if (unitMode == 1) thisTotal = seekBar.getProgress() * 30;
            else thisTotal = seekBar.getProgress() * 300;
            int buttonId = 0;
            if (v != null) buttonId = v.getId();
            if (buttonId == R.id.buttonStartShort)
                newDurationIntentForParent.putExtra("start", 1);
            newDurationIntentForParent.putExtra("seconds", thisTotal);
            newDurationIntentForParent.putExtra("title", ScheduleText
                    .stripHtml(titleEdit.getText().toString()));
            newDurationIntentForParent.putExtra("checked", !checkBox.isChecked());
            setResult(Activity.RESULT_OK, newDurationIntentForParent);
        } else {
            EventStore.initDatabase();
            String thisHint = ScheduleText.stripHtml(titleEdit.getText().toString());
            if (thisHint.length() > 0) {
                if (hintTag == null) hintTag = "";
                // An event without desc gets its previous title as desc; a duration-titled timer
                // thus keeps that text in desc, as startTimer stores named timers.
                if (hintTag.length() == 0) EventStore.instance.updateTitleAndDesc(thisHint, hint,
                        dbId);
                else EventStore.instance.updateTitleAndDesc(thisHint, hintTag, dbId);
                // The broadcast is limited to this app's package, and widgets are redrawn to show
                // the new title.
                Intent serviceIntent = new Intent("ru.talrolor.schedule.serviceback");
                serviceIntent.setPackage(MyApplication.packageName);
                sendBroadcast(serviceIntent);
                Receiver.updateWidgets(ShortTimerEditTime.this);
            }
            Intent emptyIntent = new Intent();
            emptyIntent.putExtra("saved", 1);
            setResult(Activity.RESULT_OK, emptyIntent);
        }
        finish();
    } //OK
    //-----------------------------------

    public void voiceTextStart(View v) {
        // Cancels the pending auto-close so the screen stays open while the user dictates; handler
        // is nulled even if removal throws.
        if (handler != null) {
            try {
                handler.removeCallbacks(finishTask);
                handler.removeCallbacksAndMessages(null);
            } finally {
                handler = null;
            }
        }
        hideKeyboard();
        if (voiceListener == null) voiceListener = new SpeechCallback();
        VoiceInput.startListening(ShortTimerEditTime.this, voiceListener, true);
    } //start voice

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_timer_edit_time);
        Intent callIntent = getIntent();
        if (callIntent == null) {
            finish();
            return;
        }

        // hint and hintTag are static, so each creation resets them; otherwise a previous event's
        // values could reach buttonOkClick.
        hint = "";
        hintTag = "";
        instance = this;
        initialSeconds = callIntent.getIntExtra("seconds", 10);
        dbId = callIntent.getIntExtra("db_id", 0);
        title = callIntent.getStringExtra("title");
        fromEdit = callIntent.getIntExtra("from_edit", 0);
        if (title == null) title = "";
        checked = callIntent.getBooleanExtra("checked", false);

        parentLayout = (RelativeLayout) findViewById(R.id.parentlay);
        unitSpinner = (Spinner) findViewById(R.id.spinnerEditShort);
        timeText = (TextView) findViewById(R.id.editTextEditShort);
        seekBar = (SeekBar) findViewById(R.id.seekBarEditShort);
        voiceProgress = (ProgressBar) findViewById(R.id.progressBarHUI);
        titleEdit = (EditText) findViewById(R.id.editTextHUI);
        rightButton = (ImageButton) findViewById(R.id.imageButtonShortRight);
        leftButton = (ImageButton) findViewById(R.id.imageButtonShortLeft);
        checkBox = (CheckBox) findViewById(R.id.checkBoxShortTime);
        startButton = (ImageButton) findViewById(R.id.buttonStartShort);

        checkBox.setChecked(!checked);
        titleEdit.setText(title);

        // Event mode keeps only the title and voice controls; a missing event closes the screen at
        // once.
        if (dbId != 0) {
            startButton.setVisibility(View.GONE);
            unitSpinner.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            EventStore.initDatabase();
            Alarm event = EventStore.instance.getFirstEvent(dbId);
            if (event == null) {
                finish();
                return;
            }
            hint = event.title;
            hintTag = event.desc;
            titleEdit.setHint(hint);
            // The field starts empty with the current title only as hint, so OK without typing
            // leaves the event unchanged.
            titleEdit.setText("");
            if (fromEdit == 0) {
                if (handler != null) try {
                    handler.removeCallbacks(finishTask);
                    handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                }
                handler = new Handler(Looper.getMainLooper());
                if (finishTask == null) finishTask = new FinishTask();
                // After 2500 ms FinishTask finishes whichever screen ShortTimerEditTime.instance
                // then holds.
                handler.postDelayed(finishTask, 2500L);
            }
        } else startButton.setVisibility(View.VISIBLE);

        // Set a seekbar listener
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // This is called when the user drags the slider or taps to adjust its position
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        String formatted = formatTime(i);
                        timeText.setText(formatted);
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );

        // Set a spinner listener
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                             int position, long id) {
                // Changing units keeps the raw position, so 10 steps read as 10 s in mode 0 become
                // 5 min in mode 1.
                unitMode = (int) position;
                setUnit((int) position);
            } //item selected

            @Override
            public final void onNothingSelected(AdapterView<?> parentView) { //nothing selected
            }
        });

        // Labels must be loaded before the setUnit calls below, because formatTime concatenates
        // them.
        secondsLabel = getResources().getString(R.string.my_sec);
        minutesLabel = getResources().getString(R.string.my_min);
        hoursLabel = getResources().getString(R.string.my_hour);
        final String[] items = getResources().getStringArray(R.array.spinnerSortTimerValues);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_element, items);
        unitSpinner.setAdapter(adapter);
        // Up to 300 s uses seconds. Above 2700 s uses five-minute steps, with remainders truncated
        // (3600 s gives position 12). Anything between uses half-minute steps (900 s gives
        // position 30). setUnit runs before setProgress so the new max is in place; SeekBar's
        // default max of 100 would clamp 250 s.
        if (initialSeconds <= 60 * 5) {
            unitSpinner.setSelection(0);
            unitMode = 0;
            setUnit(0);
            seekBar.setProgress(initialSeconds);
        } else if (initialSeconds > 60 * 45) {
            unitSpinner.setSelection(2);
            unitMode = 2;
            setUnit(2);
            seekBar.setProgress(initialSeconds / (60 * 5));
        } else {
            unitSpinner.setSelection(1);
            unitMode = 1;
            setUnit(1);
            seekBar.setProgress(initialSeconds / (60 / 2));
        }
        hideKeyboard();
        // Attached after the initial hideKeyboard, so that call's focus moves do not reach it;
        // afterwards any focus change on the title cancels the auto-close.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (handler != null) try {
                    handler.removeCallbacks(finishTask);
                    handler.removeCallbacksAndMessages(null);
                } finally {
                    handler = null;
                }
            }
        });
    } //on create

    /**
     * Moves focus off the title field to the parent layout, then hides the soft keyboard with that
     * layout's window token.
     */
    public final void hideKeyboard() {
        parentLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
        parentLayout.requestFocus();
    }

    /**
     * Ranges per unit are 300 one-second steps (5 min), 90 half-minute steps (45 min) or 96
     * five-minute steps (8 h). The text is redrawn for the current position, which a smaller max
     * clamps.
     */
    public final void setUnit(int spinnerPosition) {
        unitMode = spinnerPosition;
        switch (spinnerPosition) {
            case 0:
                seekBar.setMax(60 * 5);
                break;
            case 1:
                seekBar.setMax(60 * 90 / 60);
                break;
            case 2:
                seekBar.setMax(8 * 12);
                break;
        }
        seekBar.setProgress(seekBar.getProgress());
        String formatted = formatTime(seekBar.getProgress());
        timeText.setText(formatted);
    }

    //----------------------------------
    public static void setVoiceMode(ShortTimerEditTime mainform, boolean editing) {
        // While listening, the voice progress bar replaces the title field. In preset mode the
        // check box ends visible either way, while in event mode it stays hidden.
        if (editing) {
            mainform.voiceProgress.setVisibility(View.VISIBLE);
            mainform.titleEdit.setVisibility(View.GONE);
            if (mainform.dbId != 0) {
                mainform.checkBox.setVisibility(View.GONE);
                return;
            }
        } else {
            mainform.voiceProgress.setVisibility(View.GONE);
            mainform.titleEdit.setVisibility(View.VISIBLE);
            if (mainform.dbId != 0) return;
        }
        mainform.checkBox.setVisibility(View.VISIBLE);
    } //set voice mode

    //-------------------------------------
    //---- VOICE LISTENER CLASS -----------
    public final class SpeechCallback implements VoiceInput.VoiceCallback {
        /**
         * Set once a result is handled, so a repeated batch is ignored until speech begins again
         * or listening stops.
         */
        public boolean busy = false;

        public SpeechCallback() {
        }

        @Override
        public final void onBeginningOfSpeech2() {
            busy = false;
            setVoiceMode(ShortTimerEditTime.this, true);
        }

        @Override
        public final void onEndOfSpeech2() {
            setVoiceMode(ShortTimerEditTime.this, false);
        }

        @Override
        public final void onError(int error) {
            setVoiceMode(ShortTimerEditTime.this, false);
        }

        @Override
        public final void onStopped() {
            busy = false;
        }

        @Override
        public final void onResults2(ArrayList<String> data) {
            // The first phrase replaces the title; an empty list only clears it.
            if (data == null) return;
            if (busy) return;
            busy = true;
            setVoiceMode(ShortTimerEditTime.this, false);
            titleEdit.setText("");
            if (data.size() > 0) {
                String currTxt = data.get(0);
                try {
                    titleEdit.setText(currTxt);
                } catch (Exception e) {
                }
            } //count > 0
        } //on results

        @Override
        public final void onRmsChanged2(int length, int rms) {
            voiceProgress.setMax(length);
            voiceProgress.setProgress(rms);
        } //on rms changed

        @Override
        public final void onReady() {
            setVoiceMode(ShortTimerEditTime.this, true);
        }
    }//speech recognizer class

    //--------------------------------------------------

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    } //options item selected

    @Override
    public final void onStart() {
        super.onStart();
    } //onStart

    @Override
    public final void onStop() {
        super.onStop();
    } //onStop

    @Override
    public final void onDestroy() {
        // Releases the recognizer and cancels any pending auto-close. instance is cleared before
        // super, so FinishTask finds no screen to close.
        VoiceInput.destroyRecognizer();
        if (handler != null) try {
            handler.removeCallbacks(finishTask);
            handler.removeCallbacksAndMessages(null);
        } finally {
            handler = null;
        }
        instance = null;
        super.onDestroy();
    }
}
