/*
 * One recommendation row: a title label set by the caller through setTitleTxt and
 * setTitleTxtBackground, plus a book's name and summary set through initData. Tapping the row
 * toasts the name of the last book passed in.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.utils.Utils;

public class IndexTuijianItemView extends LinearLayout{
	private TextView itemTitleTxt;
	private TextView itemNameTxt;
	private TextView itemResumeTxt;
	
	private Context context;
	/**
	 * Read when the row is clicked. While it is null, a tap shows nothing.
	 */
	private Book book;
	
	public IndexTuijianItemView(Context context) {
		this(context,null);
	}

	public IndexTuijianItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
		setListener();
	}

	private void initView(){
		LayoutInflater layout =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.inflate(R.layout.view_indextuijianitem, this, true);
		
		itemTitleTxt=(TextView) findViewById(R.id.itemTitleTxt);
		itemNameTxt=(TextView) findViewById(R.id.itemNameTxt);
		itemResumeTxt=(TextView) findViewById(R.id.itemResumeTxt);
	}
	
	private void setListener() {		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(book!=null){
					Utils.showToast(context,book.shuming);
				}
			}
		});
	}
	
	public void initData(Book book){
		this.book=book;
		
		// A null book clears both texts, so a reused row shows no stale book. The title is left
		// unchanged.
		if(book!=null){
			itemNameTxt.setText(book.shuming);
			itemResumeTxt.setText(book.content);
		}else{
			itemNameTxt.setText("");
			itemResumeTxt.setText("");
		}
	}
	
	public void setTitleTxt(String txt){
		itemTitleTxt.setText(txt);
	}
	
	public void setTitleTxtBackground(int resid){
		itemTitleTxt.setBackgroundResource(resid);
	}
}
