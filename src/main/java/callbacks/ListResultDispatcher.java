package callbacks;

import java.util.ArrayList;

import ru.talrolor.schedule.utils.VoiceInput.VoiceCallback;

/**
 * Hands a recogniser's result list to the callback; VoiceInput posts it to the UI thread.
 */
public final class ListResultDispatcher implements Runnable {
	public final VoiceCallback callback;
	public final ArrayList<String> results;
	public final int kind;

	public ListResultDispatcher(VoiceCallback callback, ArrayList<String> results, int kind) {
		this.callback = callback;
		this.results = results;
		this.kind = kind;
	}

	@Override
	public final void run() {
		callback.onResults2(results);
	}
}
