/*
 * Shows a dialog-style screen with three text fields, each filled by speech recognition started
 * from its own button. The static selectedFieldId records which button started listening, and it
 * routes the progress bar, sound level and recognized text to the matching field. VoiceInput
 * drives the inner VoiceResultCallback, and recognizer results arriving through onActivityResult
 * are passed to the same callback. Field texts are saved in static fields on pause and on OK and
 * are restored in onCreate. The "hide" extra set to 1 leaves only the first field visible.
 */
package ru.talrolor.schedule.flow_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.theme.WidgetDialogActivity;

import java.util.ArrayList;

import ru.talrolor.schedule.R;
import ru.talrolor.schedule.utils.VoiceInput;

/**
 * Voice enter
 */
public class GeoVoiceActivity
        extends WidgetDialogActivity {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static GeoVoiceActivity instance = null;

    public RelativeLayout parentLayout = null;

    /**
     * View id of the button that last started listening; 0 means none, and any id other than the
     * three HUI buttons makes every branch chain below do nothing.
     */
    public static int selectedFieldId = 0;

    public EditText editText1 = null;
    public EditText editText2 = null;
    public EditText editText3 = null;

    public RelativeLayout layoutTwo = null;
    public RelativeLayout layoutThree = null;

    public ProgressBar progressBar1 = null;
    public ProgressBar progressBar2 = null;
    public ProgressBar progressBar3 = null;

    /**
     * Static so the texts outlive the activity and refill the fields in onCreate; they stay null
     * until the first save.
     */
    public static String savedText1 = null;
    public static String savedText2 = null;
    public static String savedText3 = null;

    public int hideMode = 0;

    public void voiceTextStartGEO(View view) {

        if (view == null) {
            return;
        }

        // Recorded before listening starts, because every callback decides its target field from
        // this value.
        selectedFieldId = view.getId();

        // Focus moves to the parent and the keyboard is hidden, so no field is being edited while
        // recognized text is written into it.
        parentLayout.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);

        parentLayout.requestFocus();

        // Created once and reused, so its busy flag carries over between listening sessions.
        if (voiceCallback == null) {
            voiceCallback = new VoiceResultCallback();
        }

        VoiceInput.startListening(this, voiceCallback, true);
    }

    public VoiceResultCallback voiceCallback = null;

    /**
     * Swaps visibility for the selected field only: turning on shows its progress bar in place of
     * its text, and turning off does the reverse.
     */
    public static void toggleProgress(GeoVoiceActivity g, boolean turnOn) {

        if (turnOn) {

            if (selectedFieldId == R.id.imageButtonHUI_1)  {
                g.progressBar1.setVisibility(View.VISIBLE);
                g.editText1.setVisibility(View.GONE);
            }
            else if (selectedFieldId == R.id.imageButtonHUI_2) {
                g.progressBar2.setVisibility(View.VISIBLE);
                g.editText2.setVisibility(View.GONE);
            }
            else if (selectedFieldId == R.id.imageButtonHUI_3) {
                g.progressBar3.setVisibility(View.VISIBLE);
                g.editText3.setVisibility(View.GONE);
            }
        }
        else {

            if (selectedFieldId == R.id.imageButtonHUI_1) {
                g.progressBar1.setVisibility(View.GONE);
                g.editText1.setVisibility(View.VISIBLE);
            }
            else if (selectedFieldId == R.id.imageButtonHUI_2) {
                g.progressBar2.setVisibility(View.GONE);
                g.editText2.setVisibility(View.VISIBLE);
            }
            else if (selectedFieldId == R.id.imageButtonHUI_3) {
                g.progressBar3.setVisibility(View.GONE);
                g.editText3.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * The busy flag lets only the first results delivery of a session fill the fields; beginning
     * of speech and stop reset it.
     */
    public final class VoiceResultCallback
    implements VoiceInput.VoiceCallback {
        @Override
        public void onBeginningOfSpeech2() {
            busy = false;
            toggleProgress(GeoVoiceActivity.this, true);
        }

        public boolean busy = false;

        @Override
        public void onStopped() {
            busy = false;

        }

        @Override
        public void onRmsChanged2(int maxLevel, int rmsDB) {
            if (selectedFieldId == R.id.imageButtonHUI_1) {
                // The maximum is set before the progress, so the progress bar clamps the level
                // against the new range.
                progressBar1.setMax(maxLevel);
                progressBar1.setProgress(rmsDB);
            }
            else if (selectedFieldId == R.id.imageButtonHUI_2) {
                progressBar2.setMax(maxLevel);
                progressBar2.setProgress(rmsDB);
            }
            else if (selectedFieldId == R.id.imageButtonHUI_3) {
                progressBar3.setMax(maxLevel);
                progressBar3.setProgress(rmsDB);
            }
        }

        @Override
        public void onError(int i) {
            toggleProgress(GeoVoiceActivity.this, false);
        }

        @Override
        public void onResults2(ArrayList<String> results) {

            if (results == null) {
                return;
            }
            // Results can arrive both from VoiceInput and through onActivityResult; after the
            // first delivery, later ones are ignored until busy is reset.
            if (busy) {
                return;
            }
            busy = true;

            // The progress bar is hidden even when no field is selected, so it never stays on.
            toggleProgress(GeoVoiceActivity.this, false);

            if (selectedFieldId == 0) {
                return;
            }

            // The target field is cleared before the result list is checked, so an empty list
            // leaves the field blank.
            if (selectedFieldId == R.id.imageButtonHUI_1) {
                editText1.setText("");
            }
            else if (selectedFieldId == R.id.imageButtonHUI_2) {
                editText2.setText("");
            }
            else if (selectedFieldId == R.id.imageButtonHUI_3) {
                editText3.setText("");
            }

            if (results.size() > 0) {

                String textRu = results.get(0);

                String text = textRu;

                try {

                    if (selectedFieldId != 0) {

                        if (selectedFieldId == R.id.imageButtonHUI_1) {
                            editText1.setText(text);
                            // Only a session started from the first button spreads alternatives:
                            // for ["a","b","c"] the three fields become a, b and c; the other
                            // buttons use only the top result.
                            if (results.size() > 1) {
                                editText2.setText(results.get(1));
                            }
                            if (results.size() > 2) {
                                editText3.setText(results.get(2));
                            }
                        }
                        else if (selectedFieldId == R.id.imageButtonHUI_2) {
                            editText2.setText(text);
                        }
                        else if (selectedFieldId == R.id.imageButtonHUI_3) {
                            editText3.setText(text);
                        }

                    }

                } catch (Exception exc) {
                }

            }
        }

        @Override
        public void onEndOfSpeech2() {
            toggleProgress(GeoVoiceActivity.this, false);
        }

        @Override
        public void onReady() {
            toggleProgress(GeoVoiceActivity.this, true);
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 22022 that carries data is handled.
        if ((resultCode != RESULT_OK) ||
                (requestCode != 22022) ||
                (data == null)) {

            return;
        }

        try {

            // Results are looked up under the platform's results key, then under
            // "results_recognition", then as a single string under a third key, which is wrapped
            // in a one-element list.
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results == null) {

                results = data.getStringArrayListExtra("results_recognition");
                if (results == null) {

                    String res = data.getStringExtra("ru.yandex.speechkit.gui.result");
                    if (res != null) {
                        results = new ArrayList<String>();
                        results.add(res);
                        // If no listening was started in this instance, voiceCallback is null; the
                        // exception is caught and the result dropped.
                        voiceCallback.onResults2(results);
                    }

                    return;

                }

            }

            voiceCallback.onResults2(results);

        } catch (Exception error) {
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the static reference is already set while the base
        // class runs.
        instance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_voice);

        parentLayout = findViewById(R.id.parentRelay);
        parentLayout.requestFocus();

        progressBar1 = findViewById(R.id.progressBarHUI_1);
        progressBar2 = findViewById(R.id.progressBarHUI_2);
        progressBar3 = findViewById(R.id.progressBarHUI_3);

        editText1 = findViewById(R.id.editTextHUI_1);
        editText2 = findViewById(R.id.editTextHUI_2);
        editText3 = findViewById(R.id.editTextHUI_3);

        // Each restore has its own try, so a failure on one field does not stop the others.
        try {
            editText1.setText(savedText1);
        }catch (Exception exc) {
        }
        try {
            editText2.setText(savedText2);
        }catch (Exception exc) {
        }
        try {
            editText3.setText(savedText3);
        }catch (Exception exc) {
        }

        Intent intent = getIntent();
        if (intent != null) {
            hideMode = intent.getIntExtra("hide", 0);
        }

        RelativeLayout layoutOne = findViewById(R.id.relativeLayoutHUI_1);
        layoutTwo = findViewById(R.id.relativeLayoutHUI_2);
        layoutThree = findViewById(R.id.relativeLayoutHUI_3);

        // Only mode 1 changes the layout; the first row is always shown.
        if (hideMode == 1) {
            layoutTwo.setVisibility(View.GONE);
            layoutThree.setVisibility(View.GONE);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {

        // The recognizer is released before the static instance is cleared.
        VoiceInput.destroyRecognizer();

        instance = null;
        super.onDestroy();

    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }

    /**
     * Saves the trimmed texts so that the next onCreate restores them; any exception here is
     * swallowed before the base call.
     */
    @Override
    public final void onPause() {
        try {
            savedText1 = editText1.getText().toString().trim();
            savedText2 = editText2.getText().toString().trim();
            savedText3 = editText3.getText().toString().trim();
        } catch (Exception exc) {
        }
        super.onPause();
    }

    public void onOKVoice(View v) {

        try {
            savedText1 = editText1.getText().toString().trim();
            savedText2 = editText2.getText().toString().trim();
            savedText3 = editText3.getText().toString().trim();
        } catch (Exception exc) {
        }

        // The result intent carries no extras; the texts are passed only through the static
        // savedText fields.
        Intent intent = new Intent();
        //setting it as a result
        setResult(RESULT_OK, intent);
        finish();
    }

}
