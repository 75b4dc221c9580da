/*
 * Fills up to three text fields by voice or by typing and keeps their contents in static fields
 * that outlive the activity. A voice button records the active row in a static id, hides the
 * keyboard and starts VoiceRecognizer with a RecognizerCallback created on first use. The
 * callback's events swap that row's edit text for a progress bar that shows the input level, then
 * write the recognised phrases back. Texts are saved on pause and on OK, restored in onCreate, and
 * the recognizer is released on destroy.
 */
package ru.talrolor.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class GeoVoiceActivity extends BaseActivity2 {
    /**
     * View id of the last pressed voice button. Every callback method uses it to pick the row; 0
     * means none has been pressed yet.
     */
    static int activeButtonId = 0;
    GeoVoiceActivity.RecognizerCallback voiceListener;
    RelativeLayout parentLayout;
    ProgressBar progressBar1, progressBar2, progressBar3;
    EditText editText1, editText2, editText3;
    /**
     * Points at the live activity from the start of onCreate until onDestroy, and is null
     * otherwise.
     */
    public static GeoVoiceActivity instance = null;
    public static String savedText1 = null;
    public static String savedText2 = null;
    public static String savedText3 = null;

    RelativeLayout layout1, layout2, layout3;
    public int hideMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_voice);
        parentLayout = (RelativeLayout) findViewById(R.id.parentRelay);
        // Focus goes to the parent layout, so no edit text holds focus when the screen opens.
        parentLayout.requestFocus();
        progressBar1 = (ProgressBar) findViewById(R.id.progressBarHUI_1);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBarHUI_2);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBarHUI_3);
        editText1 = (EditText) findViewById(R.id.editTextHUI_1);
        editText2 = (EditText) findViewById(R.id.editTextHUI_2);
        editText3 = (EditText) findViewById(R.id.editTextHUI_3);

        // Each field is restored in its own try, so a failure in one still lets the others be
        // filled.
        try {
            editText1.setText(savedText1);
        } catch (Exception ex) {
        }
        ;
        try {
            editText2.setText(savedText2);
        } catch (Exception ex) {
        }
        ;
        try {
            editText3.setText(savedText3);
        } catch (Exception ex) {
        }
        ;

        Intent intent = this.getIntent();
        if (intent != null) {
            hideMode = intent.getIntExtra("hide", 0);
        }
        layout1 = (RelativeLayout) findViewById(R.id.relativeLayoutHUI_1);
        layout2 = (RelativeLayout) findViewById(R.id.relativeLayoutHUI_2);
        layout3 = (RelativeLayout) findViewById(R.id.relativeLayoutHUI_3);
        // Hide mode 1 shows only the first row; any other value shows all three.
        if (hideMode == 1) {
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
        }
        ;
    }

    @Override
    public void onDestroy() {
        VoiceRecognizer.release();
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Trimmed texts are stored on every pause, so the next onCreate shows them again.
            savedText1 = editText1.getText().toString().trim();
            savedText2 = editText2.getText().toString().trim();
            savedText3 = editText3.getText().toString().trim();
        } catch (Exception ex) {
        }
        ;
        super.onPause();
    }

    public void onOKVoice(View v) {
        try {
            savedText1 = editText1.getText().toString().trim();
            savedText2 = editText2.getText().toString().trim();
            savedText3 = editText3.getText().toString().trim();
        } catch (Exception ex) {
        }
        ;
        // The result carries no extras; the entered texts are kept only in savedText1 to
        // savedText3.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu on this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void voiceTextStartGEO(View view) {
        if (view != null) {
            activeButtonId = view.getId();
            MainActivity.markInteraction();
            (parentLayout).requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
            ;
            (parentLayout).requestFocus();
            // The callback is created once per activity and reused for later presses.
            if (voiceListener == null) {
                voiceListener = new RecognizerCallback();
            }

            VoiceRecognizer.startListening(this, voiceListener);
        }
    }

    /**
     * Swaps the active row between progress bar and edit text. True shows the bar and removes the
     * field from the layout with GONE, and false restores the field. An id matching no row changes
     * nothing.
     */
    final void setProgressVisible(boolean b) {
        if (b) {
            if (activeButtonId == R.id.imageButtonHUI_1) {
                progressBar1.setVisibility(View.VISIBLE);
                editText1.setVisibility(View.GONE);
            } else if (activeButtonId == R.id.imageButtonHUI_2) {
                progressBar2.setVisibility(View.VISIBLE);
                editText2.setVisibility(View.GONE);
            } else if (activeButtonId == R.id.imageButtonHUI_3) {
                progressBar3.setVisibility(View.VISIBLE);
                editText3.setVisibility(View.GONE);
            }
            ;
        } else {
            if (activeButtonId == R.id.imageButtonHUI_1) {
                progressBar1.setVisibility(View.GONE);
                editText1.setVisibility(View.VISIBLE);
            } else if (activeButtonId == R.id.imageButtonHUI_2) {
                progressBar2.setVisibility(View.GONE);
                editText2.setVisibility(View.VISIBLE);
            } else if (activeButtonId == R.id.imageButtonHUI_3) {
                progressBar3.setVisibility(View.GONE);
                editText3.setVisibility(View.VISIBLE);
            }
            ;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected final class RecognizerCallback implements VoiceRecognizer.VoiceListener {

        @Override
        public final void onListening() {
            setProgressVisible(true);
        }

        @Override
        public final void onFinished() {
            // Finishing and failing both bring the field back in place of the bar.
            setProgressVisible(false);

        }

        @Override
        public final void onFailed() {
            setProgressVisible(false);

        }

        @Override
        public final void onStarted() {
            setProgressVisible(true);
        }


        @Override
        public final void onResults(ArrayList<String> data) {
            // A null list returns before anything changes, including the progress bar.
            if (data == null) return;
            setProgressVisible(false);
            if (activeButtonId == 0) return;
            // The active field is cleared before writing, so an empty result list leaves it blank.
            if (activeButtonId == R.id.imageButtonHUI_1) {
                editText1.setText("");
            } else if (activeButtonId == R.id.imageButtonHUI_2) {
                editText2.setText("");
            } else if (activeButtonId == R.id.imageButtonHUI_3) {
                editText3.setText("");
            }
            ;
            if (data.size() > 0) {
                String t1 = data.get(0);
                try {
                    // Only the first row spreads extra results. With results a, b and c from
                    // button 1, the fields become a, b and c. From button 2, only field 2 becomes
                    // a and the others keep their text.
                    if (activeButtonId == R.id.imageButtonHUI_1) {
                        editText1.setText(t1);
                        if (data.size() > 1) {
                            editText2.setText(data.get(1));
                        }
                        ;
                        if (data.size() > 2) {
                            editText3.setText(data.get(2));
                        }
                        ;
                    } else if (activeButtonId == R.id.imageButtonHUI_2) {
                        editText2.setText(t1);
                    } else if (activeButtonId == R.id.imageButtonHUI_3) {
                        editText3.setText(t1);
                    }
                    ;
                    ;

                } catch (Exception ex2) {
                }
                ;
            }
            ;
        }

        @Override
        public final void onLevel(int maxVolume, int vol) {
            // The recognizer's level drives the active row's progress bar, with maxVolume as its
            // maximum and vol as its position.
            if (activeButtonId == R.id.imageButtonHUI_1) {
                progressBar1.setMax(maxVolume);
                progressBar1.setProgress(vol);
            } else if (activeButtonId == R.id.imageButtonHUI_2) {
                progressBar2.setMax(maxVolume);
                progressBar2.setProgress(vol);
            } else if (activeButtonId == R.id.imageButtonHUI_3) {
                progressBar3.setMax(maxVolume);
                progressBar3.setProgress(vol);
            }
            ;
        }
    }

}
