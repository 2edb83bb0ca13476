/*
 * Shows one channel as a vertical block inflated into itself: initData fills the title and the
 * book list and then sizes the list to the total height of its rows. Book clicks open
 * BookDetailActivity with FLAG_COMMENT, while clicks on the title and the button open
 * RankingMoreActivity with the whole channel. Both listeners read mChannel, so initData must run
 * before the user can click.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.RankingMoreActivity;
import com.calderio.cqts.adapter.ChannelItemAdapter;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.utils.Utils;

/**
 * One channel of the ranking page: its name, its books, and a "more" button. The name and the
 * button open the channel's whole ranking (RankingMoreActivity), a book its detail.
 */
public class ChannelItemView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private TextView mTitleView;
	private ListView mListView;
	private Button mMoreBtn;
	private Channel mChannel;

	public ChannelItemView(Context context) {
		super(context);
		mContext = context;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.list_item_channel, this);
		mTitleView = (TextView) findViewById(R.id.titleTxt);
		mListView = (ListView) findViewById(R.id.channelListView);
		mMoreBtn = (Button) findViewById(R.id.clickBtn);
		mTitleView.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, BookDetailActivity.class);
				// The position indexes the same booklist the adapter was built from in initData,
				// so the clicked row and the sent book match.
				intent.putExtra("book", mChannel.booklist.get(position));
				intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
				Utils.startActivity(mContext, intent);
			}
		});
	}

	public void initData(Channel channel) {
		mChannel = channel;
		mTitleView.setText(channel.mingcheng);
		ChannelItemAdapter adapter = new ChannelItemAdapter(mContext, channel.booklist);
		mListView.setAdapter(adapter);
		// The page scrolls as a whole, so the list is made as tall as all its rows.
		int height = 0;
		// For example, three rows of 80 px with a 2 px divider give 80 + 82 + 82 = 244; a divider
		// is counted only between rows, not above the first.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, mListView);
			// Each row is measured with no size limit, so it reports the height it wants.
			row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight() + (i > 0 ? mListView.getDividerHeight() : 0);
		}
		// Writing the height back through the layout params asks for a new layout at that height.
		ViewGroup.LayoutParams lp = mListView.getLayoutParams();
		lp.height = height;
		mListView.setLayoutParams(lp);
	}

	/**
	 * Shared by the title and the more button, so the clicked view is not checked.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, RankingMoreActivity.class);
		intent.putExtra("channel", mChannel);
		Utils.startActivity(mContext, intent);
	}
}
