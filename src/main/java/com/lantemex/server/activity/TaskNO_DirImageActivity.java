/*
 * Lists the files in the directory given by the "dir" extra, filtered by selType, and returns the
 * chosen paths to TaskNODetailActivity. The chosen paths are joined with ";" and set as the
 * "result" extra with RESULT_OK. The selection indexes from ChildAdapter point into list, so list
 * must be the one the current adapter was built from. Deleting removes the selected files, reloads
 * list and binds a new adapter.
 */
package com.lantemex.server.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lantemex.server.R;
import com.lantemex.server.imagescan.ChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskNO_DirImageActivity extends Activity implements
		View.OnClickListener {

	private GridView mGridView;
	private String title = "选择图片";
	String dir = "";
	private List<String> list = null;
	private ChildAdapter adapter;
	int selPicType=0;//0正常，1异常
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.imgscan_show_image_activity);
		mGridView = (GridView) findViewById(R.id.child_grid);
		dir = getIntent().getStringExtra("dir");
		// selType defaults to 0 and must be read before loadDirPic, which filters on it.
		selPicType=getIntent().getIntExtra("selType", 0);
		loadDirPic(dir);
		((TextView) findViewById(R.id.catalog_name)).setText(title);
		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}

	/**
	 * Fills list with matching paths from the directory in reverse lexicographic order. A path
	 * that is not a directory, or a directory that cannot be listed, gives an empty list.
	 */
	public void loadDirPic(final String path) {
		List<String> paths = new ArrayList<String>();
		File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				// 0 keeps names that do not start with "err"; any other value keeps only names
				// that do.
				if(selPicType==0){
					if(!files[i].getName().startsWith("err")){
						paths.add(files[i].getPath());
					}
				}else{
					if(files[i].getName().startsWith("err")){
						paths.add(files[i].getPath());
					}
				}
			}
		}
		Collections.sort(paths);
		list = new ArrayList<String>();
		// For the yyyyMMdd_HHmmss names the detail screen writes, this puts the newest picture
		// first.
		for (int i = paths.size() - 1; i >= 0; --i) {
			list.add(paths.get(i));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sel_but) {
			String selpics="";
			List<Integer> selitem = adapter.getSelectItems();
			// With nothing selected, the button does nothing and the picker stays open.
			if (selitem.size() > 0) {
				
				for (int i = 0; i < selitem.size(); i++) {
					// Selecting items 0 and 2 builds "p0;p2;", and the trim below turns it into
					// "p0;p2".
					selpics+=list.get(selitem.get(i))+";";
				}
				if(!selpics.equals("")){
					selpics=selpics.substring(0, selpics.length()-1);
				}
				Log.i("pic", selpics);
				Intent intent = new Intent();
				intent.setClass(TaskNO_DirImageActivity.this,
						TaskNODetailActivity.class);
				intent.putExtra("result", selpics);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
		} else if (v.getId() == R.id.sel_del) {
			new AlertDialog.Builder(TaskNO_DirImageActivity.this)
			.setTitle("提示信息")
			.setMessage("确定要删除文件吗？")
			.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							delPicFile();
						}
					})
			.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							return;
						}
					}).show();
			
		} else {
			// Any other view starts TaskNODetailActivity as a new screen instead of returning a
			// result.
			Intent intent = new Intent();
			intent.setClass(TaskNO_DirImageActivity.this,
					TaskNODetailActivity.class);
			startActivity(intent);
		}
	}
	
	
	public void delPicFile(){
		List<Integer> selitem = adapter.getSelectItems();
		if (selitem.size() > 0) {
			
			for (int i = 0; i < selitem.size(); i++) {
				// Only regular files are deleted, and the result of delete is not checked.
				File file=new File(list.get(selitem.get(i)));
				if(file.isFile()){
					file.delete();
				}
			}
		} 
		// Reloads the list and binds a new adapter, which drops the old selection indexes that no
		// longer match the shorter list.
		loadDirPic(dir);
		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}
	
}
