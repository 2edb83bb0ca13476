/*
 * Shows the price of the listening feature beside the user's coin balance, and lets the user pay
 * from that balance or go to recharge. The action field picks what the next RunTaskThread fetches:
 * 1 asks for the balance and price for Constants.user.userid, and 2 requests the activation.
 * initData sends the result to handler as what 1, or an error text as what 2, and loadData reads
 * it by the same action. Each onResume queries the balance again, so the figures are refreshed on
 * return from recharge.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.YuEInfo;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;

public class OpenListenActivity extends BaseActivity implements View.OnClickListener{
    MeijiaHandler handler;
    /**
     * Starts at 1 and is set back to 1 in onResume and onPause, so only a pay click made while the
     * screen is showing turns it to 2.
     */
    int action = 1;
    private Button mLeftBtn;
    private TextView mMoneyView;
    private TextView mPayMoneyView;
    private TextView mAvailableMoneyView;
    private TextView mPayHintView;
    private Button mPayMoneyBtn;
    private RelativeLayout mRechargeLayout;
    private TextView mValidView;
    private YuEInfo mYe;
    RunTaskThread runTaskThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_listen);
		initView();
    }
    
    public void initView() {
    	handler = new MeijiaHandler(this, this);
        mLeftBtn = (Button) findViewById(R.id.left);
        
        mMoneyView = (TextView) findViewById(R.id.money_view);
        mPayMoneyView = (TextView) findViewById(R.id.pay_money);
        mAvailableMoneyView = (TextView) findViewById(R.id.available_money);
        mPayHintView = (TextView) findViewById(R.id.pay_hint);
        mPayMoneyBtn = (Button) findViewById(R.id.pay_money_btn);
        mRechargeLayout = (RelativeLayout) findViewById(R.id.recharge_layout);
        mValidView = (TextView) findViewById(R.id.valid_view);

        mLeftBtn.setOnClickListener(this);
        mPayMoneyBtn.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
    }
    
    public void initData() {
        Message msg = handler.obtainMessage();
        try {
        	// Any action other than 1 or 2 leaves obj null but still sends what 1.
        	if(action == 1){
        		msg.obj = ClientTools.getInstance().getMyYuE(Constants.user.userid);
        	}else if(action == 2){
        		msg.obj = ClientTools.getInstance().kaiTongChangTing(Constants.user.userid);
        	}
        	msg.what = 1;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 2;
            msg.obj = "服务器异常";
        }
        msg.sendToTarget();
    }
    
    public void loadData(Object result) {
        if (result != null) {
         	if(action == 1){
				YuEInfo ye = (YuEInfo) result;
				setStyle(ye);
        	}else if(action == 2){
        		// Activation returns a Boolean: false keeps the screen open with a failure toast,
        		// and true shows success and closes the screen.
        		Boolean ret = (Boolean)result;
        		if(!ret){
        			Utils.showToast(this, "开通失败");
        		}else{
        			Utils.showToast(this, "开通成功");
        			finish();
        		}
        	}
        }
    }
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.left:{
                finish();
            }
            break;
            case R.id.pay_money_btn:{
                // Pays only when the balance covers the price, as in setStyle.
                if (mYe != null && mYe.mychuanqibi != null && mYe.changtingchuangqibi != null
                        && mYe.changtingchuangqibi <= mYe.mychuanqibi.intValue()) {
            		// action 2 is read both by initData and by loadData, so the reply to this
            		// thread is handled as an activation result.
            		action = 2;
        			runTaskThread = new RunTaskThread(this, handler, this);
        			runTaskThread.start();
                } else {
                    Utils.showToast(this, "传奇币余额不足，无法支付，请充值");
                }
            }break;
            case R.id.recharge_layout:{
            	// Recharge opens only when this check returns true.
            	if(Utils.isLoginAndOpenNewActivity(this)){
            		it.setClass(this, RechargeActivity.class);
            		startActivity(it);
            	}
            }break;
            default:
                break;
        }
    }
    
    public void setStyle(YuEInfo ye) {
        if (ye != null) {
        	mYe = ye;
        	// The format string is filled with the fixed text 30.
        	mValidView.setText(getResources().getString(R.string.valid_time_txt,"30"));
        	// The price is rounded to the nearest whole number for display, so 29.6 shows as 30; a
        	// missing price shows 0.
        	mMoneyView.setText(ye.changtingchuangqibi == null ? "0" : String.valueOf(Math.round(ye.changtingchuangqibi.floatValue())));
        	mPayMoneyView.setText(ye.changtingchuangqibi == null ? "0" : String.valueOf(Math.round(ye.changtingchuangqibi.floatValue())));
        	mAvailableMoneyView.setText(ye.mychuanqibi == null ? "0" : String.valueOf(Math.round(ye.mychuanqibi.intValue())));

        	// Same check as the pay click: a balance of 25 against a price of 30 disables the
        	// button and shows the red hint. intValue drops any fraction of the balance before the
        	// comparison.
        	if (mYe != null && mYe.mychuanqibi != null && mYe.changtingchuangqibi != null
                    && mYe.changtingchuangqibi <= mYe.mychuanqibi.intValue()) {
        		mPayHintView.setText(R.string.use_available_money_hint);
        		mPayHintView.setTextColor(getResources().getColor(R.color.color_black1));
        		mPayMoneyBtn.setBackgroundResource(R.drawable.button01_bg);
        		mPayMoneyBtn.setEnabled(true);
            } else {
            	mPayHintView.setText(R.string.no_available_money_hint1);
            	mPayHintView.setTextColor(getResources().getColor(R.color.color_red));
            	mPayMoneyBtn.setBackgroundResource(R.drawable.button04);
            	mPayMoneyBtn.setEnabled(false);
            }
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Reset before the thread starts so the reply is read as a balance and not as an
		// activation result.
		action = 1;
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
	}
    
    @Override
	protected void onPause() {
		action = 1;
		runTaskThread = null;
		super.onPause();
	}
}
