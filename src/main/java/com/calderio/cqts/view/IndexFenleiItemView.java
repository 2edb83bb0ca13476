/*
 * Shows up to two category names side by side, each in its own clickable panel that toasts that
 * category's name. initData stores the list and fills the labels. The click handlers read the
 * stored list when clicked, so they use whatever list was passed last.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.Fenlei;
import com.calderio.cqts.utils.Utils;

import java.util.List;

public class IndexFenleiItemView extends LinearLayout{
	private LinearLayout fenleiItemPanel1;
	private LinearLayout fenleiItemPanel2;
	private TextView fenleiItemNameTxt1;
	private TextView fenleiItemNameTxt2;
	
	private Context context;
	/**
	 * Null until initData is called. Both click handlers return early while it is null, and the
	 * first also returns when it is empty.
	 */
	private List<Fenlei> fList;
	
	public IndexFenleiItemView(Context context) {
		this(context, null);
	}

	public IndexFenleiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
		setListener();
	}
	
	public void initView() {
		LayoutInflater layout =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.inflate(R.layout.view_indexfenleiitem, this, true);
		
		fenleiItemPanel1=(LinearLayout) findViewById(R.id.fenleiItemPanel1);
		fenleiItemPanel2=(LinearLayout) findViewById(R.id.fenleiItemPanel2);
		fenleiItemNameTxt1=(TextView) findViewById(R.id.fenleiItemNameTxt1);
		fenleiItemNameTxt2=(TextView) findViewById(R.id.fenleiItemNameTxt2);
	}
	
	private void setListener(){
		fenleiItemPanel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(fList==null||fList.isEmpty()){
					return;
				}
				Utils.showToast(context,fList.get(0).name);
			}
		});
		
		fenleiItemPanel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(fList==null||fList.size()<1){
					return;
				}
				Utils.showToast(context,fList.get(1).name);
			}
		});
	}

	public void initData(List<Fenlei> fList){
		this.fList=fList;
		// For a null or empty list the labels keep their earlier text, and panel 2 keeps its
		// earlier visibility.
		if(fList==null || fList.isEmpty()){
			return;
		}
		fenleiItemNameTxt1.setText(fList.get(0).name);
		
		// With a single category the second panel is hidden. With two or more, only the first two
		// are shown.
		if(fList.size()>1){
			fenleiItemNameTxt2.setText(fList.get(1).name);
			fenleiItemPanel2.setVisibility(View.VISIBLE);
		}else{
			fenleiItemPanel2.setVisibility(View.GONE);
		}
	}
}
