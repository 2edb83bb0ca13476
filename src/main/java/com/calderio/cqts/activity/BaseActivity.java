/*
 * Abstract base for the app's activities. Subclasses must supply initView and may override the
 * empty initData, setStyle, setListener and saveDate hooks; nothing here calls them, so each
 * subclass calls them itself, for example from onCreate.
 */
package com.calderio.cqts.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 这个类是基类Activility
 */
public abstract class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * 加载布局或者配置资源
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public void initData() {

    }

    /**
     * 设置样式
     */
    public void setStyle() {

    }

    /**
     * 调用自定义控件的方法设置监听事件
     */
    public void setListener() {

    }

    /**
     * 保存数据
     */
    public void saveDate() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
