/*
 * Edits a short timer: a spinner picks a unit scale, a SeekBar picks a step count, and formatTime
 * turns that step into a readable duration in timeText. With no db_id extra, the screen returns
 * the chosen seconds, the cleaned title and the inverted checkbox state to its caller. With a
 * db_id, it only renames the stored event, hides the time controls, and closes itself after 2.5 s
 * unless the user focuses the text field or starts voice input. setMode, formatTime and
 * buttonOkClick all read unitMode, so the SeekBar max and the step-to-seconds factor must stay in
 * step across them.
 */
package ru.talrolor.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;

public class ShortTimerEditTime extends BaseActivity2 {
	
	/**
	 * Set in onCreate and cleared in onDestroy; the delayed auto-close runnable finishes the
	 * activity through it, so it does nothing once the screen is destroyed.
	 */
	public static ShortTimerEditTime instance=null;

	/**
	 * Static copies of the loaded event's title and category, reset to empty on each onCreate;
	 * buttonOkClick reads them when saving a rename.
	 */
	public static String taskTitle;
	public static String taskNote;
	
	RelativeLayout rootLayout;
	
	//UI
	Spinner spinner;
	TextView timeText;
	SeekBar seekBar;
	ProgressBar progressBar;
	EditText editText;
	ImageButton rightButton;
	ImageButton leftButton;
	CheckBox checkBox;
	ImageButton startButton;
	Handler handler;
	
	/**
	 * Auto-close task; once the user interacts, the handler is set to null, so later checks treat
	 * a null handler as no pending close.
	 */
	Runnable hideRunnable = null; 
    int seconds;
    /**
     * 0, 1 or 2, matching the spinner position: steps of 1 s, 30 s or 300 s.
     */
    int unitMode = 0;
    /**
     * Non-zero means an existing stored event is being renamed instead of a new timer being
     * configured.
     */
    int dbId = 0;
    String title = "";
    boolean checked= false;
    /**
     * Non-zero when the extra from_edit is set; only then is the auto-close skipped.
     */
    public int fromEdit = 0;

