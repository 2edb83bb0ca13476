/*
 * Shows a titled page in a WebView: initView fills the title and loads the URL from the starting
 * intent's extras, and the back button finishes the activity.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;

public class NewsInfoDetailActivity extends BaseActivity implements View.OnClickListener{
    MeijiaHandler handler;
    RunTaskThread runTaskThread;
    private Button mLeftBtn;
    private TextView listTitle;
    private WebView aboutWebView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_info_detail);
        initView();
    }
    public void initView() {
    	handler = new MeijiaHandler(this, this);
        mLeftBtn = (Button) findViewById(R.id.left);
        listTitle = (TextView) findViewById(R.id.list_title);
        aboutWebView = (WebView) findViewById(R.id.aboutWebView);
       
        
        mLeftBtn.setOnClickListener(this);
        listTitle.setText(getIntent().getStringExtra("title"));
        // The title and URL are read once here, so they stay as given by the intent that created
        // the activity.
        aboutWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.left:{
                finish();
            }
            break;
            default:
                break;
        }
    }
}
