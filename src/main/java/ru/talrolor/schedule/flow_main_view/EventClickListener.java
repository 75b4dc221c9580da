/*
 * Reports a click on a schedule row to the adapter's listener with that row's item, position and
 * checkbox.
 */
package ru.talrolor.schedule.flow_main_view;

import android.view.View;

public final class EventClickListener implements View.OnClickListener {

	public final ScheduleAdapter adapter;
	
	public final ScheduleAdapter.ItemHolder holder;
	
	public EventClickListener(ScheduleAdapter adapter, ScheduleAdapter.ItemHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(final View v) {
		if(adapter.listener == null) return;
		// Skips clicks whose holder position falls outside the adapter's items, including any
		// negative position.
		if(holder.position < 0 || holder.position >= adapter.getItemCount()) return;

		adapter.listener.onEventClick(
			adapter.items.get(holder.position),
			holder.position,
			holder.checkBox
		);
	}
}
