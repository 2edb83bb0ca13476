/*
 * Shows a static about screen. onCreate looks up the text views, then fills each one from a
 * formatted string resource with a fixed argument, and the left button closes the screen.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;

public class AboutActivity extends BaseActivity implements OnClickListener{
	
	private Button mLeftBtn;
	private TextView mAboutInfoView1,mAboutInfoView2,mAboutInfoView3,mAboutInfoView4;
	private TextView mAboutPhoneView,mAboutEmailView,mAboutQQView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initView must run before initData, because initData writes into the views that initView
		// looks up; in the other order those fields would still be null.
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		mLeftBtn=(Button) findViewById(R.id.left);
		mAboutInfoView1= (TextView) findViewById(R.id.info1);
		mAboutInfoView2= (TextView) findViewById(R.id.info2);
		mAboutInfoView3= (TextView) findViewById(R.id.info3);
		mAboutInfoView4= (TextView) findViewById(R.id.info4);
		mAboutPhoneView=(TextView) findViewById(R.id.phone);
		mAboutEmailView=(TextView) findViewById(R.id.email);
		mAboutQQView=(TextView) findViewById(R.id.qq);
		mLeftBtn.setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		// Each resource string is a format template with one placeholder that the second argument
		// fills, so the wording stays in resources while the values are supplied here.
		mAboutInfoView1.setText(getResources().getString(R.string.abount_info1_txt,"http://www.site.example"));
		mAboutInfoView2.setText(getResources().getString(R.string.abount_info2_txt,"http://www.site.example"));
		mAboutInfoView3.setText(getResources().getString(R.string.abount_info3_txt,"http://www.site.example"));
		mAboutInfoView4.setText(getResources().getString(R.string.abount_info4_txt,"\u4f20\u5947\u542c\u4e66"));
		mAboutPhoneView.setText(getResources().getString(R.string.abount_phone_txt, "400 000 0000"));
		mAboutEmailView.setText(getResources().getString(R.string.abount_email_txt,"service@mail.example"));
		mAboutQQView.setText(getResources().getString(R.string.abount_qq_txt, "100000000"));
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;

		default:
			break;
		}
	}
}
