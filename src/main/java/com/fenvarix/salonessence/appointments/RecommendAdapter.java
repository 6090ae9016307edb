/*
 * Binds a list of RecomBean rows to checkboxes and writes each tick straight back into its bean,
 * so the list itself holds the user's selections. Rows are recycled, which is why getView swaps
 * listeners around setChecked.
 */
package com.fenvarix.salonessence.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvarix.salonessence.R;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<RecomBean> recomList;

	public RecommendAdapter(Context context, ArrayList<RecomBean> list) {
		inflater = LayoutInflater.from(context);
		recomList = list;
	}

	@Override
	public int getCount() {
		return recomList.size();
	}

	@Override
	public Object getItem(int position) {
		return recomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.recommend_item, null);
		final RecomBean bean = recomList.get(position);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.recom_check);
		// The listener is cleared before setChecked so that a recycled row's old listener cannot
		// overwrite another bean's status.
		check.setOnCheckedChangeListener(null);
		check.setText(bean.item);
		// Any lstatus other than "1" shows unchecked, and a null lstatus throws here.
		check.setChecked(bean.lstatus.equals("1"));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bean.lstatus = isChecked ? "1" : "0";
			}
		});
		return convertView;
	}
}
