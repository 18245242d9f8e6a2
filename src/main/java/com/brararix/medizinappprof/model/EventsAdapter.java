/*
 * Shows events as list rows with the name and a zero-padded time, reusing recycled row views.
 */
package com.brararix.medizinappprof.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brararix.medizinappprof.R;

import java.util.Locale;

public class EventsAdapter extends ArrayAdapter<Event> {

	private final int layoutResId;

	public EventsAdapter(Context context, int layoutResId, Event[] events) {
		super(context, layoutResId, events);
		this.layoutResId = layoutResId;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the events' database ids, which is what lets hasStableIds return true.
		return getItem(position).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A new row is inflated only when there is no recycled view to refill.
			view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		Event event = getItem(position);
		((TextView) view.findViewById(R.id.event_name)).setText(event.getName());
		((TextView) view.findViewById(R.id.event_time)).setText(
				String.format(Locale.getDefault(), "%02d:%02d", event.getHour(), event.getMinute()));
		return view;
	}
}
