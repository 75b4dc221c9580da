/*
 * Dialog button handler: sets "rate" to true in the "premium_helper" preferences, opens the market
 * page, then dismisses the dialog and finishes the owning activity.
 */
package ru.talrolor.schedule.flow_main_view;

import android.content.DialogInterface;

final class MainActivity$17 implements android.content.DialogInterface.OnClickListener
{

	final MainActivity activity;

	MainActivity$17(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		android.content.SharedPreferences.Editor editor = activity.getSharedPreferences("premium_helper", 0).edit();
		editor.putBoolean("rate", true);
		editor.apply();
		MainActivity.openMarketPage();
		dialoginterface.dismiss();
		activity.finish();
	}
}
