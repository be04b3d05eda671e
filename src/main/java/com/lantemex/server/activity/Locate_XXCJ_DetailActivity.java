/*
 * Shows one collected location record taken from the "location" extra: its time, detail text,
 * coordinates and address. When the record has a picture string, the picture row shows the first
 * image and the number of pictures. The picture string holds entries separated by "@@", and the
 * first entry is loaded through AsyncImageLoader, either from the drawable it returns at once or
 * through its callback. Tapping the image opens ViewPagerActivity with every entry.
 */
package com.lantemex.server.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantemex.server.R;
import com.lantemex.server.base.AActivitySupport;
import com.lantemex.server.entity.LocationEntity;
import com.lantemex.server.picmanager.ViewPagerActivity;
import com.lantemex.server.util.AsyncImageLoader;

import java.util.ArrayList;

//详情页面
public class Locate_XXCJ_DetailActivity extends AActivitySupport implements View.OnClickListener {

    LocationEntity locationEntity = null;
    ImageView imageView = null;
    LinearLayout linearLayout = null;

    private ProgressDialog pd = null;
    private AsyncImageLoader asyncImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate__xxcj__detail);
        pd = new ProgressDialog(this);

        locationEntity = (LocationEntity) this.getIntent().getSerializableExtra("location");
        asyncImageLoader = new AsyncImageLoader();
        initView();
        initEvent();
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initView() {

        TextView nick = ((TextView) findViewById(R.id.locate_time));
        nick.setText("时　间：" + locationEntity.getLocateTime());

        TextView content = ((TextView) findViewById(R.id.locate_content));
        content.setText(locationEntity.getDetailInfo());

        TextView jwStr = ((TextView) findViewById(R.id.locate_jw));
        jwStr.setText("经纬度：" + locationEntity.getLongitude() + "," + locationEntity.getLatitude());

        TextView detail = ((TextView) findViewById(R.id.locate_addr));
        detail.setText("地　址：" + locationEntity.getLocateInfo());

        linearLayout = (LinearLayout) findViewById(R.id.line_phone);
        imageView = (ImageView) findViewById(R.id.locate_phone);

        // A null or empty picture string leaves the picture row as the layout sets it and skips
        // the image load.
        if (locationEntity.getPicture() == null || locationEntity.getPicture().equals("")) {
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            // Example: "a@@b@@c" gives three entries, so the count shows 3 and "a" is loaded.
            String[] pics = locationEntity.getPicture().split("@@");
            ((TextView) findViewById(R.id.pic_count)).setText(pics.length + "");
            // A non-null return is a drawable already held by the loader and is set at once;
            // otherwise the callback sets the image later, or sets no404 when loading gave null.
            Drawable cachedImage = asyncImageLoader.loadDrawable(pics[0],
                    new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable,
                                                String imageUrl) {
                            if (imageDrawable != null) {
                                imageView.setImageDrawable(imageDrawable);
                            } else {
                                imageView.setImageResource(R.drawable.no404);
                            }
                        }
                    });
            if (cachedImage != null) {
                imageView.setImageDrawable(cachedImage);
            }
        }
        imageView.setOnClickListener(this);
    }

    @Override
    public void showLocate(LocationEntity locationBean) {

    }

    @Override
    public void onClick(View v) {
        // Any view whose id is not xxcj_phone opens the picture viewer with every entry; an
        // xxcj_phone view opens PoiActivity with the whole record instead.
        if (v.getId() != R.id.xxcj_phone) {
            String[] pics = locationEntity.getPicture().split("@@");
            Intent intent = new Intent();
            ArrayList<String> tempMembers = new ArrayList<String>();
            for (int i = 0; i < pics.length; i++) {
                tempMembers.add(pics[i]);
            }
            intent.putStringArrayListExtra("pics", tempMembers);
            // The viewer starts at index 0, the same picture shown on this screen.
            intent.putExtra("currPic", 0);
            intent.putExtra("picType", 1);
            intent.setClass(this, ViewPagerActivity.class);
            startActivity(intent);
            return;
        }

        Intent toChatIntent = new Intent(this, PoiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("location", locationEntity);
        toChatIntent.putExtras(bundle);
        startActivity(toChatIntent);
    }
}
