/*
 * Shows the price of one chapter of the book passed in the intent, lets the user choose between
 * the chuanqibi and quanbuchuanqibi amounts, and pays from the user's balance. Each onResume sets
 * action to 1 and starts a RunTaskThread. With action 1, initData fetches a PayReturnInfo; with
 * action 2, it saves a payment record for isquanbu and jine. Either result, or an error text, is
 * posted to handler. loadData passes a PayReturnInfo to showInfo, or for a Boolean reply shows a
 * toast and, on success, opens BookDetailActivity and finishes. The radio buttons set isquanbu,
 * and showInfo enables paying only while jine fits the balance.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.beans.PayReturnInfo;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;

public class ChanqiMoneyActivity extends BaseActivity implements View.OnClickListener {
	private Button mLeftBtn;
	private ImageView mBookImg;
	private TextView mBookNameView;
	private TextView mYanboView;
	private TextView mCharacterNumView;
	private TextView mRenqiView;
	private TextView mMoneyView;
	private TextView mPayMoneyView;
	private TextView mAvailableMoneyView;
	private TextView mPayHintView;
	private Button mPayMoneyBtn;
	private RelativeLayout mRechargeLayout;
	private RelativeLayout mOpenListenLayout;
	Book book;
	BookItem bookItem;
	private PayReturnInfo mPayInfo;
	MeijiaHandler handler;
	RunTaskThread runTaskThread;
    /**
     * Chooses the request initData sends: 1 fetches pay info and 2 saves a payment. onResume and
     * onPause reset it to 1, and only a pay tap sets it to 2.
     */
    int action=1;
    private  TextView  zjName;
    private  RadioButton r_yes;
    private RadioButton r_no;
    /**
     * Amount sent with the payment, copied by showInfo from the reply field picked by isquanbu. It
     * starts at 0 and becomes null when that field is null.
     */
    private  Float jine=0f;
    /**
     * Set to 1 by r_yes and 0 by r_no, and sent with the payment. It survives reloads, so a choice
     * made before a reply still applies when showInfo runs.
     */
    private Integer isquanbu=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuanqi_money);
		// Either extra may be absent; initData then sends nothing and the screen stays empty.
		book = getIntent().getParcelableExtra("book");
		bookItem = getIntent().getParcelableExtra("bookItem");
		initView();

	}
	@Override
	public void initView() {
		// Built here because onCreate runs before onResume, which hands this handler to each
		// RunTaskThread.
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button)this.findViewById(R.id.left);
		mBookImg = (ImageView) findViewById(R.id.icon);
		mBookNameView = (TextView) findViewById(R.id.book_name);
		mYanboView = (TextView) findViewById(R.id.yanbo);
		mCharacterNumView = (TextView) findViewById(R.id.character_num);
		mRenqiView = (TextView) findViewById(R.id.renqi);
		mMoneyView = (TextView) findViewById(R.id.money_view);
		mPayMoneyView = (TextView) findViewById(R.id.pay_money);
		mAvailableMoneyView = (TextView) findViewById(R.id.available_money);
		mPayHintView = (TextView) findViewById(R.id.pay_hint);
		mPayMoneyBtn = (Button) findViewById(R.id.pay_money_btn);
		mRechargeLayout = (RelativeLayout) findViewById(R.id.recharge_layout);
		mOpenListenLayout = (RelativeLayout) findViewById(R.id.open_listen_layout);
		zjName= (TextView) findViewById(R.id.zjName);
		r_yes= (RadioButton) findViewById(R.id.r_yes);
		r_no= (RadioButton) findViewById(R.id.r_no);
		mLeftBtn.setOnClickListener(this);
		mPayMoneyBtn.setOnClickListener(this);
		mRechargeLayout.setOnClickListener(this);
		mOpenListenLayout.setOnClickListener(this);
		r_yes.setOnClickListener(this);
		r_no.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// When either bean is missing, no message is sent at all, not even the error one.
		if (book != null && bookItem != null) {
			Message msg = handler.obtainMessage();
			try {
				if(action==1){
					msg.obj = ClientTools.getInstance().getPayInfo(Constants.user.userid, book.id, bookItem.id);
				}else if(action==2){
					msg.obj=ClientTools.getInstance().saveChuanqiBiPayRecord(Constants.user.userid, book.id,bookItem.id,isquanbu,jine);
				}
				
				// what 1 carries a reply object. Any exception from either call turns into what 2
				// with an error text in obj instead.
				msg.what = 1;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 2;
				msg.obj = "服务器异常";
			}
			msg.sendToTarget();
		}
	}

	/**
	 * The reply is read by its type, as action may have changed while the request ran: a
	 * PayReturnInfo for 1, a Boolean for 2.
	 */
	public void loadData(Object obj) {
		if (obj != null) {
			if(obj instanceof PayReturnInfo){
				showInfo((PayReturnInfo)obj);
			}else{
				// Any non-null reply that is not a PayReturnInfo is cast to Boolean. The
				// comparison then unboxes it.
				Boolean  flag=(Boolean)obj;
				if (flag==false) {
					Utils.showToast(this, "支付失败");
				} else {
					Utils.showToast(this, "支付成功");	
					if(book!=null){
						Intent intentBook = new Intent(this,BookDetailActivity.class);
						intentBook.putExtra("book",book);
						intentBook.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_CHARACTER);
						// NEW_TASK lets the detail screen start in its own task; this screen
						// finishes just below either way.
						intentBook.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Utils.showActivity(this,intentBook);
						
					}
					// Runs on every successful payment, even when book is null and no detail
					// screen opens.
					finish();
				}
			}
			
			
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.r_yes:
			isquanbu=1;
			// mPayInfo is only set by showInfo; before the first load the choice is kept for it.
			if(mPayInfo==null) break;
			jine=this.mPayInfo.quanbuchuanqibi;
			mPayMoneyView.setText(mPayInfo.quanbuchuanqibi==null?"0":String.valueOf(Math.round(mPayInfo.quanbuchuanqibi)));
			// Runs again so that jine and the pay button state follow the new choice. For example,
			// chuanqibi 3.6 is shown as 4 by Math.round.
			showInfo(mPayInfo);
			break;
		case R.id.r_no:
			isquanbu=0;
			if(mPayInfo==null) break;
			jine=this.mPayInfo.chuanqibi;
			mPayMoneyView.setText(mPayInfo.chuanqibi==null?"0":String.valueOf(Math.round(mPayInfo.chuanqibi)));
			showInfo(mPayInfo);
			break;
		case R.id.pay_money_btn:
			// No payment starts while a request runs, so a quick second tap pays nothing twice.
			if((runTaskThread==null || !runTaskThread.isAlive()) && Utils.isLoginAndOpenNewActivity(this)){
				// Set before start so that the background request saves the payment instead of
				// reloading the info.
				action=2;
				runTaskThread = new RunTaskThread(this, handler, this);
				runTaskThread.start();
			}
			
			break;
		case R.id.recharge_layout:
			if(Utils.isLoginAndOpenNewActivity(this)){
				intent.setClass(this, RechargeActivity.class);
				// NO_HISTORY drops the recharge screen once it is left. Coming back runs onResume,
				// which reloads the balance shown here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
			
			break;
		case R.id.open_listen_layout:
			if(Utils.isLoginAndOpenNewActivity(this)){
				intent.setClass(this, OpenListenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}

	public void showInfo(PayReturnInfo payInfo){
		if (payInfo != null) {
			mPayInfo=payInfo;
			// A null or blank photo leaves the current image as it is.
			if (payInfo.photo != null && payInfo.photo.trim().length() > 0) {
				TingshuApplication.mImageLoader.loadImage(Constants.DEFAULT_FILEUPLOAD_URL+ payInfo.photo,mBookImg, true);
			}
			if(isquanbu==1){
				jine=payInfo.quanbuchuanqibi;
			}else{
			jine=payInfo.chuanqibi;
			}
			zjName.setText(payInfo.zjmc==null?"":payInfo.zjmc);
			mBookNameView.setText(payInfo.shuming == null ? "" : payInfo.shuming);
			mYanboView.setText(getResources().getString(R.string.yanbo_name_txt,payInfo.zuozhe == null ? "" : payInfo.zuozhe));
			mCharacterNumView.setText(getResources().getString(R.string.jishu_name_txt,payInfo.jishu == null ? "0" : payInfo.jishu.toString()));
			mRenqiView.setText(getResources().getString(R.string.renqi_name_txt,payInfo.renqi == null ? "0" : payInfo.renqi.toString()));
			// Always shows the quanbuchuanqibi total, whichever radio button is chosen.
			mMoneyView.setText(payInfo.quanbuchuanqibi==null?"0":String.valueOf(Math.round(payInfo.quanbuchuanqibi)));
			mPayMoneyView.setText(jine==null?"0":String.valueOf(Math.round(jine)));
			mAvailableMoneyView.setText(payInfo.mychuanqibi==null?"0":String.valueOf(Math.round(payInfo.mychuanqibi)));
			// The chosen amount jine must not exceed the balance. Any null value disables paying.
			if (payInfo != null && payInfo.mychuanqibi != null && jine != null && jine <= payInfo.mychuanqibi) {
				// For example, jine 5.0 with mychuanqibi 5.0 enables paying, but with 4.9 it falls
				// to the branch below.
				mPayHintView.setText(R.string.use_available_money_hint);
				mPayHintView.setTextColor(getResources().getColor(R.color.color_black1));
				mPayMoneyBtn.setBackgroundResource(R.drawable.button01_bg);
				mPayMoneyBtn.setEnabled(true);
			} else {
				mPayHintView.setText(R.string.no_available_money_hint);
				mPayHintView.setTextColor(getResources().getColor(R.color.color_red));
				mPayMoneyBtn.setBackgroundResource(R.drawable.button04);
				mPayMoneyBtn.setEnabled(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including one from recharge, fetches fresh pay info.
		action=1;
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
	}

	@Override
	protected void onPause() {
        // Resetting here means a request started later loads info unless a new pay tap sets 2
        // again.
        action=1;
		runTaskThread = null;
		super.onPause();
	}
   
}