	String secondsUnit;
	String minutesUnit;
	String hoursUnit;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_timer_edit_time);

        Intent i = getIntent();
        if(i==null) {
        	finish();
        	return;
        }
        
        taskTitle="";
    	taskNote = "";
        instance = this;
        // Defaults to 10 seconds when the caller sends no duration.
        seconds = i.getIntExtra("seconds", 10);
        dbId = i.getIntExtra("db_id", 0);
        title = i.getStringExtra("title");
    	fromEdit = i.getIntExtra("from_edit", 0);

        if(title==null) title="";
        checked = i.getBooleanExtra("checked", false);
        
	    rootLayout = (RelativeLayout) findViewById(R.id.parentlay);
        spinner = (Spinner) findViewById(R.id.spinnerEditShort);
        timeText = (TextView) findViewById(R.id.editTextEditShort);
        seekBar = (SeekBar) findViewById(R.id.seekBarEditShort);
        progressBar = (ProgressBar) findViewById(R.id.progressBarHUI);
        editText = (EditText) findViewById(R.id.editTextHUI);
        rightButton = (ImageButton) findViewById(R.id.imageButtonShortRight);
        leftButton = (ImageButton) findViewById(R.id.imageButtonShortLeft);
        checkBox = (CheckBox) findViewById(R.id.checkBoxShortTime);
        startButton = (ImageButton) findViewById(R.id.buttonStartShort);
        
        // The box shows the inverse of the checked extra, and buttonOkClick inverts it back, so an
        // unchanged box returns the value it received.
        checkBox.setChecked(!checked);
        editText.setText(title);
        if(dbId!=0) {
            startButton.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        	seekBar.setVisibility(View.GONE);
        	checkBox.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            
            // The store is loaded before the lookup; a missing event ends the screen at once.
            DataStore.load();
            
            Event e = DataStore.reminderDatabase.getEvent(dbId);
            if (e==null) {
	        	finish();
	        	return;
            }
	        else {
		    	taskTitle = e.title;
		    	taskNote = e.category;
		        // The current title becomes the hint and the field starts empty; leaving it blank
		        // keeps the title, because buttonOkClick skips saving an empty title.
		        editText.setHint(e.title);
		        editText.setText("");
		        
		    		// close the screen automatically unless it was opened from the editor
		    		if(fromEdit==0){
			    		if (handler!=null) {
		    				try {
		    					handler.removeCallbacks(hideRunnable);
		    					handler.removeCallbacksAndMessages(null);
	    					} catch (Exception e1) {}
	    				} 
		
		    			handler = new Handler();
		    			if(hideRunnable==null)
		    				hideRunnable = new Runnable() { public void run(){ if(ShortTimerEditTime.instance!=null) 
		    													try {
		    														ShortTimerEditTime.instance.finish();
		    													} catch(Exception e) {
		    													
		    													}}};
		    			// Closes the screen 2500 ms later; focusing the text field or starting
		    			// voice input cancels this.
		    			handler.postDelayed(hideRunnable, 2500);
		    		}
	        }
	    }
        else {
        	startButton.setVisibility(View.VISIBLE);
        }
        
        // Every progress change, whether from the user, the arrow buttons or setMode, refreshes
        // the label and records activity through MainActivity.markInteraction.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override 
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
     
            @Override 
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	String time = formatTime(progress);
            	timeText.setText(time);
            	MainActivity.markInteraction();
            }
        });
     
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		    	unitMode = position;
		    	setMode(unitMode);
	            MainActivity.markInteraction();
        	}
        	@Override
        	public void onNothingSelected(AdapterView<?> parent){
        	}
        });

        secondsUnit = getResources().getString(R.string.my_sec);
        minutesUnit = getResources().getString(R.string.my_min);
        hoursUnit = getResources().getString(R.string.my_hour);
        String[] stringArray = getResources().getStringArray(R.array.spinnerSortTimerValues);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_element, stringArray);
        
        
        spinner.setAdapter(adapter);
        
        // Picks the smallest scale that holds the incoming duration and converts it to steps.
        // setMode runs before setProgress so the new max is already in place, since a SeekBar
        // clamps progress to its current max (100 by default). Integer division truncates, so 310
        // s becomes 10 steps of 30 s (300 s), and anything above 96 × 300 = 28800 s is clamped to
        // the max.
        if(seconds<=300){
        	spinner.setSelection(0);
        	unitMode = 0;
        	setMode(unitMode);
        	seekBar.setProgress(seconds);
        }
        else if(seconds <= 60 * 45){
        	spinner.setSelection(1);
        	unitMode = 1;
        	setMode(unitMode);
        	seekBar.setProgress(seconds/30);
        }
        else{
        	spinner.setSelection(2);
        	unitMode = 2;
        	setMode(unitMode);
        	seekBar.setProgress(seconds/300);
        }
        hideKeyboard();

            // Any focus change on the title field cancels the auto-close for good by dropping the
            // handler.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (handler!=null) {
	    				try {
	    					handler.removeCallbacks(hideRunnable);
	    					handler.removeCallbacksAndMessages(null);
    					} finally { 
    						handler = null;
    					}
    				} 
				}
			});
    }
    
    @Override
    protected void onStart()
    {
        // The activity is about to become visible.
    	super.onStart();
    	
    }
    @Override
    public void onDestroy() {

    	// Stops any running recognition and cancels the pending close, so the runnable cannot act
    	// after the screen is gone.
    	VoiceRecognizer.stop();
    	
    	if (handler!=null) {
    		try{
				handler.removeCallbacks(hideRunnable);
				handler.removeCallbacksAndMessages(null);
		
			}
    		finally { 
				handler = null;
    		}
    	}
	    	
    	instance = null;
    	super.onDestroy();
    }
    @Override
    protected void onStop()
    {
        // The activity is no longer visible (it is now "stopped")
    	super.onStop();
    }
    
    /**
     * Sets the SeekBar range for the unit: 300 one-second steps (5 min), 90 thirty-second steps
     * (45 min) or 96 five-minute steps (8 h); an unknown mode keeps the current max. Re-setting
     * progress to itself lets the SeekBar clamp it to the new max, then the label is redrawn on
     * the new scale.
     */
    public final void setMode(int unitMode){
        this.unitMode = unitMode;
    	switch (this.unitMode) {
		case 1:
			seekBar.setMax(90);
			
			break;
        case 2:	
        	seekBar.setMax(96);
			
			break;
		case 0:
			seekBar.setMax(300);
			break;
		default:
			break;
    	}
        seekBar.setProgress(seekBar.getProgress());
    	timeText.setText(formatTime(seekBar.getProgress()));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_settings)
            return true;
        else            
        	return super.onOptionsItemSelected(item);
    }

 
    
    /**
     * Moves focus to the root layout before and after hiding the soft keyboard, so the title field
     * is left without focus.
     */
    private void hideKeyboard(){
    	rootLayout.requestFocus();
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);	 
	    rootLayout.requestFocus();
	    
    }
    
    /**
     * Maps recognizer callbacks onto showProgress and the title field; onRecognitionProgress
     * drives progressBar's max and position.
     */
    protected final class VoiceRecognitionListener implements VoiceRecognizer.VoiceListener {

		@Override
		public void onRecognitionStart() {
			showProgress(true);
		}

		@Override
		public void onRecognitionStop() {
			showProgress(false);
		}

		@Override
		public void onRecognitionError() {
			showProgress(false);
		}

		@Override
		public void onRecognitionReady() {
			showProgress(true);
		}

		@Override
		public void onResults(ArrayList<String> results) {
			// A null list leaves the display untouched, progress bar included; an empty list
			// clears the field; otherwise the first candidate becomes the title.
			if (results == null) return;
			showProgress(false);
			editText.setText("");
			if(results.size()>0) {
	            String newString = results.get(0);
	            try {
	            	editText.setText(newString);
	            } catch(Exception e) { }
			}
		}

		@Override
		public void onRecognitionProgress(int max, int progress) {
	        progressBar.setMax(max);
	        progressBar.setProgress(progress);
		}

    }
	
	/**
	 * Cancels the auto-close, hides the keyboard, creates the listener once and reuses it, then
	 * starts recognition.
	 */
	public void voiceTextStart(View v){
		MainActivity.markInteraction();
		if (handler!=null) {
			try {
				handler.removeCallbacks(hideRunnable);
				handler.removeCallbacksAndMessages(null);
			} finally { 
				handler = null;
			}
		}
		hideKeyboard();
		if(voiceListener==null) voiceListener = new VoiceRecognitionListener();
		VoiceRecognizer.start(this, voiceListener);
	}
	VoiceRecognitionListener voiceListener;
    /**
     * Converts a step count to seconds with the unitMode factor, splits it into hours, minutes and
     * seconds, and joins them with the unit strings. Example: mode 1, progress 5 gives 150 s, then
     * 2 min and 30 s, shown as "2"+minutesUnit+" 30"+secondsUnit. Mode 2, progress 13 gives 3900
     * s, then 1 h and 5 min, shown as "1"+hoursUnit+" 05"+minutesUnit with no seconds part.
     */
    public final String formatTime(int progress) {
		int minutes = 0;
		int hours = 0;
    	switch (unitMode) {
		case 1: progress*=60.0/2.0;
			break;
		case 2: progress*=60.0*5.0;
			break;
    	}
		
		int summed = progress;
		if(summed>=3600){
			hours = summed/3600;
			summed-=hours*3600;
		}
		// The comparison is strict, so a remainder of exactly 60 stays as seconds: mode 1 with
		// progress 2 gives "60"+secondsUnit.
		if(summed>60){
			minutes = summed/60;
			summed-=minutes*60;
		}
		
		String result;
		if(hours>0){
			result = String.valueOf(hours) + hoursUnit + " " + padTwo(String.valueOf(minutes)) + minutesUnit + " ";
			// the largest unit shows no seconds
			if(unitMode!=2)
				result = result + padTwo(String.valueOf(summed)) + secondsUnit;
		}
		else if(minutes>0){
			result = String.valueOf(minutes) + minutesUnit + " ";
			if(unitMode!=2)
				result = result + padTwo(String.valueOf(summed)) + secondsUnit;
		}
		else{
			result = String.valueOf(summed) + secondsUnit;
		}
		
		// Removes the trailing space left when mode 2 omits the seconds part.
		result = result.trim();
		
    	return result;
	}
   
	/**
	 * Left-pads a one-character number with a zero ("5" becomes "05"); longer strings pass through
	 * unchanged.
	 */
	private static String padTwo(String str) {
	   return str.length() >= 2 ? str : "0" + str;
	}
	
	/**
	 * Steps one unit down; the SeekBar clamps at 0, and the label is set here as well as by the
	 * change listener.
	 */
	public void onButtonLeftClick(View view) {
		seekBar.setProgress(seekBar.getProgress()-1);
    	timeText.setText(formatTime(seekBar.getProgress()));
    }

    /**
     * Steps one unit up; the SeekBar clamps at the max set by setMode.
     */
    public void onButtonRightClick(View view) {
		seekBar.setProgress(seekBar.getProgress()+1);
    	timeText.setText(formatTime(seekBar.getProgress()));

    }

    /**
     * In new-timer mode, returns seconds as steps times the factor (×30 in mode 1, ×300 in mode 2
     * or any other mode, ×1 in mode 0), so 4 steps in mode 1 give 120; a click from the start
     * button also adds start = 1. In rename mode, saves a non-empty cleaned title, sends the
     * broadcast and refreshes widgets, and returns saved = 1 even when nothing was saved. Both
     * paths finish the screen.
     */
    public void buttonOkClick(View v) {
    	if(dbId==0){
			Intent i = new Intent();
			
			int newSeconds;
	    	switch (unitMode) {
	        case 2:	default:
	        	newSeconds = seekBar.getProgress()*300;
				break;
			case 1: newSeconds = seekBar.getProgress()*30;
				break;
	    	case 0:
	    		newSeconds = seekBar.getProgress();
				
	    	}
			
			int viewId = 0;
			if (v!=null)
				viewId = v.getId();
			
			
			if(viewId == R.id.buttonStartShort)
				i.putExtra("start", 1);
			
			
			i.putExtra("seconds", newSeconds);
			i.putExtra("title", AppUtils.cleanText(editText.getText().toString(), " "));
			// Inverted back from what the checkbox displays; see onCreate.
			i.putExtra("checked", !checkBox.isChecked());
			
			setResult(RESULT_OK, i);
    	}
    	else {
        	DataStore.load();
        	
        	String newTitle = AppUtils.cleanText(editText.getText().toString(), " ");
        	
        	if(newTitle.length()>0) {
	        	// The second argument is the stored category, falling back to the original title
	        	// when the category is null or empty.
	        	if(taskNote==null) taskNote = "";
	        	if(taskNote.length()==0) {
	        		DataStore.reminderDatabase.saveEvent(newTitle, taskTitle, dbId);
	        	}
	        	else DataStore.reminderDatabase.saveEvent(newTitle, taskNote, dbId);
		    	
	        	sendBroadcast(new Intent("ru.talrolor.schedule.serviceback"));
	        	Receiver.updateWidgets(this);
        	}
        	
			Intent i = new Intent();
			i.putExtra("saved", 1);
			setResult(RESULT_OK, i);
    	}
	    	
	    finish();
    }
    
	/**
	 * While recognition runs, the progress bar replaces the title field. The checkbox shows only
	 * for a new timer, and stopping does not re-show it in rename mode.
	 */
	final void showProgress(boolean progress) {
		if (progress) {
			progressBar.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			if (dbId==0) checkBox.setVisibility(View.VISIBLE);
			else checkBox.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			if (dbId==0) checkBox.setVisibility(View.VISIBLE);
		}
	}


}
