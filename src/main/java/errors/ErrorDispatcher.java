package errors;

import ru.talrolor.schedule.utils.VoiceInput.VoiceCallback;

/**
 * Hands a recogniser's error code to the callback; VoiceInput posts it to the UI thread.
 */
public final class ErrorDispatcher implements Runnable {
	public final VoiceCallback callback;
	public final int code;
	public final int kind;

	public ErrorDispatcher(VoiceCallback callback, int code, int kind) {
		this.callback = callback;
		this.code = code;
		this.kind = kind;
	}

	@Override
	public final void run() {
		callback.onError(code);
	}
}
