/*
 * Displays the activity_imgcut layout and looks up its Gallery; the item-click listener and
 * onActivityResult have empty bodies, so neither changes any state.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.calderio.cqts.R;

public class ImgCutActivity extends BaseActivity {

	private Gallery imgGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgcut);

		// setListener must follow initView, since it calls a method on imgGallery, which initView
		// assigns.
		initView();
		setListener();
	}

	@Override
	public void initView() {
		imgGallery = (Gallery) findViewById(R.id.imgGallery);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListener() {
		imgGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
