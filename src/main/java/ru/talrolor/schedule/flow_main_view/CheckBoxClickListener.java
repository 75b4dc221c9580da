/*
 * Copies a checkbox click into the Alarm tagged on the view, then refreshes the main activity's
 * selection state and rebinds the stored row.
 */
package ru.talrolor.schedule.flow_main_view;

import android.view.View;
import android.widget.CheckBox;

import app.alarm.Alarm;
import ru.talrolor.schedule.MyApplication;

public final class CheckBoxClickListener implements View.OnClickListener {

	public final ScheduleAdapter adapter;
	public final int position;
	
	public CheckBoxClickListener(ScheduleAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(final View v) {
		if(MyApplication.appContext == null) return;
		if(MainActivity.instance == null) return;
		((Alarm) v.getTag()).changed = ((CheckBox)v).isChecked();
		MainActivity.instance.refreshSelectionState(false);
		adapter.notifyItemChanged(position);
	}
}
