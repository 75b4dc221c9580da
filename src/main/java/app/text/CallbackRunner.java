/*
 * Wraps a voice callback and a kind code in a Runnable that, when run, calls the one callback
 * method the code selects.
 */
package app.text;

import ru.talrolor.schedule.utils.VoiceInput.VoiceCallback;

public final class CallbackRunner implements Runnable{
	public final VoiceCallback callback;
	public final int kind;

	public CallbackRunner(VoiceCallback callback, int kind) {
		this.callback = callback;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			callback.onEndOfSpeech2();
			break;
		case 1:
			callback.onReady();
			break;
		case 2:
			callback.onBeginningOfSpeech2();
			break;
		// Any kind other than 0, 1 or 2 reports a stop.
		default:
			callback.onStopped();
		}
	}
}
