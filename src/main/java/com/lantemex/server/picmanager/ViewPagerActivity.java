package com.lantemex.server.picmanager;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantemex.server.R;
import com.lantemex.server.util.AsyncImageLoader;

import java.util.ArrayList;

/**
 * Pages through the photos of extra "pics" from "currPic": local files for picType 0, server
 * URLs for picType 1.
 */
public class ViewPagerActivity extends Activity {
	private ArrayList<String> pics;
	private int picType;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		pics = getIntent().getStringArrayListExtra("pics");
		picType = getIntent().getIntExtra("picType", 0);
		final TextView page = (TextView) findViewById(R.id.imagebrowser_ptv_page);
		Gallery pager = (Gallery) findViewById(R.id.view_pager);
		pager.setAdapter(new PicAdapter());
		pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				page.setText((position + 1) + "/" + pics.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		pager.setSelection(getIntent().getIntExtra("currPic", 0));
	}

	class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public String getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView image = new ImageView(ViewPagerActivity.this);
			image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (picType == 0) {
				image.setImageBitmap(BitmapFactory.decodeFile(pics.get(position)));
			} else {
				Drawable cached = asyncImageLoader.loadDrawable(pics.get(position),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (imageDrawable != null) {
									image.setImageDrawable(imageDrawable);
								} else {
									image.setImageResource(R.drawable.no404);
								}
							}
						});
				if (cached != null) {
					image.setImageDrawable(cached);
				}
			}
			return image;
		}
	}
}
