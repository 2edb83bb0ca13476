/*
 * Shows one book's chapters and drives the shared player from them. onCreate reads the book and
 * detailFlag from the intent, builds the views and starts a RunTaskThread. initData fetches the
 * detail and the chapter list and posts them through handler, and loadData fills the list and, for
 * the play flags, starts the recorded chapter. Chapter changes from list taps, the previous/next
 * buttons and playFinish go through selectCharacter or playCharacter, which mark the current row
 * in the adapter and save the book's position and progress with PlayerManager. Download callbacks
 * update row progress views and store finished file paths on the chapter items.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.CharacterListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.download.DownLoadCharacterListener;
import com.calderio.cqts.download.DownLoadFile;
import com.calderio.cqts.download.DownLoadManager;
import com.calderio.cqts.download.DownLoadManagerPool;
import com.calderio.cqts.play.PlayListener;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.RoundProgressView;

import java.util.List;

/**
 * Page 1 of BookDetailActivity: the book's chapter list with download controls, and the player.
 * The detailFlag it is opened with decides whether the recorded chapter starts at once (3 to 6).
 */
public class CharacterActivity extends BaseActivity implements View.OnClickListener, PlayListener,
		DownLoadCharacterListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * One minute in milliseconds. The seek buttons pass it to seekTo as an offset from the current
	 * position, negative to go back, the same way onStopTrackingTouch uses seekTo.
	 */
	private static final int SEEK_STEP = 60 * 1000; // 快进、后退一分钟

	private TextView mTotalView;
	private ListView mListView;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private SeekBar mSeekBar;
	private Button mBeforeBtn;
	private Button mLastBtn;
	private Button mPlayBtn;
	private Button mNextBtn;
	private Button mAfterBtn;

	/**
	 * Starts as the intent's book and is replaced by the server detail when one with an id comes
	 * back. playCharacter writes the current chapter into it before saving it as the play record.
	 */
	Book book;
	/**
	 * One of BookDetailActivity's flag constants, FLAG_COMMENT when the intent has none. Four of
	 * its values make loadData start playback.
	 */
	private int detailFlag;
	/**
	 * Chapters in list order. Its indexes are the positions used by the adapter, the saved play
	 * record and the previous/next steps.
	 */
	private List<BookItem> mBookItemList;
	private CharacterListAdapter mCharacterListAdapter;
	private Player mPlayer;

	MeijiaHandler handler;
	RunTaskThread runTaskThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_character_list);
		// May be null; initData then sends the "没有数据" message instead of loading.
		book = getIntent().getParcelableExtra("book");
		detailFlag = getIntent().getIntExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
		initView();
		// initView has to run first: it creates handler, which the thread is given.
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mTotalView = (TextView) findViewById(R.id.total);
		mListView = (ListView) findViewById(R.id.List_view);
		mStartTimeView = (TextView) findViewById(R.id.start_time);
		mEndTimeView = (TextView) findViewById(R.id.end_time);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mBeforeBtn = (Button) findViewById(R.id.before_minute);
		mLastBtn = (Button) findViewById(R.id.last_btn);
		mPlayBtn = (Button) findViewById(R.id.play_btn);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mAfterBtn = (Button) findViewById(R.id.after_minute);

		mListView.setOnItemClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mBeforeBtn.setOnClickListener(this);
		mLastBtn.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mAfterBtn.setOnClickListener(this);

		// The single player takes this page's views; whatever it plays keeps playing.
		mPlayer = Player.getInstance(this, mSeekBar, mStartTimeView, mEndTimeView, mPlayBtn, this);
		// Sets the button to match whether the player is already playing, since playback may have
		// been started from another page.
		setPlayBtnStyle();
	}

	/**
	 * Runs on the RunTaskThread: the book detail (for the open listening state) and its chapters,
	 * with the downloaded ones given their file paths.
	 */
	@Override
	public void initData() {
		// Each path sends exactly one message: what 1 with the chapter list, or what 2 with an
		// error text.
		Message msg = handler.obtainMessage();
		if (book == null) {
			msg.what = 2;
			msg.obj = "没有数据";
		} else {
			try {
				// A guest with no Constants.user asks with an empty user id.
				String userid = Constants.user == null ? "" : Constants.user.userid;
				Book detail = ClientTools.getInstance().getBookDetail(book.id, userid);
				// An empty or failed detail leaves the intent's book in place, so book.id stays
				// usable for the chapter request.
				if (detail != null && detail.id != null) {
					book = detail;
				}
				List<BookItem> bookItemList = ClientTools.getInstance().getBookItemList(book.id, userid);
				// 标记已下载的章节
				List<BookItem> downloadedList = DownLoadFile.getBookItemListDownloaded(this, book.id);
				// Nested match by id: each chapter whose id equals a downloaded one takes that
				// file path, so getPlayUrl later plays it from the local file. The work grows with
				// chapters times downloads.
				for (BookItem item : bookItemList) {
					for (BookItem downloaded : downloadedList) {
						if (item != null && item.id != null && item.id.equals(downloaded.id)) {
							item.filePath = downloaded.filePath;
						}
					}
				}
				msg.obj = bookItemList;
				msg.what = 1;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 2;
				msg.obj = "服务器异常";
			}
		}
		msg.sendToTarget();
	}

	/**
	 * A null result leaves the list empty and nothing plays.
	 */
	public void loadData(Object obj) {
		if (obj != null) {
			mBookItemList = (List<BookItem>) obj;
			mTotalView.setText("共" + mBookItemList.size() + "集");
			mCharacterListAdapter = new CharacterListAdapter(this, book, mBookItemList, this, -1);
			mListView.setAdapter(mCharacterListAdapter);
			// Only these four entry flags start playback; any other flag just lists the chapters.
			if (detailFlag == BookDetailActivity.PLAY_RECENT || detailFlag == BookDetailActivity.PLAY_INDEX
					|| detailFlag == BookDetailActivity.PLAY_DOWNLOADED || detailFlag == BookDetailActivity.PLAY_COMMENT) {
				playRecord();
			}
		}
	}

	/**
	 * Starts the chapter recorded for this book at its saved progress, or the first chapter when
	 * the book has no record. A chapter the player already holds is only resumed.
	 */
	private void playRecord() {
		// An empty list has no chapter 0 to fall back to.
		if (mBookItemList.size() == 0) {
			return;
		}
		int position = 0;
		int progress = 0;
		// The first saved record with this book's id supplies position and progress. Without one,
		// both stay 0, so the first chapter plays from the start.
		List<Book> recordList = PlayerManager.getBookList(this);
		if (recordList != null) {
			for (Book record : recordList) {
				if (record != null && book.id.equals(record.id)) {
					position = record.position;
					progress = record.progress;
					break;
				}
			}
		}
		// A saved position outside the current list, for example 12 when only 10 chapters came
		// back, falls back to chapter 0.
		if (position < 0 || position >= mBookItemList.size()) {
			position = 0;
		}
		// The URL compared is the local path once a chapter is downloaded. A chapter that began
		// playing from the server and was downloaded since therefore counts as different and is
		// restarted through selectCharacter.
		if (getPlayUrl(mBookItemList.get(position)).equals(mPlayer.getUrl())) {
			showCurrent(position);
			if (!Player.isPlaying()) {
				mPlayer.play();
			}
			setPlayBtnStyle();
		} else {
			selectCharacter(position, progress);
		}
	}

	/**
	 * A locked chapter that is not bought, on a book without open listening, goes to the pay
	 * screen (as the row's coin mark does); any other chapter plays.
	 */
	private void selectCharacter(int position, int progress) {
		BookItem item = mBookItemList.get(position);
		// Utils.isLocked decides from the book and the item together. When the login check fails,
		// the pay screen does not open and the chapter does not play either.
		if (Utils.isLocked(book, item)) {
			if (Utils.isLoginAndOpenNewActivity(this)) {
				Intent intent = new Intent();
				intent.setClass(this, ChanqiMoneyActivity.class);
				// NO_HISTORY keeps the pay screen off the back stack once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("book", book);
				intent.putExtra("bookItem", item);
				Utils.startActivity(this, intent);
			}
		} else {
			playCharacter(position, progress);
		}
	}

	/**
	 * 播放指定章节，并记录到播放记录
	 */
	private void playCharacter(int position, int progress) {
		BookItem item = mBookItemList.get(position);
		showCurrent(position);
		mPlayer.playUrl(getPlayUrl(item));
		// Only a positive saved progress is sought to. List taps, previous/next and automatic
		// next-chapter play all pass 0.
		if (progress > 0) {
			mPlayer.seekTo(progress);
		}
		// Sets the same icon that setPlayBtnStyle uses for the playing state.
		mPlayBtn.setBackgroundResource(R.drawable.paly);

		// The book object doubles as the play record. Its url, chapter index, chapter title and
		// progress are written into it and saved, and playRecord later reads them back by book id.
		book.url = item.url;
		book.position = position;
		book.bookDetailName = item.title;
		book.progress = progress;
		PlayerManager.addBook(this, book);
	}

	/**
	 * 已下载的章节播放本地文件，否则播放服务器地址
	 */
	private String getPlayUrl(BookItem item) {
		// A non-empty filePath is set by initData or downloadFinish for downloaded chapters.
		if (item.filePath != null && !"".equals(item.filePath)) {
			return item.filePath;
		}
		// The chapter url is relative and is prefixed with the upload base URL.
		return Constants.DEFAULT_FILEUPLOAD_URL + item.url;
	}

	private void showCurrent(int position) {
		// mCurrentPos holds the current chapter; playFinish and the previous/next buttons step
		// from it.
		mCharacterListAdapter.mCurrentPos = position;
		mCharacterListAdapter.notifyDataSetChanged();
	}

	private void setPlayBtnStyle() {
		mPlayBtn.setBackgroundResource(Player.isPlaying() ? R.drawable.paly : R.drawable.pause);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectCharacter(position, 0);
	}

	/**
	 * 播放结束，播放下一集（未购买的加锁章节不自动播放）
	 */
	@Override
	public void playFinish() {
		// Playback can end before the chapter list has loaded.
		if (mCharacterListAdapter == null) {
			return;
		}
		int next = mCharacterListAdapter.mCurrentPos + 1;
		// When mCurrentPos is -1, next is 0 and nothing plays. Example: finishing index 9 of 10
		// chapters gives next 10, which is out of range, so playback stops there.
		if (next > 0 && next < mBookItemList.size() && !Utils.isLocked(book, mBookItemList.get(next))) {
			playCharacter(next, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Pauses if playing. Otherwise it resumes whatever URL the player holds, and only when it
		// holds no URL at all does it start the recorded chapter.
		case R.id.play_btn:
			if (Player.isPlaying()) {
				Player.pause();
			} else if (mPlayer.getUrl() != null) {
				mPlayer.play();
			} else if (mBookItemList != null && mBookItemList.size() > 0) {
				playRecord();
			}
			setPlayBtnStyle();
			break;
		// Previous and next go through selectCharacter, so a locked neighbour opens the pay screen
		// instead of playing.
		case R.id.last_btn:
			if (mCharacterListAdapter != null && mCharacterListAdapter.mCurrentPos > 0) {
				selectCharacter(mCharacterListAdapter.mCurrentPos - 1, 0);
			}
			break;
		case R.id.next_btn:
			// The adapter check also covers mBookItemList, which loadData sets together with it.
			if (mCharacterListAdapter != null && mCharacterListAdapter.mCurrentPos + 1 < mBookItemList.size()) {
				selectCharacter(mCharacterListAdapter.mCurrentPos + 1, 0);
			}
			break;
		case R.id.before_minute:
			// Seeking needs a loaded URL; with none, the buttons do nothing.
			if (mPlayer.getUrl() != null) {
				mPlayer.seekTo(-SEEK_STEP);
			}
			break;
		case R.id.after_minute:
			if (mPlayer.getUrl() != null) {
				mPlayer.seekTo(SEEK_STEP);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 拖动进度条结束，跳到对应的位置
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mPlayer.getUrl() != null && mPlayer.getDuration() > 0) {
			// Maps the bar's fraction onto the track length, multiplied in long so the product
			// cannot overflow int. Example: progress 50 of max 100 on a 600000 ms track gives
			// 300000. The difference from the current position is passed as a relative seek.
			long target = (long) seekBar.getProgress() * mPlayer.getDuration() / seekBar.getMax();
			mPlayer.seekTo(target - mPlayer.getCurrentPosition());
		}
	}

	/**
	 * 下载进度，显示在该集的圆形进度上
	 */
	@Override
	public void onProgressChange(int position, String currentPercent, int currentProgress, int downStatus, String id) {
		// The list only has views for visible rows, so the adapter position is shifted by the
		// first visible one. An off-screen row gives null and the update is dropped.
		View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		// Only the running-download status draws progress; other statuses leave the row as the
		// adapter drew it.
		if (row == null || downStatus != DownLoadManager.DOWNLOAD_START) {
			return;
		}
		RoundProgressView progressView = (RoundProgressView) row.findViewById(R.id.download_progress);
		progressView.setVisibility(View.VISIBLE);
		progressView.setProgress(currentProgress);
		((TextView) row.findViewById(R.id.download_status)).setText(currentPercent);
	}

	/**
	 * 下载完成：记录文件路径。没有下载中列表在监听时，由这里把它从下载中移到已下载。
	 */
	@Override
	public void downloadFinish(int position, boolean hasBookListener, String filePath, String id) {
		if (mBookItemList == null) {
			return;
		}
		// Matches the finished download by chapter id, not by the position argument.
		for (BookItem item : mBookItemList) {
			if (item != null && item.id != null && item.id.equals(id)) {
				item.filePath = filePath;
				if (!hasBookListener) {
					// The copy handed on has parentId set to this book's id. The downloading entry
					// is removed, the downloaded one added and the pool task dropped, in that
					// order.
					BookItem itemDowned = item.clone();
					itemDowned.parentId = book.id;
					DownLoadFile.deleteDownloadingFile(this, id);
					DownLoadFile.addBookItemDownLoaded(this, itemDowned, book);
					DownLoadManagerPool.removeTask(id);
				}
				mCharacterListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player may have been given another page's views meanwhile.
		mPlayer = Player.getInstance(this, mSeekBar, mStartTimeView, mEndTimeView, mPlayBtn, this);
		setPlayBtnStyle();
	}
}
