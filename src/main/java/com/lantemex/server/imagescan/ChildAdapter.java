package com.lantemex.server.imagescan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.lantemex.server.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture files of a folder as thumbnails, each with a check box; keeps which are checked.
 */
public class ChildAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater mInflater;
	private boolean[] selected;

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.list = list;
		this.selected = new boolean[list.size()];
		this.mInflater = LayoutInflater.from(context);
	}

	/** Positions of the checked pictures, in list order. */
	public List<Integer> getSelectItems() {
		List<Integer> items = new ArrayList<Integer>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				items.add(i);
			}
		}
		return items;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.imgscan_grid_child_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.child_image);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		image.setImageBitmap(BitmapFactory.decodeFile(list.get(position), options));
		CheckBox check = (CheckBox) convertView.findViewById(R.id.child_checkbox);
		check.setOnCheckedChangeListener(null);
		check.setChecked(selected[position]);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selected[position] = isChecked;
			}
		});
		return convertView;
	}
}
