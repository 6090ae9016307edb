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
	private static LayoutInflater inflater=null;	
	private Activity activity;
	ArrayList<EventObj> prodList;
	int isShipping;
		
	
	public EventsAdapter(Activity context, ArrayList<EventObj> catList){
		activity = context;
		prodList = catList;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.prodList.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.prodList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(vi == null)
			vi = inflater.inflate(R.layout.products_itemcell, null);
	
		
		EventObj pbj = prodList.get(pos);
		TextView title=(TextView)vi.findViewById(R.id.title);
		ImageView iv = (ImageView) vi.findViewById(R.id.image);
		TextView desc=(TextView)vi.findViewById(R.id.desc);
		TextView date = (TextView) vi.findViewById(R.id.date);
		 
		title.setText(pbj.getName());
		
		desc.setText(pbj.getDesc());
		date.setText(Globals.formatDateStr(pbj.getDate(),"yyyy-MM-dd","MMM dd, yyyy"));
		// set image
		if(pbj.getImage() != null && pbj.getImage().trim().length() > 0)
		{	
			Picasso.with(activity)
	   	  	.load(pbj.getImage())
	   	  	.placeholder(R.drawable.icon)
	   	  	.into(iv);
		}
		else
		{
			Picasso.with(activity).cancelRequest(iv);
			iv.setImageDrawable(null);
		}
		return vi;
	}

	
}
