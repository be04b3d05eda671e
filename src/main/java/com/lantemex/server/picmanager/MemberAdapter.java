package com.lantemex.server.picmanager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lantemex.server.R;

import java.util.List;

/**
 * The photo grid of a task: each photo path as a thumbnail, then the "add" and "del" cells; in
 * remove mode each photo carries the remove mark.
 */
public class MemberAdapter extends BaseAdapter {
	private List<String> members;
	private LayoutInflater mInflater;
	private boolean removeMember = false;

	public MemberAdapter(Context context, List<String> members, GridView mGrid) {
		this.members = members;
		this.mInflater = LayoutInflater.from(context);
	}

	public boolean isRemoveMember() {
		return removeMember;
	}

	public void setRemoveMember(boolean removeMember) {
		this.removeMember = removeMember;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_item, null);
		}
		ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
		View removeIcon = convertView.findViewById(R.id.member_remove_ico);
		String member = members.get(position);
		removeIcon.setVisibility(View.GONE);
		if (member.equals("add")) {
			pic.setImageResource(R.drawable.big_add_selector);
		} else if (member.equals("del")) {
			pic.setImageResource(R.drawable.big_del_selector);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			pic.setImageBitmap(BitmapFactory.decodeFile(member, options));
			if (removeMember) {
				removeIcon.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
