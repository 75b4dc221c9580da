package ru.talrolor.schedule;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.location.LocationResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class Receiver extends BroadcastReceiver {

	final String LOG_TAG = "ReceiveMyLogs";
	/**
	 * Stays at -1 until checkEvents loads it from the notify_helper preferences. Any value below 1
	 * triggers that load, so it happens once per process.
	 */
	public static long lastNotifyTime = -1;
	public static long lastShowTime = -1;
	/**
	 * Time of the last accepted connectivity sync. Online events that arrive within 60 s of it are
	 * ignored.
	 */
	public static long lastConnectivityTime = 0;
	/**
	 * Last accepted pattern text from setVibrationPattern, already cut to 20 characters and
	 * trimmed.
	 */
	public static String vibrationText;
	/**
	 * The single MediaPlayer shared by all alert playback. playRunnable releases it and creates a
	 * new one; stopAlerts, stopPlaybackTask and the -4 action release it.
	 */
	private static MediaPlayer player;
	/**
	 * Sound channel preference read by playEventSound: 2 selects the alarm stream, 3 the music
	 * stream, and anything else the ring stream. A value of 1 also allows falling back to another
	 * stream when the chosen one is silent.
	 */
	public static int soundChannel;
	/**
	 * The URI given to the player: the event's own sound, the preference sound, or fallbackUri.
	 */
	public static Uri soundUri;
	/**
	 * System default ringtone and notification URIs, looked up once and cached.
	 */
	public static Uri ringtoneUri;
	public static Uri notificationUri;
	/**
	 * Second-choice URI used when soundUri cannot be opened or prepared: the notification sound
	 * for mode 1, the ringtone for mode 0.
	 */
	public static Uri fallbackUri;
	/**
	 * The event currently being alerted. playEventSound compares new events against it for
	 * priority, and clearing it makes pending playback steps stop.
	 */
	public static Event currentEvent;
	/**
	 * Playback stream. The initial 2 equals AudioManager.STREAM_RING, and playEventSound sets it
	 * again on every call.
	 */
	public static int streamType = 2;
	/**
	 * While true, the completion listener restarts the player, which repeats mode 0 sounds.
	 * Stopping code sets it false so that the next completion ends playback.
	 */
	static boolean looping = false;
	/**
	 * Ring length for mode 0 before stopPlaybackTask runs. playEventSound reloads it from
	 * preferences and replaces any value outside 20000 to 70000 ms with 50000.
	 */
	public static int closeTimeMs = 50000;
	/**
	 * stopHandler ends a started sound after its ring length. timeoutHandler ends the alert a
	 * fixed time after the request, even if playback never started. fadeHandler raises the volume
	 * after the quiet start.
	 */
	private static Handler stopHandler;
	private static Handler timeoutHandler;
	private static Handler fadeHandler;
	/**
	 * Last context seen by onReceive, showNotification or playEventSound. Background runnables
	 * that have no context of their own use it.
	 */
	public static Context appContext;
	/**
	 * Volume of the chosen stream, saved by playEventSound. playRunnable plays nothing when it is
	 * 0.
	 */
	static int currentVolume = 10;
	static AudioManager audioManager;

	/**
	 * Default texts for the wearable notification, loaded from resources on first use.
	 */
	public static String notifyTitle;
	public static String voicePrompt;
	/**
	 * Background bitmaps for the event and microphone wearable pages, decoded once and reused. The
	 * microphone one is recycled when the wearable option is turned off.
	 */
	static Bitmap wearBackground;
	static Bitmap wearMicBackground;

	/**
	 * Set by markNetStopPending. The next main check sends GpsThread a stop_net 2 command and
	 * clears the flag.
	 */
	private static boolean netStopPending;

	/**
	 * Stops every alert at once. It clears currentEvent and looping first, so an in-flight
	 * playRunnable or completion listener gives up. It then releases the player, drops pending
	 * stop work, stops voice recognition and sends GpsThread command 1; startGpsService sends that
	 * command only while GpsThread.running is set.
	 */
	public static void stopAlerts() {
		currentEvent = null;
		looping = false;
		playing = false;
		if (player != null) {
			try {
				player.stop();
				playing = false;
				player.reset();
				player.release();
				playing = false;
			} catch (Exception e) {
			}
		}
		if (stopHandler != null) {
			try {
				stopHandler.removeCallbacks(stopPlaybackTask);
				stopHandler.removeCallbacksAndMessages(null);
			} catch (Exception e1) {
			}
		}
		VoiceRecognizer.stop();

		startGpsService(MyApplication.context, 1);

	}

	/**
	 * When true, the next checkEvents runs its summary logic even inside the 4 h window. On that
	 * forced run the summary notification is skipped and only the widget warning is refreshed.
	 */
	public static boolean forceNotify = false;

	private static void showNotification(Context context, Event e, int isAlarm) {

		// A null context falls back to the application context. The result is also stored in
		// appContext for later background tasks.
		Context c = context;
		if (c == null) {
			c = MyApplication.context;
		}
		appContext = c;

		Intent openIntent = new Intent(c, MainActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int id = 0;
		if (e.type == 2) {
			openIntent.setAction("open_todo");
			openIntent.putExtra("tabnum", e.id);
		} else {
			openIntent.setAction("event_action_" + e.id);
			if (e.type == 0) {
				openIntent.putExtra("tabnum", 0);
			} else if (e.type == 1) {
				openIntent.putExtra("tabnum", 2);
			}
			openIntent.putExtra("db_id", e.id);
			id = e.id;
		}

		// Request code 120 with FLAG_CANCEL_CURRENT means each new post replaces the previous open
		// intent that used this code.
		PendingIntent pIntent = PendingIntent.getActivity(c, 120, openIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Resources resources = c.getResources();
		NotificationCompat.Builder bld = new NotificationCompat.Builder(
				c, "ru.talrolor.shedule.CHANNEL_01");
		int icon = R.drawable.ic_launcher_small;
		int icon_big = R.drawable.ic_launcher_small;
		// icon is the small status icon. icon_big is decoded only on API levels below 21, where it
		// becomes a scaled large icon.
		if (e.type == 0) {
			icon = R.drawable.ic_launcher_small;
			if (e.seconds == 1) {
				icon_big = R.drawable.ic_action_alarms_seconds;
			} else {
				icon_big = R.drawable.ic_action_alarms;
			}
		} else if (e.type == 1) {
			icon = R.drawable.ic_launcher_small;
			icon_big = R.drawable.ic_action_location_found_white;
		} else if (e.type == 2) {
			Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			bld.w = true;
			if (e.text != null && e.text.contains("\n")) {
				String[] ca = e.text.split("\\n");
				if (ca.length > 1) {
					NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();
					bigTextStyle.a(e.getSummary());
					bigTextStyle
							.b("- "
									+ ca.length
									+ " - "
									+ c.getResources().getString(
											R.string.app_name));
					for (int i = 0; i < ca.length; i++) {
						bigTextStyle.c(ca[i]);
					}

					bld = bld.setStyle(bigTextStyle);
				}
			}
			icon = R.drawable.ic_launcher_small_fill;
			if (e.id == 1) {
				icon_big = R.drawable.ic_action_go_to_today_widget;
			} else {
				icon_big = R.drawable.ic_action_alarms;
			}

		}

		// Large icon for older devices: the system large-icon size minus 16 dp of padding. For
		// example, a 64 dp slot gives a 48 dp bitmap.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
		int thumbnailHeight = (int) resources
				.getDimension(android.R.dimen.notification_large_icon_height);
		int thumbnailWidth = (int) resources
				.getDimension(android.R.dimen.notification_large_icon_width);

		bld.e = pIntent;
		if (Build.VERSION.SDK_INT >= 21 /* LOLLIPOP */) {
			bld.a(icon);
			bld.B = ContextCompat.getColor(
					c, R.color._color_app_blue_dark);
		} else {
			bld.a(icon);
			Bitmap bitM = BitmapFactory.decodeResource(resources, icon_big);
			Bitmap des = Bitmap.createScaledBitmap(bitM, thumbnailWidth - padding,
					thumbnailHeight - padding, false);
			bld.h = des;
		}
		bld.H = "ru.talrolor.shedule.CHANNEL_01";
		// When the event has no title, the notifi_event string is used instead.
		bld.c(e.title != null && e.title.length() > 0 ? e.title : resources
				.getString(R.string.notifi_event)).a(System.currentTimeMillis())
				.a(true).a(e.title).b(e.text);

		// Buttons are added only for type 0 reminders on a normal alert (isAlarm not 1), with
		// soundMode 0 or 1, on API 16+. loadDeferPrefs must fill EventShowActivity.deferDelays
		// before the three defer buttons read it.
		if (e.type == 0 && isAlarm != 1 && (e.soundMode == 1 || e.soundMode == 0)
				&& Build.VERSION.SDK_INT >= 16) {
			EventShowActivity.loadDeferPrefs(c);

			// Only mode 0 gets the done button. Its interval of -1 makes the move_event_later
			// branch of onReceive complete the event instead of deferring it.
			if (e.soundMode == 0) {
				Intent intent4done2 = new Intent(c, Receiver.class);
				intent4done2.putExtra("db_id", e.id);
				intent4done2.putExtra("interval", -1L);
				// Request codes 50000, 51000, 52000 and 53000 plus the event id keep each button's
				// PendingIntent separate. For example, event 7 uses 50007 to 53007, so
				// FLAG_CANCEL_CURRENT on one button does not replace another.
				intent4done2.setAction("move_event_later");
				PendingIntent pending4done2 = PendingIntent.getBroadcast(c, 53000 + e.id,
						intent4done2, PendingIntent.FLAG_CANCEL_CURRENT);
				bld.addAction(R.drawable.ic_action_finish_round, null, pending4done2);
			}

			Intent intent4 = new Intent(c, Receiver.class);
			intent4.putExtra("db_id", e.id);
			// Each defer button sends its delay in ms as interval; move_event_later defers only
			// when that value is above 1000. The button label is formatDuration with its spaces
			// removed.
			intent4.putExtra("interval", EventShowActivity.deferDelays[0]);
			intent4.setAction("move_event_later");
			PendingIntent pending4 = PendingIntent.getBroadcast(c, 50000 + e.id,
					intent4, PendingIntent.FLAG_CANCEL_CURRENT);
			bld.addAction(0, EventShowActivity.formatDuration(EventShowActivity.deferDelays[0]).replace(" ",""),
					pending4);

			Intent intent4_1 = new Intent(c, Receiver.class);
			intent4_1.putExtra("db_id", e.id);
			intent4_1.putExtra("interval", EventShowActivity.deferDelays[1]);
			intent4_1.setAction("move_event_later");
			PendingIntent pending4_1 = PendingIntent.getBroadcast(c, 51000 + e.id,
					intent4_1, PendingIntent.FLAG_CANCEL_CURRENT);
			bld.addAction(0, EventShowActivity.formatDuration(EventShowActivity.deferDelays[1]).replace(" ",""),
					pending4_1);

			Intent intent4_2 = new Intent(c, Receiver.class);
			intent4_2.putExtra("db_id", e.id);
			intent4_2.putExtra("interval", EventShowActivity.deferDelays[2]);
			intent4_2.setAction("move_event_later");
			PendingIntent pending4_2 = PendingIntent.getBroadcast(c, 52000 + e.id,
					intent4_2, PendingIntent.FLAG_CANCEL_CURRENT);
			bld.addAction(0, EventShowActivity.formatDuration(EventShowActivity.deferDelays[2]).replace(" ",""),
					pending4_2);
		}
		// A late notice swaps in the late_notify string and the event title in place of the texts
		// set above.
		if (isAlarm == 1) {
			bld.a(resources.getString(R.string.late_notify));
			bld.c(resources.getString(R.string.late_notify));
			bld.b(e.title);
		}

		// Ringing mode 0 reminders and location events with a real id get a wearable page whose
		// complete action opens EventShowActivity with from_watch=finish.
		if (e.soundMode == 0 && isAlarm != 1
				&& (e.type == 0 || e.type == 1) && e.id != 0) {
			Intent tapIntent2 = new Intent(c, EventShowActivity.class);
			tapIntent2.putExtra("needmap", 0);
			tapIntent2.putExtra("db_id", e.id);
			tapIntent2.putExtra("from_watch", "finish");
			tapIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent diaPending2 = PendingIntent.getActivity(c, 121,
					tapIntent2, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.WearableExtender wearableExtender = null;
			if (e.soundMode == 0) {
				NotificationCompat.Action.Builder completeBuilder = new NotificationCompat.Action.Builder(
						R.drawable.ic_action_accept_whear,
						resources.getString(R.string.wear_complete),
						diaPending2);
				NotificationCompat.Action action2 = completeBuilder.a();
				wearableExtender = new NotificationCompat.WearableExtender().addAction(action2);
				// The wear background is decoded once and cached in a static field for later
				// notifications.
				if (wearBackground == null) {
					wearBackground = BitmapFactory.decodeResource(
							resources, R.drawable.wear_back);
				}
				if (wearBackground != null) {
					wearableExtender.b = wearBackground;
				}
				bld.extend(wearableExtender);
			} else {
				wearableExtender = new NotificationCompat.WearableExtender();
				if (wearBackground == null) {
					wearBackground = BitmapFactory.decodeResource(
							resources, R.drawable.wear_back);
				}
				if (wearBackground != null) {
					wearableExtender.b = wearBackground;
				}
				bld.extend(wearableExtender);
			}
		}
		// A broadcast with action notification_cancelled is attached for the same events. When it
		// arrives, onReceive runs stopAlerts and closes EventShowActivity.
		if (e.soundMode == 0 && isAlarm != 1
				&& (e.type == 0 || e.type == 1) && e.id != 0) {

			Intent cancelIntent = new Intent(c, Receiver.class);
			cancelIntent.setAction("notification_cancelled");
			cancelIntent.putExtra("needmap", 0);
			cancelIntent.putExtra("db_id", e.id);
			cancelIntent.putExtra("from_watch", "cancel");
			PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(c,
					122, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			bld.a(cancelPendingIntent);
			bld.k = NotificationCompat.PRIORITY_MAX;

		}
		// Non-summary notifications carry vibrationPattern, maximum priority and a blue light
		// flashing 400 ms on and 700 ms off. Summaries get a zero light colour.
		if (e.type != 2) {
			bld.M.vibrate = vibrationPattern;
			bld.setLights(0xff0000ff, 400, 700);
			bld.k = NotificationCompat.PRIORITY_MAX;
		} else {
			bld.setLights(0, 0, 100000);
		}

		Notification notification = bld.c();
		// The same light values are also written directly onto the built notification, together
		// with FLAG_SHOW_LIGHTS.
		if (notification != null && e.type != 2) {
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = 0xff0000ff;
			notification.ledOnMS = 400;
			notification.ledOffMS = 700;
		}

		// Tries the compat manager from the given context, then from the application context, and
		// only then the platform NotificationManager. Failing every route shows a toast instead of
		// throwing.
		NotificationManagerCompat notificationManager = null;
		try {
			notificationManager = NotificationManagerCompat.from(c);
		} catch (Exception e1) {
		}
		if (notificationManager == null) {
			try {
				notificationManager = NotificationManagerCompat.from(MyApplication.context);
			} catch (Exception e1) {
			}
		}

		NotificationManager mng = null;
		if (notificationManager == null) {
			mng = (NotificationManager) c
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (notification != null) {
			if (notificationManager != null) {
				// On API 26+ the shared channel is created before each post with sound and
				// vibration turned off, so the channel makes no sound of its own. This method
				// vibrates separately through vibrate2.
				if (Build.VERSION.SDK_INT >= 26) {
					CharSequence name = c.getString(R.string.app_name);
					NotificationChannel mChannel = new NotificationChannel(
							"ru.talrolor.shedule.CHANNEL_01", name,
							NotificationManager.IMPORTANCE_DEFAULT);
					mChannel.setSound(null, null);
					mChannel.enableVibration(false);
					mChannel.enableLights(true);
					mChannel.setDescription("");
					NotificationManager mNotificationManager = (NotificationManager) c
							.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.createNotificationChannel(mChannel);
				}
				try {
					notificationManager.notify(id, notification);
				} catch (Exception e1) {
					Toast.makeText(c, "Notifications are blocked?",
							Toast.LENGTH_SHORT).show();
				}

			} else if (mng != null) {
				if (Build.VERSION.SDK_INT >= 26) {
					CharSequence name = c.getString(R.string.app_name);
					NotificationChannel mChannel = new NotificationChannel(
							"ru.talrolor.shedule.CHANNEL_01", name,
							NotificationManager.IMPORTANCE_DEFAULT);
					mChannel.setSound(null, null);
					mChannel.enableVibration(false);
					mChannel.enableLights(true);
					mChannel.setDescription("");
					mng.createNotificationChannel(mChannel);
				}
				try {
					mng.notify(id, notification);
				} catch (Exception e1) {
					Toast.makeText(c, "Notification exception",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(c, "Notification manager broken",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(c, "Notification is blank", Toast.LENGTH_SHORT)
					.show();
		}

		if (e.type == 2) {
			return;
		}

		// With READ_PHONE_STATE granted, a ringing or active call blocks the alert start and the
		// activity launch below. The vibration at the end still runs.
		boolean isPhoneCall = false;
		if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

			TelephonyManager mTelephonyManager = null;
			try {
				mTelephonyManager = (TelephonyManager) c
						.getSystemService(Context.TELEPHONY_SERVICE);
				int callState = mTelephonyManager.getCallState();
				isPhoneCall = callState != TelephonyManager.CALL_STATE_IDLE;
			} catch (Exception e1) {
			}
		}

		// soundMode 2 and an active call both skip the start steps.
		if (e.soundMode != 2 && !isPhoneCall) {
			long now = System.currentTimeMillis();
			// currentEvent is dropped when the last alert started more than 120000 ms (2 min) ago.
			// This stops a leftover value from making the priority check in playEventSound reject
			// the new event; a gap of 3 minutes, for example, resets it.
			if (now - lastAlarmTime > 120000) {
				currentEvent = null;
			}
			lastAlarmTime = now;
			// A late notice is downgraded: seconds is forced to 1 and mode 0 becomes mode 1. The
			// event is therefore serialized as mode 1, which in playEventSound means no looping
			// and a 7 s stop.
			if (isAlarm == 1) {
				e.seconds = 1;
				if (e.soundMode == 0) {
					e.soundMode = 1;
				}
			}
			playing = true;

			// GpsThread command 2 receives the event serialized under tfr, so the changes made
			// above are already in that copy.
			Intent startIntent = buildGpsIntent(appContext, 2);
			startIntent.putExtra("tfr", e.serialize(null));
			startServiceSafely(appContext, startIntent);

			// Mode 0 reminders and location events with a real id also open EventShowActivity
			// directly in a new task, marked from_alarm.
			if (e.soundMode == 0 && (e.type == 0 || e.type == 1) && e.id != 0) {
				Intent tapIntent2 = new Intent(c, EventShowActivity.class);
				tapIntent2.putExtra("needmap", 0);
				tapIntent2.putExtra("db_id", e.id);
				tapIntent2.putExtra("from_alarm", 1);
				tapIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				c.startActivity(tapIntent2);
			}
		}
		// The local currentVolume hides the static field of the same name, so this check leaves
		// the playback volume alone. A silent ring stream, with soundChannel other than 1, gets a
		// single short buzz instead of the full pattern: {100, 100} waits 100 ms, then vibrates
		// 100 ms.
		audioManager = (AudioManager) MyApplication.context
				.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = 0;
		try {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		} catch (Exception ex) {
		}
		if (currentVolume == 0 && Receiver.soundChannel != 1) {
			vibrate2(new long[] { 100, 100 });
		} else {
			vibrate2(vibrationPattern);
		}
	}

	/**
	 * Turns a short text into a vibration pattern. Each run of equal characters becomes one entry
	 * of 1 ms plus 90 ms per character, and entries alternate between the wait and vibrate slots
	 * that Vibrator expects. A text starting with '-' puts its first run in slot 0, the initial
	 * wait; any other start leaves slot 0 at 1 ms so the first run vibrates. For example, "--.."
	 * gives {181, 181} and ".-" gives {1, 91, 91}.
	 */
	public static void setVibrationPattern(String text) {
		// Cutting to 20 characters before trimming means at most 20 runs, which always fit the
		// 22-slot array. An empty result restores defaultVibration.
		if (text.length() > 20) {
			text = text.substring(0, 20);
		}
		text = text.trim();
		if (text.length() == 0) {
			vibrationPattern = defaultVibration;
			vibrationText = text;
			return;
		}
		long[] dt = new long[22];
		Arrays.fill(dt, 1);
		char prevChar = text.charAt(0);
		int offset = prevChar == '-' ? 0 : 1;
		for (int i = 0; i < text.length(); i++) {
			if (prevChar != text.charAt(i)) {
				offset++;
				prevChar = text.charAt(i);
			}
			dt[offset] += 90;
		}
		vibrationText = text;
		vibrationPattern = Arrays.copyOfRange(dt, 0, offset + 1);
	}

	/**
	 * Wait 1 ms, then alternating vibrate and pause durations in ms, as passed to
	 * Vibrator.vibrate.
	 */
	public static final long[] defaultVibration = { 1, 350, 250, 250, 200, 300, 200, 200 };
	public static long[] vibrationPattern = defaultVibration;

	/**
	 * Vibrates once (repeat index -1) on a new thread so the caller does not block. With no
	 * context available, or on any error, nothing happens.
	 */
	public static void vibrate2(final long[] pattern) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (appContext == null)
					appContext = MyApplication.context;
				if (appContext == null)
					return;

				try {
					((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE))
							.vibrate(pattern, -1);
				} catch (Exception ex) {
				}
			}
		}).start();
	}

	/**
	 * Ends playback when a stop or timeout delay runs out. It clears looping and currentEvent,
	 * releases the player, and sends GpsThread command 1 only if a player existed. It then clears
	 * queued work on both stop handlers and broadcasts ru.talrolor.schedule.musicselfstop.
	 */
	private static Runnable stopPlaybackTask = new Runnable() {
		@Override
		public void run() {
			looping = false;
			currentEvent = null;
			if (player != null) {
				try {
					player.stop();
				} catch (Exception e4) {
				}
				try {
					playing = false;
					player.reset();
					player.release();
					playing = false;
				} catch (Exception e) {

				}
				player = null;
				startGpsService(appContext, 1);
			}
			player = null;
			if (timeoutHandler != null) {
				try {
					timeoutHandler.removeCallbacks(stopPlaybackTask);
					timeoutHandler.removeCallbacksAndMessages(null);
				} catch (Exception e1) {
				}
			}
			if (stopHandler != null) {
				try {
					stopHandler.removeCallbacks(stopPlaybackTask);
					stopHandler.removeCallbacksAndMessages(null);
				} catch (Exception e2) {
				}
			}
			Intent bbbIntent = new Intent("ru.talrolor.schedule.musicselfstop");
			try {
				if (appContext != null) {
					appContext.sendBroadcast(bbbIntent);
				}
			} catch (Exception exx) {
			}
		}
	};

	/**
	 * Chooses the sound, stream and stop timers for an event, then hands playRunnable to
	 * VoiceRecognizer.announce. A lower soundMode has priority: with a mode 1 event current, a
	 * mode 0 event replaces it, while an event whose mode is equal to or higher than the current
	 * one returns at once. It creates Handlers with new Handler(), so it must run on a thread that
	 * has a Looper.
	 */
	public static void playEventSound(Context context, Event e) {
		appContext = context;
		if (currentEvent != null && currentEvent.soundMode <= e.soundMode) {
			return;
		}
		currentEvent = e;
		// Each mode has its own sound preference: sound0 for mode 0, sound1 for mode 1. Other
		// modes keep "Default".
		String uriString = "Default";
		SharedPreferences soundPref = context
				.getSharedPreferences("sound_helper", 0);
		if (e.soundMode == 0) {
			uriString = soundPref.getString("sound0", "Default");
		} else if (e.soundMode == 1) {
			uriString = soundPref.getString("sound1", "Default");
		}

		soundChannel = soundPref.getInt("ch", 0);
		closeTimeMs = soundPref.getInt("close_time", 50000);
		// Out-of-range close times go back to 50 s; a stored 15000 or 80000, for example, both
		// become 50000.
		if (closeTimeMs < 20000) {
			closeTimeMs = 50000;
		}
		if (closeTimeMs > 70000) {
			closeTimeMs = 50000;
		}

		// Default URIs are looked up once per process. If the ringtone is missing, or points to a
		// file that no longer exists, it is replaced by RingtoneManager.getValidRingtoneUri when
		// that returns a value.
		if (notificationUri == null) {
			notificationUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		if (ringtoneUri == null) {
			ringtoneUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

			try {
				if (ringtoneUri == null
						|| ("file".equals(ringtoneUri.getScheme())
								&& !new File(ringtoneUri.getPath()).exists())) {
					Uri tmp = RingtoneManager.getValidRingtoneUri(context);
					if (tmp != null) {
						ringtoneUri = tmp;
					}
				}
			} catch (Exception ex) {
			}
		}
		if (e.soundMode == 1) {
			fallbackUri = notificationUri;
		} else if (e.soundMode == 0) {
			fallbackUri = ringtoneUri;
		}

		// The event's own URI is used unless it is null, "default", or shorter than 4 characters.
		// The chosen string is parsed only if it is longer than 4 characters and not "default", so
		// "Default" or any 4-character value ends up at fallbackUri.
		String customUri = e.soundUri;
		if (customUri == null || customUri.equalsIgnoreCase("default")
				|| customUri.length() < 4) {
			customUri = uriString;
		}
		if (customUri.length() > 4 && !customUri.equalsIgnoreCase("default")) {
			soundUri = Uri.parse(customUri);
		} else {
			soundUri = fallbackUri;
		}
		// Any earlier stop task is removed before the new timers are armed.
		if (stopHandler != null) {
			try {
				stopHandler.removeCallbacks(stopPlaybackTask);
				stopHandler.removeCallbacksAndMessages(null);
			} catch (Exception e1) {
			}
		}

		playing = true;

		// timeoutHandler is replaced on each call and limits the whole alert from this moment:
		// 15.5 s for mode 1, or closeTimeMs plus 7 s for mode 0 (57 s with the default 50 s).
		// Other modes get no timeout.
		if (timeoutHandler != null) {
			try {
				timeoutHandler.removeCallbacks(stopPlaybackTask);
				timeoutHandler.removeCallbacksAndMessages(null);
			} catch (Exception e1) {
			}
			timeoutHandler = null;
		}

		if (currentEvent.soundMode == 1) {
			timeoutHandler = new Handler();
			timeoutHandler.postDelayed(stopPlaybackTask, 15500);
		} else if (currentEvent.soundMode == 0) {
			timeoutHandler = new Handler();
			timeoutHandler.postDelayed(stopPlaybackTask, closeTimeMs + 7000);
		}
		// soundChannel picks the stream; a silent stream is replaced below only when soundChannel
		// is 1 or the app has been quiet for a long time.
		if (soundChannel == 2) {
			streamType = AudioManager.STREAM_ALARM;
		} else if (soundChannel == 3) {
			streamType = AudioManager.STREAM_MUSIC;
		} else {
			streamType = AudioManager.STREAM_RING;
		}

		int volume = 0;
		audioManager = (AudioManager) MyApplication.context
				.getSystemService(Context.AUDIO_SERVICE);
		volume = audioManager.getStreamVolume(streamType);
		// isLongInactive needs more than 8 hours (60000 × 480 ms) since lastAlertTime and an
		// expired current event. Only then does lastAlertTime move forward, so the next alert a
		// few minutes later does not qualify.
		boolean isLongInactive = false;
		long now = System.currentTimeMillis();
		if (now > lastAlertTime) {
			if (now - lastAlertTime > 60000l * 480) {
				isLongInactive = currentEvent.isExpired();
			}
		}
		if (isLongInactive) {
			lastAlertTime = now;
		}
		// silent stream: fall back to the first audible one
		if (volume == 0 && (isLongInactive || soundChannel == 1)) {

			int vol2 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			if (vol2 == 0) {
				vol2 = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				if (vol2 == 0) {
					vol2 = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (vol2 != 0) {
						streamType = AudioManager.STREAM_MUSIC;
						volume = vol2;
					}
				} else {
					streamType = AudioManager.STREAM_ALARM;
					volume = vol2;
				}
			} else {
				streamType = AudioManager.STREAM_RING;
				volume = vol2;
			}
		}
		// After a long quiet spell, the app theme is overridden for 10 minutes. It becomes
		// Schedule2 when the alert will be audible, or the value 1 when the alert is silent and
		// Schedule2 was active.
		if (isLongInactive && volume > 0){
			if(BaseActivity.getThemeStyle() != R.style.Schedule2){
				BaseActivity.themeOverride = R.style.Schedule2;
				BaseActivity.themeOverrideUntil = now + 10*60000;
			}
		}else if(isLongInactive && volume == 0){
			if(BaseActivity.getThemeStyle() == R.style.Schedule2){
				BaseActivity.themeOverride = 1;
				BaseActivity.themeOverrideUntil = now + 10*60000;
			}
		}

		// Saved for playRunnable, which reads it when it runs.
		currentVolume = volume;

		// playRunnable is built once and reused. It reads currentEvent, currentVolume, streamType,
		// soundUri and fallbackUri from the static fields when it runs, so each call's values
		// apply without rebuilding it.
		if (playRunnable == null) {
			playRunnable = new Runnable() {

				@Override
				public void run() {
					// If the alert was stopped before this runs, nothing is played.
					if (currentEvent == null)
						return;
					final Event e = currentEvent;
					if (stopHandler != null) {
						try {
							stopHandler.removeCallbacks(stopPlaybackTask);
							stopHandler.removeCallbacksAndMessages(null);
						} catch (Exception e1) {
						}
					}
					// Any previous player is stopped and released first, so only one MediaPlayer
					// exists at a time.
					try {
						if (player != null) {
							try {
								player.stop();
							} catch (Exception e4) {
							}
							try {
								playing = false;
								player.reset();
								player.release();
								player = null;
								playing = false;
							} catch (Exception e1) {

							}
							player = null;

						}
						player = null;

						playing = true;
						boolean setFallbackValue = false;

						int desiredVoluem = currentVolume;
						audioManager.getStreamMaxVolume(streamType);
						// A silent stream ends the alert without playing. currentEvent is cleared
						// so the next event is not blocked by the priority check.
						if (desiredVoluem == 0) {
							currentEvent = null;
							return;
						}

						player = new MediaPlayer();
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.setAudioStreamType(streamType);
						// The partial wake lock keeps the CPU running while the sound plays with
						// the screen off.
						player.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
						looping = false;
						if (e.soundMode == 0) {
							looping = true;
						}

						// The player's own looping stays off. Mode 0 repeats because the
						// completion listener restarts the player while looping is true;
						// stopAlerts or stopPlaybackTask clear looping so the next completion ends
						// it.
						player.setLooping(false);
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									if (looping) {
										mp.start();
										return;
									} else {
										currentEvent = null;
										playing = false;
										mp.reset();
										mp.release();
										if (player != null) {
											try {
												playing = false;
												player.reset();
												player.release();
											} catch (Exception e1) {

											}
											player = null;

										}
										if (stopHandler != null) {
											stopHandler.removeCallbacks(stopPlaybackTask);
										}

									}
								} catch (Exception e1) {
								}

								startGpsService(appContext, 1);
							}
						});
						// currentEvent is checked again before the data source is set and after
						// prepare, because stopAlerts may clear it in between. When it is gone,
						// the half-built player is released and nothing plays.
						if (currentEvent == null) {
							try {
								player.reset();
								player.release();
							} catch (Exception e13) {
							}
							return;
						}
						// If the chosen URI cannot be opened, the fallback URI is set instead. An
						// error there goes to the outer catch and ends the attempt.
						try {
							player.setDataSource(appContext, soundUri);
						} catch (IOException e1) {
							e1.printStackTrace();
							setFallbackValue = true;
						}
						if (setFallbackValue) {
							player.setDataSource(appContext, fallbackUri);
						}

						setFallbackValue = false;
						try {
							player.prepare();
						} catch (IOException e2) {
							e2.printStackTrace();
							setFallbackValue = true;
						}
						// A failed prepare resets the player, which also clears its stream type.
						// The stream is therefore set again before retrying with fallbackUri.
						if (setFallbackValue) {
							player.reset();
							player.setAudioStreamType(streamType);
							player.setDataSource(appContext, fallbackUri);
							player.prepare();
						}

						if (currentEvent == null) {
							try {
								player.reset();
								player.release();
							} catch (Exception e13) {
							}
							return;
						}

						setFallbackValue = false;
						try {
							// Mode 0 starts at 18 % volume, and fullVolumeTask raises it to full
							// 4.5 s later on the main looper. Other modes get full volume at once,
							// and any failure here also sets full volume directly.
							if (e.soundMode == 0) {
								// start quietly, full volume follows after a delay
								try {
									player.setVolume(0.18f, 0.18f);
								} catch (Exception e3) {
								}
								if (fadeHandler == null) {
									fadeHandler = new Handler(Looper.getMainLooper());
								} else {
									try {
										fadeHandler.removeCallbacks(fullVolumeTask);
										fadeHandler.removeCallbacksAndMessages(null);
									} catch (Exception e1) {
									}
								}
								fadeHandler.postDelayed(fullVolumeTask,4500);
							} else {
								fullVolumeTask.run();
							}
						} catch (Exception e4) {
							setFallbackValue = true;
						}
						if (setFallbackValue) {
							try {
								player.setVolume(1.0f, 1.0f);
							} catch (Exception e4) {
							}
						}
						player.start();
						playing = true;
						// stopHandler ends the sound 7 s after it starts for mode 1, or after
						// closeTimeMs for mode 0. Both are shorter than the timeoutHandler limits
						// armed earlier.
						if (e.soundMode == 1) {
							stopHandler = new Handler();
							stopHandler.postDelayed(stopPlaybackTask, 7000);
						} else if (e.soundMode == 0) {
							stopHandler = new Handler();
							stopHandler.postDelayed(stopPlaybackTask, closeTimeMs);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						return;
					}
				}
			};
		}
		playing = true;

		// This class never runs playRunnable itself. It is handed to VoiceRecognizer.announce
		// together with the event title and the stream.
		VoiceRecognizer.announce(currentEvent.title, appContext, playRunnable, streamType);
	}

	/**
	 * Set by an EXTERNAL action with start parameter wear or smartwatch. It raises the wearable
	 * notification to maximum priority, and makes a wearable cancel toggle the wearable option
	 * instead of reposting.
	 */
	public static boolean wearMode;

	public static void checkEvents(Context context) {
		Context c = context;
		if (c == null) {
			c = MyApplication.context;
		}

		DataStore.init();
		if(DataStore.ReminderDatabase == null){
			return;
		}

		ArrayList<Event> list = DataStore.ReminderDatabase.getEventList(1, 0);

		if(list == null){
			return;
		}
		// A single entry with id -1000 means there is nothing to schedule. onReceive likewise
		// ignores intents whose db_id is -1000.
		if(list.size() == 1 && list.get(0).id == -1000){
			return;
		}
		// delta is 7 h: any event at or before now plus 7 h, overdue ones included, sets
		// ondemandWarn. min_hours starts very large, so the nearest future event within that
		// window supplies the widget text.
		long now = System.currentTimeMillis();
		long delta = 25200000l;
		long min_hours = 1000000l * 100000;

		String text = c.getResources().getString(R.string.check_app);
		int ondemandWarn = 0;
		for (int i = 0; i < list.size(); i++) {
			Event e = list.get(i);
			if(e == null)
				continue;
			long time = e.getTime();

			if (time < now + delta) {
				if(time - now < min_hours && time - now > 0l){
					text = e.title;
					min_hours = time - now;
				}

				ondemandWarn = 1;
			}

			// A stored deferral (deferUntil above 10000) is used when it lies after the event
			// time, or before it for modes above 0; otherwise the event time is used. Due items
			// fire almost at once, staggered by position; for example, the fourth item (i = 3)
			// fires at now plus 530 ms. Future ones within 37380000 ms are armed at their exact
			// time, and later ones wait for a later check.
			if (e.deferUntil > 10000 && (e.deferUntil > time || (e.deferUntil < time && e.soundMode > 0) )) {
				if (now >= e.deferUntil) {
					// scheduleAlarm uses the event id as its request code, so scheduling an event
					// again replaces its earlier alarm.
					scheduleAlarm(c, e.id, now + 500 + i * 10);
					DataStore.ReminderDatabase.setAlarmFlag(e.id, 1);
				} else if (e.deferUntil - now < 37380000l) {
					scheduleAlarm(c, e.id, e.deferUntil);
					DataStore.ReminderDatabase.setAlarmFlag(e.id, 1);
				}
			} else {
				if (now >= time) {
					scheduleAlarm(c, e.id, now + 700 + i * 18);
					DataStore.ReminderDatabase.setAlarmFlag(e.id, 1);
				} else if (time - now < 37380000l) {
					scheduleAlarm(c, e.id, time);
					DataStore.ReminderDatabase.setAlarmFlag(e.id, 1);
				}
			}
		}

		updateWidgets(c);
		SharedPreferences notifySharedPrefs = null;

		// The notify times come from notify_helper only when lastNotifyTime is below 1. The
		// default 2 makes the first check after that count as fresh.
		if(lastNotifyTime < 1){
			notifySharedPrefs = c
					.getSharedPreferences("notify_helper", 0);
			lastNotifyTime = notifySharedPrefs.getLong("last", 2);
			lastShowTime = notifySharedPrefs.getLong("show", 2);
		}
		// freshly is true when the last check lies in the future or more than 14520000 ms (4 h 2
		// min) in the past.
		boolean freshly = lastNotifyTime > now || lastNotifyTime < now - 14520000l;

		if (freshly || forceNotify) {
			boolean isForced = forceNotify;
			forceNotify = false;

			int mode = 0;
			if (ondemandWarn == 0) {
				int todoCount = 0;
				if (DataStore.ReminderDatabase.open()) {
					long cl = System.currentTimeMillis();
					String query = "select count(*) from events where ondemand="
							+ 2 + " and isdone=0 and isactive=1 and timestart<"
							+ (cl - 90000000l);

					Cursor cursor = DataStore.ReminderDatabase.db.rawQuery(query, null);
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						todoCount = cursor.getInt(0);
					}
					cursor.close();
				}
				if (todoCount > 0) {
					mode = 2;
				} else {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 30);
					cal.set(Calendar.MILLISECOND, 0);
					// cal is today at 00:00:30, so adding 86400000 gives tomorrow at 00:00:30.
					long delta_day = cal.getTimeInMillis() + 86400000;
					ArrayList<Event> events = DataStore.ReminderDatabase.getEventList(9, 0);

					for (int i = 0; i < events.size(); i++) {
						Event e = events.get(i);
						if (e.getTime() < delta_day) {
							text = e.title;
							mode = 1;
							break;
						}
					}
				}
			}
			// Nothing to report: the summary notification (id 0) is cleared, the check time is
			// saved and the widget warning is reset.
			if(ondemandWarn == 0 && mode == 0) {
				lastNotifyTime = now;
				cancelNotification(c, 0);

				SharedPreferences.Editor editor = (notifySharedPrefs == null ? c
						.getSharedPreferences("notify_helper", 0)
						: notifySharedPrefs).edit();
				editor.putLong("last", lastNotifyTime);

				editor.commit();

				SharedPreferences widgetPrefs = c.getSharedPreferences(
						"widget_pref_table", 0);
				SharedPreferences.Editor widgetEditor = widgetPrefs.edit();
				widgetEditor.putInt("widget_warning", 0);
				widgetEditor.putString("widget_warningstr", "");
				widgetEditor.commit();

				MyWidget.update(c);
			} else {
				// A forced run skips the notification and only refreshes the widget warning below.
				if (!isForced) {
					Event event = new Event();
					event.type = 2;
					event.id = 0;
					if (ondemandWarn == 1) {
						event.title = c.getResources().getString(R.string.todo_notify);
					} else {
						event.id = 1;
						if (mode == 1) {
							event.title = c.getResources().getString(
									R.string.todo_notify);
						} else {
							event.title = c.getResources().getString(
									R.string.todo_old_notify);
						}
					}
					lastNotifyTime = now;

					SharedPreferences.Editor editor = (notifySharedPrefs == null ? c
							.getSharedPreferences("notify_helper", 0)
							: notifySharedPrefs).edit();
					// at most once per calendar day
					boolean showTg;
					// Within 25 h of the last show, a different day of the year counts as a new
					// day. Beyond 25 h it always counts as new.
					if (lastShowTime + 90000000l >= now) {
						Calendar cal = Calendar.getInstance();
						int today = cal.get(Calendar.DAY_OF_YEAR);
						cal.setTimeInMillis(lastShowTime);
						showTg = today != cal.get(Calendar.DAY_OF_YEAR);
					} else {
						showTg = true;
					}
					// The summary is then shown only from 03:00 to 11:59. At hour 2 or 12, for
					// example, it is skipped, and the next chance comes with a fresh check 4 h
					// later.
					if(showTg){
						int hour_now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
						showTg = !(hour_now < 3 || hour_now > 11);
					}
					if(showTg){

						ArrayList<Event> list2 = new ArrayList<Event>();
						String summaryText = "";

						int summaryLimit = 0;
						try {
							list2 = DataStore.ReminderDatabase.getTodoList(0);

							// The first expired item is left out and every other item is numbered.
							// For example, items [expired A, expired B, C] give "1) B" and "2) C".
							boolean expired = false;
							for (int i = 0; i < list2.size(); i++) {

								Event item = list2.get(i);
								if (!expired && item.isExpired()) {
									expired = true;
								} else {
									summaryLimit++;
									summaryText += summaryLimit + ") " + list2.get(i).getSummary() + "\n";
								}
							}
						} catch (Exception summaryError) {
							summaryError.printStackTrace();
						}
						event.text = summaryText.trim();
						// lastShowTime moves forward in memory whenever the time window passes,
						// but it is saved to preferences only when a summary was posted.
						lastShowTime = now;

						if(summaryLimit > 0){
							showNotification(c, event, 0);
							editor.putLong("show", lastShowTime);
						}

					}

					// The check time is saved on every non-forced run, so the next summary
					// decision waits another 4 h 2 min.
					editor.putLong("last", lastNotifyTime);
					editor.commit();

				}

				SharedPreferences widgetPrefs = c.getSharedPreferences(
						"widget_pref_table", 0);
				String oldText = widgetPrefs.getString("widget_warningstr", "");
				int old = widgetPrefs.getInt("widget_warning", 0);
				// The widget text is the nearest near event's title, the first day-list title, or
				// the check_app string; an empty result becomes "------". The widget is rewritten
				// only when the text changes or the warning was off.
				if (text.length() == 0) {
					text = "------";
				}

				if (!oldText.equals(text) || old ==0) {
					SharedPreferences.Editor widgetEditor = widgetPrefs.edit();
					widgetEditor.putInt("widget_warning", 1);
					widgetEditor.putString("widget_warningstr", text);
					widgetEditor.commit();
					MyWidget.update(c);
				}
			}
		}
		startGpsService(c, 0);
	}

	/**
	 * Every GpsThread command travels in the only_music_check extra: 0 from checks and GPS_ON, 1
	 * after playback stops, and 2 with an event to alert.
	 */
	private static Intent buildGpsIntent(Context context, int command) {
		Intent intent = new Intent(context, GpsThread.class);
		intent.putExtra("only_music_check", command);
		return intent;
	}

	/**
	 * Command 1 is dropped, returning false, while GpsThread.running is not set. Other commands
	 * always try to start the service.
	 */
	public static boolean startGpsService(Context context, int command) {
		if (command == 1 && !GpsThread.running) {
			return false;
		}
		return startServiceSafely(context, buildGpsIntent(context, command));
	}

	/**
	 * On API 26+ a background start must use startForegroundService. Any exception, such as the
	 * system refusing the start, gives false instead of propagating.
	 */
	private static boolean startServiceSafely(Context context, Intent intent) {
		try {
			if (Build.VERSION.SDK_INT >= 26 /* O */) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * The action string encodes the request code: 42 gives "ru.talrolor.shedule.Receiver.42" and
	 * TIMED_ALARM gives "...Receiver.-3". onReceive matches these strings, and because the action
	 * differs per code, each code gets its own PendingIntent.
	 */
	private static Intent buildReceiverIntent(Context context, int requestCode) {
		Intent intent = new Intent(context, Receiver.class);
		intent.setAction("ru.talrolor.shedule.Receiver." + requestCode);
		intent.putExtra("extra", requestCode);
		return intent;
	}

	/**
	 * type is the request code: an event id for event alarms, or one of the negative constants
	 * below. -5 is refused here and ignored in onReceive.
	 */
	public static void scheduleAlarm(Context c, int type, long millisec) {
		if (type == -5) {
			return;
		}
		scheduleAlarmDetailed(c == null ? MyApplication.context : c, type, millisec, 0, 0);
	}

	public static void updateWidgets(Context c) {
		MyWidgetFull.update(c);
		MyWidgetCalendar.update(c);

	}

	public static void updateNotesWidget(Context c) {
		MyWidgetNotes.update(c);
	}

	/**
	 * On API 21+ an alarm clock is scheduled, using the same PendingIntent as its show intent; if
	 * that throws, an exact RTC_WAKEUP alarm is used instead. API 19 and 20 use setExact, and
	 * older versions use set.
	 */
	private static void setAlarm(AlarmManager mgr, long millisec,
			PendingIntent pendingIntent) {
		if (Build.VERSION.SDK_INT >= 21 /* Build.VERSION_CODES.LOLLIPOP */) {
			boolean failed = false;
			try {
				AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(
						millisec, pendingIntent);
				mgr.setAlarmClock(info, pendingIntent);
			} catch (Exception ex) {
				failed = true;
			}
			if (failed) {
				mgr.setExact(AlarmManager.RTC_WAKEUP, millisec, pendingIntent);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mgr.setExact(AlarmManager.RTC_WAKEUP, millisec, pendingIntent);
		} else {
			mgr.set(AlarmManager.RTC_WAKEUP, millisec, pendingIntent);
		}
	}

	/**
	 * Schedules a broadcast back to this receiver, with pid and setwasinside extras. Because of
	 * FLAG_UPDATE_CURRENT, a later call with the same type replaces both the time and the extras
	 * of the earlier alarm.
	 */
	public static void scheduleAlarmDetailed(Context c, int type, long millisec,
			int pid, int wasWithin) {
		if (c == null) {
			c = MyApplication.context;
		}
		AlarmManager alarmManager = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent_ = buildReceiverIntent(c, type);
		intent_.putExtra("pid", pid);
		intent_.putExtra("setwasinside", wasWithin);
		PendingIntent pendingIntent_ = PendingIntent.getBroadcast(c, type,
				intent_, PendingIntent.FLAG_UPDATE_CURRENT);

		setAlarm(alarmManager, millisec, pendingIntent_);
	}

	/**
	 * Every call shares the request code TIMED_ALARM, so only one such alarm is pending at a time.
	 * The alarm extra of 1 makes the TIMED_ALARM branch post a late notice for db_id.
	 */
	public static void scheduleEventAlarm(Context c, int id, long millisec) {
		if (c == null) {
			c = MyApplication.context;
		}
		AlarmManager alarmManager = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent_ = buildReceiverIntent(c, TIMED_ALARM);
		intent_.putExtra("alarm", 1);
		intent_.putExtra("db_id", id);
		PendingIntent pendingIntent_ = PendingIntent.getBroadcast(c,
				TIMED_ALARM, intent_, PendingIntent.FLAG_UPDATE_CURRENT);

		setAlarm(alarmManager, millisec, pendingIntent_);
	}

	/**
	 * Request codes of 0 and below are for internal jobs, apart from positive event ids, and each
	 * maps to its own branch in onReceive.
	 */
	public static final int MAIN_CHEKER_CALL = 0;
	public static final int TIMED_ALARM = -3;

	public static final int GPS_ON = -1;
	public static final int GPS_OFF = -2;
	public static final int INIT_DATABASE = -100;
	public static final int CHECK_CONNECTIVITY = -8;

	/**
	 * Arms the main check every 2280000 ms (38 min), with the first run about 30 s from now. If
	 * the inexact version throws, setRepeating starting at 45 s is used instead. The fixed request
	 * code with FLAG_UPDATE_CURRENT makes repeated calls replace the alarm rather than add
	 * another.
	 */
	public static void startRepeatingCheck(Context c) {
		AlarmManager alarmManager = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		boolean failed = false;
		PendingIntent pendingIntent_ = PendingIntent.getBroadcast(c,
				MAIN_CHEKER_CALL, buildReceiverIntent(c, MAIN_CHEKER_CALL),
				PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 30000, 2280000l, pendingIntent_);
		} catch (Exception ex) {
			failed = true;
		}
		if (failed) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 45000, 2280000l, pendingIntent_);
		}
	}

	/**
	 * The main check alarm is never cancelled here. For other codes, a matching PendingIntent is
	 * rebuilt and cancelled. The notification with the same number is removed in every case;
	 * cancelAlarm(c, 7), for example, clears both the alarm and the notification of event 7.
	 */
	public static void cancelAlarm(Context c, int requestCode) {
		if (c == null) {
			c = MyApplication.context;
		}
		if (requestCode != Receiver.MAIN_CHEKER_CALL) {
			AlarmManager alarmManager = (AlarmManager) c
					.getSystemService(Context.ALARM_SERVICE);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					c,
					requestCode,
					buildReceiverIntent(c, requestCode),
					0);
			try {
				alarmManager.cancel(pendingIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		cancelNotification(c, requestCode);

	}

	/**
	 * Cancels the notification with id requestCode and ignores any error. On API 19 and lower, an
	 * extra cancel step also goes through the compat manager.
	 */
	public static void cancelNotification(Context c, int requestCode) {
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(c);
		try {
			NotificationManager notificationManager = notificationManagerCompat.b;
			notificationManager.cancel(null, requestCode);
			if (Build.VERSION.SDK_INT <= 19) {
				notificationManagerCompat.a(new NotificationManagerCompat.a_2(notificationManagerCompat.a.getPackageName(), requestCode));
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Brings the volume back to full after the quiet start of a mode 0 sound, if a player still
	 * exists.
	 */
	private static Runnable fullVolumeTask = new Runnable() {
		@Override
		public void run() {
			if (player != null) {
				try {
					player.setVolume(1.0f, 1.0f);
				} catch (Exception e4) {
				}
			}
		}
	};

	public static boolean playing = false;
	public static Runnable playRunnable;

	/**
	 * lastAlarmTime marks the last alert start in showNotification and drives the 2-minute reset
	 * of currentEvent. lastAlertTime moves forward only after a long quiet spell in
	 * playEventSound.
	 */
	public static long lastAlarmTime;
	public static long lastAlertTime;

	/**
	 * Dispatch order matters. Each specific action must be tested before the final
	 * contains("ru.talrolor.shedule.Receiver.") branch, which treats anything else with that prefix
	 * as an event alarm.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiving context is stored for background tasks before any check is made.
		appContext = context;
		if (intent == null)
			return;

		long now = System.currentTimeMillis();
		String action = intent.getAction();
		if (action == null)
			return;

		// packageReplaced is true for a PACKAGE_REPLACED action whose data names this package, or
		// for a MY_PACKAGE_REPLACED action without data. It routes the update through the main
		// check branch.
		boolean packageReplaced = false;
		try{
			String data = intent.getDataString();
			if(data != null){
				if(data.contains(context.getPackageName()) && action.contains(".PACKAGE_REPLACED")){
					packageReplaced = true;
				}
			}else{
				packageReplaced = action.contains(".MY_PACKAGE_REPLACED");
			}
		}catch(Exception ex){
		}

		// The alarm, db_id and pid extras are read once for all branches. A db_id of -1000 ends
		// handling at once.
		int isAlarm = intent.getIntExtra("alarm", 0);
		int id = intent.getIntExtra("db_id", 0);
		if (id == -1000) {
			return;
		}

		int prev = intent.getIntExtra("pid", 0);
		intent.getIntExtra("setwasinside", 0);

		if(action.startsWith("ru.talrolor.shedule.Receiver.") && action.endsWith("EXTERNAL")){
			String parameterContent = null;

			Uri data = intent.getData();
			if (data == null) {
				return;
			}

			String data2 = data.toString();
			if (data2.startsWith("start:id=")) {
				parameterContent = data2.substring(9).trim();
			} else if (data2.startsWith("start://id=")) {
				parameterContent = data2.substring(11).trim();
			} else if (data2.startsWith("start://?id=")) {
				parameterContent = data2.substring(12).trim();
			} else if (data2.startsWith("start:")) {
				parameterContent = data2.substring(6).trim();
			} else {
				return;
			}
			if (parameterContent != null && parameterContent.length() == 0) {
				return;
			}
			if (parameterContent != null && (parameterContent.equalsIgnoreCase("smartwatch") || parameterContent.equalsIgnoreCase("wear"))){
				wearMode = true;
				SettingsActivity.toggleWearable();
				return;
			}
		}

		// Any action containing BOOT, in any letter case, counts as a boot. A 6 s partial wake
		// lock covers the database step. If that step fails, INIT_DATABASE is scheduled 12 s later
		// as a retry; otherwise the repeating check is armed directly. Both paths then repost the
		// wearable notification.
		boolean isBoot = action.toUpperCase().contains("BOOT");
		if (isBoot) {
			boolean timeout = false;
			PowerManager.WakeLock wake = null;
			try {
				PowerManager mgr = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wake = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Boot");
				if (!wake.isHeld()) {
					wake.acquire(6000);
				}
			} catch (Throwable eq) {
			}

			Log.d(LOG_TAG, "BOOT COMPLETE");

			try {
				DataStore.init();
				DataStore.ReminderDatabase.setAlarmFlag(0,0);
			} catch (Exception e) {
				timeout = true;
			}
			if (timeout) {
				Log.d(LOG_TAG, "BOOT ERROR");
				scheduleAlarm(context, -100, System.currentTimeMillis() + 12000);
			} else {
				startRepeatingCheck(context);
			}
			try {
				if (wake != null) {
					if (wake.isHeld())
						wake.release();
				}
			} catch (Throwable ex) {
				// ignore
			}
			showWearNotification(context, null, null, false);
			return;
		} else if (action.equalsIgnoreCase("move_event_later")) {
			// interval is in ms, since it is added to currentTimeMillis. A value above 1000 defers
			// the event: reminders set deferUntil, and location events move alarmTime, with 23 h
			// or more capped at 16 h. A 24 h choice, for example, fires after 16 h.
			long minutes = intent.getLongExtra("interval",-100);
			DataStore.init();
			if (minutes > 1000 && id > 0) {
				Event e = DataStore.ReminderDatabase.getEvent(id);
				if (e == null)
					return;
				e.ringing = 0;
				e.state = 1;
				e.pendingFlag = 1;
				e.extra = "";
				e.deferred = 0;
				if(e.type == 0){
					e.deferUntil = System.currentTimeMillis() + minutes;
				}else if(e.type == 1){
					e.deferred = 0;

					long next = minutes;
					if(minutes >= 23l*60*60*1000 ){
						next = 16*60*60*1000;
					}
					e.alarmTime =  System.currentTimeMillis() + next;
				}
				// The event is saved before stopAlerts, cancelAlarm and checkEvents. cancelAlarm
				// first removes the old alarm and notification, and the fresh check then schedules
				// from the new time.
				DataStore.ReminderDatabase.updateEvent(e);

				stopAlerts();
				if (EventShowActivity.instance != null) {
					try {
						EventShowActivity.instance.finish();
					} catch (Exception e1) {
					}
				}
				cancelAlarm(context, id);
				checkEvents(context);
				try {
					Toast.makeText(context, R.string.n_deferred,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e1) {
				}
				return;
			}
			// An interval of -1, sent by the done button, completes the event instead. Repeating
			// reminders get a different toast.
			if (id > 0 && minutes == -1) {
				Event e = DataStore.ReminderDatabase.getEvent(id);
				if (e == null)
					return;
				EventShowActivity.completeRecord(e);
				stopAlerts();
				if (EventShowActivity.instance != null) {
					try {
						EventShowActivity.instance.finish();
					} catch (Exception e1) {
					}
				}
				cancelAlarm(context, id);
				checkEvents(context);
				try {
					if(e.repeatCount > 0 && e.type == 0){
						Toast.makeText(context, R.string.button_done_next,
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, R.string.button_done,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
				}

			}
			return;
		} else if(action.equalsIgnoreCase("new_voice_recognition")){
			// Voice results arrive as a broadcast and are passed on as a bundle to the current
			// VoiceRecognizer listener, if one is set.
			VoiceRecognizer.externalResult = true;
			if(VoiceRecognizer.listener != null){
				VoiceRecognizer.listener.onResults(intent.getExtras());
			}
			return;
		} else if(action.equalsIgnoreCase("new_location")){
			// A 1 s wake lock covers the location handling. The location is read from the legacy
			// extra key first, and from a fused LocationResult otherwise. Saved locations are
			// loaded if GpsThread has none, and then the location, which may be null, goes to
			// LocationSettings.instance.
			PowerManager.WakeLock wake = null;
			try{
				PowerManager mgr = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wake = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GpsLocation");
				if (!wake.isHeld()) {
					wake.acquire(1000);
				}
			}catch(Throwable ex){
				// ignore
			}

			Location loc = null;
			try{
				loc = (Location) intent.getExtras().get("com.google.android.location.LOCATION");
			}catch (Exception ex){
				// ignore
			}
			try {
				if(loc == null && LocationResult.hasResult(intent)){
					LocationResult locResult = LocationResult.extractResult(intent);
					loc = locResult.getLastLocation();
				}
			}catch (Exception ex){
				// ignore
			}
			if(GpsThread.locations == null){
				DataStore.init();
				GpsThread.locations = DataStore.ReminderDatabase.loadLocations(1);
			}
			LocationSettings.instance.onLocation(loc);
			try {
				if (wake != null) {
					if (wake.isHeld())
						wake.release();
				}
			} catch (Throwable ex) {
				// ignore
			}
			return;
		} else if (action.equalsIgnoreCase("notification_cancelled") ||
				action.equalsIgnoreCase("wearable_cancelled")) {

			// Both swipe-away broadcasts stop all alerts. The wearable one (db_id
			// INTENT_ID_WEARABLE) toggles the wearable option in wearMode, reposts the
			// notification otherwise, and closes MicrophoneActivity. An event one closes
			// EventShowActivity.
			stopAlerts();

			if(id == INTENT_ID_WEARABLE){
				if(wearMode){
					SettingsActivity.toggleWearable();
				}else{
					showWearNotification(context, null, null, false);
				}
				if(MicrophoneActivity.instance != null){
					try{
						MicrophoneActivity.fromWatch = false;
						MicrophoneActivity.finishOnDestroy = false;
						MicrophoneActivity.instance.finish();
					}catch(Exception e1){

					}
				}

			}else{

				if(EventShowActivity.instance != null){
					try{
						EventShowActivity.instance.finish();
					}catch(Exception e){
					}
				}
			}

			return;
		} else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver." + INIT_DATABASE)) {

			// Retry target after a failed boot: reopens the database and calls setAlarmFlag(0, 0)
			// as the boot branch does. A failure only shows a toast, and the repeating check is
			// armed either way.
			try {
				DataStore.init();
				DataStore.ReminderDatabase.open();
				DataStore.ReminderDatabase.setAlarmFlag(0,0);
			} catch (Exception e) {
				Toast.makeText(context, "SQLite error!\nCheck the available space on the device.", Toast.LENGTH_LONG)
						.show();
			}
			startRepeatingCheck(context);
			return;
		} else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver." + MAIN_CHEKER_CALL) || packageReplaced) {
			DataStore.init();
			// Math.round(random × 0.8) is 0 when random is below 0.625, so RequestType runs on
			// about 62.5 % of main checks.
			if(Math.round(Math.random()*0.8f) == 0){
				RequestType.prepare(context);
				RequestType.process(context, false, false);

			}
			checkEvents(context);

			// When online, each stored account (info 2 and 3) syncs if its name is not empty. A
			// missing entry is caught and skipped.
			if(HttpRequest.isOnline(context))
			{
				DataStore.init();
				String accountName = null;
				try{
					accountName = DataStore.ReminderDatabase.getAccountInfo(2)[0];
				}catch(Exception ex){}

				if(accountName != null && accountName.length() > 0){
					GoogleAuthHelper.syncPrimary(context, accountName);
				}
				accountName = null;
				try{
					accountName = DataStore.ReminderDatabase.getAccountInfo(3)[0];
				}catch(Exception ex){}
				if(accountName != null && accountName.length() > 0){
					GoogleAuthHelper.syncSecondary(context, accountName);
				}
			}

			// While sync work is pending, a one-shot CHECK_CONNECTIVITY alarm is set 92 s ahead,
			// replacing any earlier one, so the connectivity branch tries again.
			if(GoogleAuthHelper.hasPendingWork()){
				cancelAlarm(context, CHECK_CONNECTIVITY);
				long	nextCallTime = System.currentTimeMillis() + 92000;
				if(context == null){
					context = MyApplication.context;
				}
				if (context == null) {
					context = MyApplication.context;
				}
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intent_ = buildReceiverIntent(context, CHECK_CONNECTIVITY);
				intent_.putExtra("pid", 0);
				intent_.putExtra("setwasinside", 0);
				PendingIntent pendingIntent_ = PendingIntent.getBroadcast(context, CHECK_CONNECTIVITY, intent_, PendingIntent.FLAG_UPDATE_CURRENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextCallTime, pendingIntent_);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, nextCallTime, pendingIntent_);
				}
			}
			// After an app update, the repeating check and the wearable notification are set up
			// again, as at boot.
			if(packageReplaced){
				startRepeatingCheck(context);
				showWearNotification(context, null, null, false);
			}
			// A stop request queued by markNetStopPending is sent here to GpsThread as stop_net 2,
			// then cleared.
			if(netStopPending){
				netStopPending = false;
				Intent stopIntent = buildGpsIntent(context, 0);
				stopIntent.putExtra("stop_net", 2);
				startServiceSafely(context, stopIntent);
			}
			return;
		} else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver." + GPS_ON)) {
			startGpsService(context, 0);
			return;
		} else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver." + GPS_OFF)) {
			// GPS_OFF uses the same command 0 as GPS_ON, plus stop_net 1.
			Intent offIntent = buildGpsIntent(context, 0);
			offIntent.putExtra("stop_net", 1);
			startServiceSafely(context, offIntent);

			return;

		} else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver." + TIMED_ALARM)) {
			// A TIMED_ALARM posts the event with isAlarm taken from the extra, which
			// scheduleEventAlarm sets to 1, giving a late notice.
			if (id != 0) {
				Event e = DataStore.ReminderDatabase.getEvent(id);
				if (e != null) {
					showNotification(context, e, isAlarm);
				}
			}
			return;
		} else if (action.equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
			try {
				String state = intent
						.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (state == null) {
					state = "";
				}
				// A ringing or off-hook call stops all alerts. Idle and unknown states do nothing.
				if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
					stopAlerts();
				}
				if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					stopAlerts();
				}
			} catch (Exception e) {
			}
			return;
		} else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver.-4")) {
			// Code -4 stops the player directly, without touching looping or the timeout handler.
			// GpsThread command 1 is sent only if a player existed.
			currentEvent = null;
			if (player != null) {
				try {
					player.stop();
				} catch (Exception e1) {
				}
				playing = false;
				try {
					player.reset();
					player.release();
					playing = false;
				} catch (Exception e1) {
				}
				startGpsService(context, 1);
			}
			if (player != null) {
				try {
					playing = false;
					player.reset();
					player.release();
					playing = false;
				} catch (Exception e) {
				}
			}
			player = null;
			if (stopHandler != null) {
				try {
					stopHandler.removeCallbacks(stopPlaybackTask);
					stopHandler.removeCallbacksAndMessages(null);
				} catch (Exception e) {
				}
			}
			return;
		} else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver." + "-5")) {

			// -5 does nothing here, which matches scheduleAlarm refusing that code.
			return;
		} else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver." + CHECK_CONNECTIVITY) || action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {

			// Online events are limited to one per 60 s; a stored time in the future does not
			// block them. Both stored accounts then reconnect, each read fresh after
			// DataStore.init.
			if (HttpRequest.isOnline(context)) {
				long now2 = now;
				if(now2 - lastConnectivityTime > 0 && now2 - lastConnectivityTime < 60000){
					return;
				}
				lastConnectivityTime = now2;

				DataStore.init();
				if(DataStore.ReminderDatabase == null){
					return;
				}
				String accountName = DataStore.ReminderDatabase.getAccountInfo(2)[0];

				GoogleAuthHelper.connectPrimary(context, accountName);
				DataStore.init();
				accountName = DataStore.ReminderDatabase.getAccountInfo(3)[0];
				GoogleAuthHelper.connectSecondary(context, accountName);

			}
			// Math.round(random × 3.8) is 1 when random lies in [0.1316, 0.3947). Maintenance
			// therefore runs on about 26 % of CHECK_CONNECTIVITY alarms, and never on system
			// connectivity changes.
			if(Math.round(Math.random() * 3.8f) == 1 && action.equalsIgnoreCase("ru.talrolor.shedule.Receiver." + CHECK_CONNECTIVITY)){
				DataStore.init();
				DataStore.runMaintenance();
			}
			return;
		}else if (action.equalsIgnoreCase("ru.talrolor.shedule.Receiver.-9")) {
			HttpRequest.isOnline(context);
			return;
		} else if (action.contains("ru.talrolor.shedule.Receiver.")) {
			// Any remaining prefixed action is an event alarm: extra holds the request code, which
			// is the event id. A 6 s wake lock covers the update. Its timeout also releases it
			// when other event types return early below.
			PowerManager.WakeLock wake = null;
			try {
				PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wake = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Work");
				if (!wake.isHeld()) {
					wake.acquire(6000);
				}
			} catch (Throwable eq) {
			}

			DataStore.init();
			Event event = DataStore.ReminderDatabase.getEvent(intent.getIntExtra("extra", 0));
			if (event != null) {
				event.lastFired = System.currentTimeMillis();
				// For a normal firing, the reminder's stored state is updated before checkEvents
				// so the check schedules from it. One-off reminders with mode above 0 are marked
				// ringing. Repeating ones get their next time, recomputed when no deferral was set
				// or the stored one is past, and their deferral is cleared. A late notice (isAlarm
				// 1) leaves the database unchanged.
				if(event.type == 0){
					if(isAlarm != 1){
						if (event.soundMode > 0){
							if(event.repeatCount == 0){
								event.ringing = 1;
								event.deferred = 0;
								event.pendingFlag = 0;
							}else{
								if(event.deferUntil < 10000 ){
									event.nextTime = event.computeNext(false);
								}else if(event.nextTime < System.currentTimeMillis()){
									event.nextTime = event.computeNext(false);
								}
								event.deferUntil = 0;
								event.ringing = 0;
								event.deferred = 0;
							}
						}else{ //snooze
							event.ringing = 0;
							event.deferred = 1;
							// The first firing defers by 360000 ms (6 min) and later ones by
							// 720000 ms (12 min). checkEvents then arms that time when it lies
							// after the event time.
							if(event.deferUntil == 0){
								event.deferUntil = now + 360000l;
							}else{
								event.deferUntil = now + 720000l;
							}

						}
						event.extra = "";
						DataStore.ReminderDatabase.updateEvent(event);
					}
					playing = true;
					// checkEvents runs before showNotification, so the next alarm is already armed
					// when the alert starts.
					checkEvents(context);
					showNotification(context, event, isAlarm);

				}else if(event.type == 1){

					// Location events with mode above 0 move to their next time, and ring if that
					// time is already past. Mode 0 snoozes for 12 min and resets the place state
					// for pid when pid is positive. Both paths raise repeatLimit to 10000000.
					if (event.soundMode > 0){
						event.alarmTime = event.computeNext(false);
						if(event.alarmTime < System.currentTimeMillis()){
							event.ringing = 1;
							event.pendingFlag = 0;
						}else{
							event.ringing = 0;
						}
						event.repeatLimit = 10000000;
						event.deferred = 0;
					}else{ //snooze
						event.alarmTime = System.currentTimeMillis()+720000l;
						event.state = 1;
						event.ringing = 0;
						event.deferred = 0;
						event.repeatLimit = 10000000;
						if(prev > 0){
							DataStore.ReminderDatabase.setPlaceState(prev, 0);
						}
					}
					event.extra = "";

					DataStore.ReminderDatabase.updateEvent(event);
					playing = true;
					checkEvents(context);
					showNotification(context, event, isAlarm);
				}else{
					return;
				}
			}
			try {
				if (wake != null) {
					if (wake.isHeld())
						wake.release();
				}
			} catch (Throwable eq) {
			}
			return;
		}

	}

	public static final int INTENT_ID_WEARABLE = -111;

	/**
	 * Queues a network-stop command that the next main check delivers to GpsThread.
	 */
	public static void markNetStopPending() {
		netStopPending = true;
	}

	/**
	 * Posts the lasting wearable notification with id -111, equal to INTENT_ID_WEARABLE, offering
	 * voice input on the watch or the phone, or a save action after a failure. While the wearable
	 * preference is off, it only frees the cached background. Null text or head fall back to the
	 * cached app name and use_voice strings.
	 */
	public static void showWearNotification(Context context, String text_,
			String head_, boolean failed) {

		if(Build.VERSION.SDK_INT < 14){
			return;
		}
		SharedPreferences wearPrefs = context.getSharedPreferences("wearable",
				0);
		boolean wearAvaliable = wearPrefs.getBoolean("enabled", false);

		if (!wearAvaliable) {
			if (wearMicBackground != null) {
				try {
					wearMicBackground.recycle();
				} catch (Exception ex) {
				}
				wearMicBackground = null;
			}
			return;
		}

		String text = text_;
		String head = head_;

		if (text == null || head == null) {
			if(notifyTitle == null || voicePrompt == null){
				notifyTitle = context.getString(R.string.app_name);
				voicePrompt = context.getString(R.string.use_voice);
			}
			text = notifyTitle;
			head = voicePrompt;
		}

		// Voice replies come back under the key extra_voice_reply.
		RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder("extra_voice_reply");
		remoteInputBuilder.b = "Voice";
		int timerCount = ShortTimer.initTimers(context);
		// offer the timer labels as quick replies
		if(timerCount > 0 && ShortTimer.timers.size() > 0){
			// choices has timerCount slots pre-filled with empty strings, and labelled timers fill
			// them in order. For example, timerCount 3 with labels Tea, none and Eggs gives {Tea,
			// Eggs, ""}. The choices are attached only if at least one label was found.
			String[] choices = new String[timerCount];
			for(int i = 0; i <choices.length;i++){
				choices[i] = "";
			}
			int index = 0;
			for(int i = 0; i < ShortTimer.timers.size();i++)
			{
				TimerItem item = ShortTimer.timers.get(i);
				if(item == null || item.label == null || item.label.length() == 0){
					continue;
				}
				if(index >= choices.length){
					break;
				}
				choices[index] = item.label;
				index++;
				if(index >= choices.length){
					break;

				}
			}
			if(index > 0){
				remoteInputBuilder.c = choices;

			}

		}

		RemoteInput remoteInput = new RemoteInput(remoteInputBuilder.a, remoteInputBuilder.b,
				remoteInputBuilder.c, remoteInputBuilder.d, remoteInputBuilder.e, remoteInputBuilder.f);

		Intent intentHello = new Intent(context, MicrophoneActivity.class);
		intentHello.setAction("onPhone");
		intentHello.putExtra("from_watch", "phone");
		intentHello.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request codes 123 to 126 keep the phone, watch, cancel and save intents apart under
		// FLAG_CANCEL_CURRENT.
		PendingIntent pendingIntentSpeakHello = PendingIntent
				.getActivity(
						context,
						123,
						intentHello,
						PendingIntent.FLAG_CANCEL_CURRENT);

		Intent intent = new Intent(context, MicrophoneActivity.class);
		intent.setAction("onWatch");
		intent.putExtra("from_watch", "watch");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntentSpeak = PendingIntent.getActivity(context,
				124, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// The cancel broadcast carries db_id INTENT_ID_WEARABLE so that onReceive treats it as the
		// wearable notification.
		Intent intent2 = new Intent(context, Receiver.class);
		intent2.setAction("wearable_cancelled");
		intent2.putExtra("db_id", INTENT_ID_WEARABLE);
		intent2.putExtra("from_watch", "cancel");
		PendingIntent pendingIntentSpeak2 = PendingIntent.getBroadcast(
				context, 125, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

		Intent intent3 = new Intent(context, MicrophoneActivity.class);
		intent3.setAction("onSave");
		intent3.putExtra("from_watch", "save");
		intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingSave = PendingIntent.getActivity(context, 126,
				intent3, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Action.Builder micActionBuilder = new NotificationCompat.Action.Builder(
				R.drawable.ic_action_mic_white_watch,context.getString(R.string.wear_onclock), pendingIntentSpeak);
		if(micActionBuilder.a == null){
			micActionBuilder.a = new ArrayList<>();
		}
		micActionBuilder.a.add(remoteInput);
		NotificationCompat.Action action = micActionBuilder.a();

		NotificationCompat.Action action2 = new NotificationCompat.Action.Builder(
				R.drawable.ic_action_headset, context.getString(R.string.wear_onphone),
				pendingIntentSpeakHello).a();

		NotificationCompat.Action action3 = new NotificationCompat.Action.Builder(
				R.drawable.ic_action_save, context.getString(R.string.wear_save), pendingSave).a();

		NotificationCompat.Builder bld = new NotificationCompat.Builder(context, "ru.talrolor.shedule.CHANNEL_01")
				.a(R.drawable.ic_action_mic_transparent)
				.a(false)
				.a(text).b(head);
		bld.H = "ru.talrolor.shedule.CHANNEL_01";

		bld = bld.b();
		bld.M.sound = null;
		bld.M.audioStreamType = 0;
		if (Build.VERSION.SDK_INT >= 21) {
			bld.M.audioAttributes  = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
					.build();
		}
		bld =  bld.a().a(pendingIntentSpeak2);
		bld.setLights(0,0,100000);
		// In wearMode the notification gets maximum priority; otherwise it stays at minimum.
		if(wearMode){
			bld.k = NotificationCompat.PRIORITY_MAX;
		}else{
			bld.k = NotificationCompat.PRIORITY_MIN;
		}

		SharedPreferences settings = context.getSharedPreferences(
				"wearable", 0);
		boolean watchFirst = settings
				.getBoolean("watchFirst", true);
		boolean watchNotice = settings
				.getBoolean("androidWear", true);

		// With watch notices off, tapping opens MicrophoneActivity for the phone, or its onSave
		// action after a failure. No actions are attached in that case.
		if (!watchNotice) {
			if (!failed) {
				bld.e = pendingIntentSpeakHello;
			} else {
				bld.e = pendingSave;
			}
		}

		NotificationCompat.WearableExtender wearableExtender = null;
		if (watchNotice) {
			wearableExtender = new NotificationCompat.WearableExtender();
			wearableExtender.a.clear();
			if(wearMicBackground == null){
				wearMicBackground = BitmapFactory.decodeResource(context.getResources(),R.drawable.wear_back_mic);
			}
			if(wearMicBackground != null){
				wearableExtender.b = wearMicBackground;
			}
		}

		// With watch notices on, the watch and phone actions go on the wearable page in the order
		// set by watchFirst. After a failure, only the save action is added.
		if (watchNotice) {
			if(!failed){
				if(watchNotice && wearableExtender != null){
					// Add the actions to the apps page.
					if(watchFirst){
						bld.extend(wearableExtender.addAction(action).addAction(action2));
					}else{
						bld.extend(wearableExtender.addAction(action2).addAction(action));
					}
				}else{
					bld.addAction(action2);
				}
			}else if(watchNotice){
				bld.extend(wearableExtender.addAction(action3));
			}else{
				bld.addAction(action3);
			}
		}

		// Build the notification and get the NotificationManager to display
		// it.
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		Notification notification = bld.c();

		// On API 26+ the shared channel is created with sound and vibration turned off before
		// posting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			CharSequence name = context.getString(R.string.app_name);
			String description = "";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel("ru.talrolor.shedule.CHANNEL_01", name, importance);
			mChannel.setSound(null, null);
			mChannel.enableVibration(false);
			mChannel.enableLights(true);
			mChannel.setDescription(description);

			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(mNotificationManager != null){
				mNotificationManager.createNotificationChannel(mChannel);
			}

		}

		if(notification != null){
			// The fixed id -111 means each repost replaces the previous wearable notification.
			notificationManager.notify(-111, notification);
		}
	}

}
