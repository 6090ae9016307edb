/*
 * Binds a list of EventObj items to list rows. Each row shows the event's name and description,
 * its date converted from yyyy-MM-dd to MMM dd, yyyy, and an image loaded by Picasso. Rows are
 * recycled through convertView, so each call sets every field of the row again.
 */
package com.fenvarix.salonessence.events;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;

import java.util.ArrayList;

public class EventsAdapter extends BaseAdapter{
	/**
	 * Static, so every new adapter replaces it with an inflater taken from its own activity.
	 */
	private static LayoutInflater inflater=null;	
	private Activity activity;
	ArrayList<EventObj> eventList;
	int isShipping;
		
	
	public EventsAdapter(Activity context, ArrayList<EventObj> events){
		activity = context;
		eventList = events;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.eventList.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.eventList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Row ids are just positions; they don't stay with an event when the list changes.
		return pos;
	}
	
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A new row is inflated only when there is no recycled view to reuse.
		if(vi == null)
			vi = inflater.inflate(R.layout.products_itemcell, null);
	
		
		EventObj event = eventList.get(pos);
		TextView title=(TextView)vi.findViewById(R.id.title);
		ImageView iv = (ImageView) vi.findViewById(R.id.image);
		TextView desc=(TextView)vi.findViewById(R.id.desc);
		TextView date = (TextView) vi.findViewById(R.id.date);
		 
		title.setText(event.getName());
		
		desc.setText(event.getDesc());
		date.setText(Globals.formatDateStr(event.getDate(),"yyyy-MM-dd","MMM dd, yyyy"));
		// set image
		if(event.getImage() != null && event.getImage().trim().length() > 0)
		{	
			Picasso.with(activity)
	   	  	.load(event.getImage())
	   	  	.placeholder(R.drawable.icon)
	   	  	.into(iv);
		}
		else
		{
			// A recycled row may still have a load pending from its earlier event. Cancelling that
			// request and clearing the drawable stops an old image from staying visible or
			// arriving late.
			Picasso.with(activity).cancelRequest(iv);
			iv.setImageDrawable(null);
		}
		return vi;
	}

	
}
