/*
 * Speaks one text per instance through Android TextToSpeech. Every instance shares static parallel
 * lists of pending texts and callbacks, and a stack of engines. The constructor appends its text
 * and callback, and start creates the engine, whose onInit then speaks the text. The utterance
 * listener runs the callback, removes the entry and shuts the engine down. Each instance finds its
 * own entry by identity, and completeCurrent clears the callback slot, so a callback runs at most
 * once.
 */
package app.text;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import app.theme.BaseScheduleActivity;

/**
 * Speaks queued texts with TextToSpeech and runs the callback of each text when it is done.
 */
public final class TtsSpeaker implements TextToSpeech.OnInitListener {
	/**
	 * Every engine that start creates is pushed here, so shutdownAll can reach them all.
	 */
	public static final Stack<TextToSpeech> speakers = new Stack<>();
	/**
	 * The texts and callbacks lists are parallel and are guarded by locking texts: index i of one
	 * matches index i of the other.
	 */
	public static final ArrayList<String> texts = new ArrayList<>();
	public static final ArrayList<Runnable> callbacks = new ArrayList<>();
	public UtteranceProgressListener listener;

	public final Context context;
	public final int streamType;
	public final Locale locale;
	private final String entry;
	public TextToSpeech tts;
	public boolean ready = false, initialized = false;

	public TtsSpeaker(Context context, String sayThis, Runnable callback, int stream2) {
		BaseScheduleActivity.applyLanguage(context);
		this.context = context;
		this.locale = ScheduleText.getLocale();
		ready = false;

		sayThis = sayThis == null ? "" : sayThis;
		// A fresh String object gives this instance an identity no other entry shares, even for
		// equal text, and findCurrentIndex relies on that.
		entry = new String(sayThis.trim());
		synchronized (texts) {
			texts.add(entry);
			callbacks.add(callback);
		}

		streamType = stream2;
	}

	/**
	 * Clears the pending lists, then pops and shuts down engines until pop throws on the empty
	 * stack, which ends the loop.
	 */
	public static void shutdownAll() {
		synchronized (texts) {
			texts.clear();
			callbacks.clear();
		}
		try {
			while (true) {
				TextToSpeech old = speakers.pop();
				if (old != null) {
					try {
						old.shutdown();
						old.stop();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public final int findCurrentIndex() {

		texts.size();

		int prevI = -1;

		synchronized (texts) {
			for (int i = 0; i < texts.size(); i++) {
				// The entry added by this speaker is the current one; -1 once it is gone.
				if (texts.get(i) == entry) {
					return i;
				}
			}
		}
		return prevI;
	}

	public final String currentText() {
		synchronized (texts) {
			int i = findCurrentIndex();
			if (i >= 0 && i < texts.size() && i < callbacks.size()) {
				return texts.get(i);
			}
		}
		return "";
	}

	/**
	 * Without an engine, the callback runs at once.
	 */
	public final void speakCurrent() {
		if (tts == null) {
			completeCurrent();
			return;
		}
		tts.setOnUtteranceProgressListener(listener);
		String txt = currentText();
		Bundle bun = new Bundle();
		String sid = "SheduleSpeekStringId";
		bun.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, sid);
		bun.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
		int res = tts.speak(txt, TextToSpeech.QUEUE_FLUSH, bun,
				bun.getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
		// A result other than 0 (SUCCESS) means speak was refused, so the callback runs and the
		// entry is removed here.
		if (res != 0) {
			completeCurrent();
			removeCurrent();
		}
	}
	/**
	 * Removes a string and his callback.
	 */
	public final void removeCurrent() {
		synchronized (texts) {
			int i = findCurrentIndex();
			if (i >= 0 && i < texts.size() && i < callbacks.size()) {
				texts.remove(i);
				callbacks.remove(i);
			}
		}
	}

	/**
	 * Takes the callback out under the lock but runs it outside the lock, so the callback does not
	 * hold texts while it runs.
	 */
	public final void completeCurrent() {
		Runnable callback = null;
		synchronized (texts) {
			int i = findCurrentIndex();
			if (i >= 0 && i < texts.size() && i < callbacks.size()) {

				callback = callbacks.get(i);
				callbacks.set(i, null);
			}
		}
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * Empty text or a missing locale completes the entry without speaking; a second call after
	 * initialization returns at once.
	 */
	synchronized public TtsSpeaker start() {
		if (texts == null || currentText().length() < 1 || locale == null) {
			completeCurrent();
			return this;
		}
		if (initialized) {
			return this;
		}
		if (initialized && !ready) {
			completeCurrent();
			return this;
		}

		initialized = true;
		// Both the done and error paths run the callback, drop the entry, and release this engine.
		listener = new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				try {
					completeCurrent();
				} catch (Exception e) {
				}
				try {
					removeCurrent();
					speakers.remove(tts);
					tts.shutdown();
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(String utteranceId) {
				try {
					completeCurrent();
				} catch (Exception e) {
				}
				try {
					removeCurrent();
					speakers.remove(tts);
					tts.shutdown();
				} catch (Exception e) {
				}
			}
		};

		if (tts == null) {
			ready = false;
			try {
				// The engine status arrives later in onInit; until then ready stays false and
				// nothing is spoken here.
				tts = new TextToSpeech(context, this);
				speakers.push(tts);
			} catch (Exception e) {
				completeCurrent();
				return this;
			}
		}
		try {
			tts.setLanguage(locale);
		} catch (Exception e) {
		}
		if (ready && tts != null) {
			speakCurrent();
		}
		return this;
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {
			try {
				ready = true;
				String txt = currentText();
				if (txt == null || txt.length() == 0) {
					completeCurrent();
					return;
				}
				tts.setLanguage(locale);
				if (txt.equalsIgnoreCase("  ")) {
					tts.setLanguage(locale);
					completeCurrent();
					if (speakers.size() < 2) {
						shutdownAll();
					}
					removeCurrent();
				} else {
					speakCurrent();
				}
				return;
			} catch (Exception e) {
			}

		}
		// A failed status, or an exception above, still runs the callback.
		completeCurrent();
	}
}
