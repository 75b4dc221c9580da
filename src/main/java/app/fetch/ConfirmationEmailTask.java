/*
 * Opens the system chooser to send an email that carries a confirmation code. SyncManager posts it
 * to the settings screen's UI thread when a type 6 reply brings an invite code. If no app can
 * handle the send, a short toast says so instead.
 */
package app.fetch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import ru.talrolor.schedule.flow_settings.SettingsActivity;

public final class ConfirmationEmailTask implements Runnable {
    public final String code;

    public ConfirmationEmailTask(String s) {
        code = s;
    }

    @Override
    public void run() {
        // The activity is read from a static field, so it must be set when the task runs; the
        // chooser and the toast both use it.
        SettingsActivity activity = SettingsActivity.instance;
        String body =
                "Hello!\n\n" +
                        "Copy and paste this code into OpenSource sync system\n\n" +
                        "------\n" +
                        code +
                        "\n------\n";

        // The message/rfc822 type limits the chooser to apps that handle email messages.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Confirmation code for receiving events");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body + "\n\n\nhttps://play.google.com/store/apps/details?id=ru.talrolor.schedule");
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail from schedule app"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
