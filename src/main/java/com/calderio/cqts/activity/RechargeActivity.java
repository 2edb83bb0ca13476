/*
 * Shows the user's chuanqibi balance and recharge history, and sends recharges. The field action
 * tells initData which request to make. loadData tells the replies apart by type: a YuEInfo sets
 * the balance and chains the record load, a ResultData appends a page of records, and a Boolean
 * reports the recharge. onResume and a successful recharge both call reload, which starts over
 * from the balance.
 */
package com.calderio.cqts.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.RechargeRecordAdapter;
import com.calderio.cqts.beans.RechargeRecord;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.beans.YuEInfo;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge in chuanqibi: the balance, the amount to pay and the past recharges. Action 1 loads the
 * balance, action 3 the records (the list asks for later pages itself), action 2 recharges.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	MeijiaHandler handler;
	RunTaskThread runTaskThread;
	int action = 1;
	private Button mLeftBtn;
	private TextView mBalanceView;
	private EditText mRechargeMoneyEdit;
	private Button mRechargeBtn;
	private CommonListView mRecordListView;
	private RechargeRecordAdapter rechargeRecordAdapter;
	List<RechargeRecord> records;
	ResultData<RechargeRecord> resultData;
	/**
	 * Amount parsed from the edit box in onClick and read by initData when the recharge task runs.
	 */
	int money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharger);
		initView();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mBalanceView = (TextView) findViewById(R.id.balance);
		mRechargeMoneyEdit = (EditText) findViewById(R.id.recharge_money);
		mRechargeBtn = (Button) findViewById(R.id.recharge_btn);
		mRecordListView = (CommonListView) findViewById(R.id.record_list);

		mLeftBtn.setOnClickListener(this);
		mRechargeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.recharge_btn:
			String text = mRechargeMoneyEdit.getText().toString().trim();
			money = Utils.isStringEmpty(text) ? 0 : Integer.parseInt(text);
			// An empty box counts as 0, and 0 or any negative amount is refused here before any
			// request.
			if (money <= 0) {
				Utils.showToast(this, "请输入充值金额");
			} else {
				action = 2;
				runTaskThread = new RunTaskThread(this, handler, this);
				runTaskThread.start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		// Without a user, every request is sent with an empty id.
		String userid = Constants.user == null ? "" : Constants.user.userid;
		// The balance comes first; the records follow page by page (nextPage -1 after the last).
		if (action == 3 && resultData != null && resultData.nextPage == -1) {
			return;
		}
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			if (action == 2) {
				// Back to the records at once, so a next-page load from the list does not recharge
				// again.
				action = 3;
				msg.obj = ClientTools.getInstance().chongzhi(userid, money);
			} else if (action == 1) {
				msg.obj = ClientTools.getInstance().getMyYuE(userid);
			} else {
				// The first record request asks for page 1; later ones use the nextPage from the
				// last reply.
				msg.obj = ClientTools.getInstance().getRechargeRecord(userid,
						resultData == null ? 1 : resultData.nextPage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}

	@SuppressWarnings("unchecked")
	public void loadData(Object result) {
		// A balance reply always chains the record load by switching to action 3 and starting
		// another thread.
		if (result instanceof YuEInfo) {
			YuEInfo ye = (YuEInfo) result;
			mBalanceView.setText(ye.mychuanqibi == null ? "0" : String.valueOf(ye.mychuanqibi));
			action = 3;
			runTaskThread = new RunTaskThread(this, handler, this);
			runTaskThread.start();
		} else if (result instanceof ResultData) {
			resultData = (ResultData<RechargeRecord>) result;
			// A null adapter marks a fresh load: a new list and adapter replace the old ones, so
			// after reload the records start again from empty.
			if (rechargeRecordAdapter == null) {
				records = new ArrayList<RechargeRecord>();
				rechargeRecordAdapter = new RechargeRecordAdapter(this, records);
				mRecordListView.setAdapter(rechargeRecordAdapter);
			}
			if (resultData.list != null) {
				records.addAll(resultData.list);
			}
			rechargeRecordAdapter.notifyDataSetChanged();
			mRecordListView.setContext(records, handler, this, resultData.nextPage);
		} else if (result instanceof Boolean) {
			// True means paid. Success clears the amount and reloads the balance and records from
			// page 1.
			if ((Boolean) result) {
				Utils.showToast(this, "充值成功");
				mRechargeMoneyEdit.setText("");
				reload();
			} else {
				Utils.showToast(this, "充值失败，未完成支付");
			}
		}
	}

	/**
	 * Loads the balance and the records again from page 1.
	 */
	private void reload() {
		action = 1;
		resultData = null;
		rechargeRecordAdapter = null;
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every visit to the screen, including the first, loads from the balance; onCreate itself
		// starts no request.
		reload();
	}
}
