/*
 * Shows and edits the signed-in user's profile (nickname, sex, birthday, phone and avatar), backed
 * by the shared Constants.user. The field type chooses which request initData makes, and it is
 * shared between the lifecycle callbacks, the save button and the avatar flow. Loading and saving
 * start a RunTaskThread given this activity and handler, and initData sends its result on handler
 * for loadData to read. handler2 runs UI work posted from clicks and from the upload thread: the
 * date picker, toasts and the waiting dialog. Avatar changes go through an external picker that
 * writes a cropped image to tempFile, which onActivityResult shows and uploads on its own thread.
 */
package com.calderio.cqts.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.MyDialog;
import com.calderio.cqts.view.widget.CircularImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * 我的资料
 *
 */
public class MyDataActivity extends BaseActivity implements View.OnClickListener{

	private Button mLeftBtn;
	private CircularImage mAvatarImg;
	private EditText mNickNameEdit;
	private RadioGroup mRadioGroup;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private LinearLayout mBirthdayLayout;
	private TextView mBirthdayView;
	private EditText mPhoneEdit;
	private Button mSaveBtn;
	
	
/**
 * Non-null only while the waiting dialog from handler2 message 3 is showing; message 4 closes it
 * and resets the field to null.
 */
private MyDialog myDialog;
	
	// 缓存文件名
	private File tempFile;

	MeijiaHandler handler;
	RunTaskThread runTaskThread;
	/**
	 * onStart reloads unless this is 3, and onStop turns 2 back into 1, so a return to this screen
	 * never sends the save again.
	 */
	int type = 1;//1-加载个人信息,2-修改个人信息,3-上传头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydata);
		
		initView();
	}
 
	/**
	 * 加载组件
	 */
	public void initView(){
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mAvatarImg = (CircularImage) findViewById(R.id.avatar_img);
		mNickNameEdit = (EditText) findViewById(R.id.nickname);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		mBirthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
		mBirthdayView = (TextView) findViewById(R.id.birthday_view);
		mPhoneEdit = (EditText) findViewById(R.id.phone);
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		
		mLeftBtn.setOnClickListener(this);
		mAvatarImg.setOnClickListener(this);
		mBirthdayLayout.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch(v.getId()){
		case R.id.left:
			finish();
			break;
		case R.id.avatar_img:
			onclickFun(v);
			break;
		// The picker is opened through handler2 with what 1, which calls showDatePickerDialog.
		case R.id.birthday_layout:{
			Message msg = handler2.obtainMessage();
			msg.what=1;
			msg.sendToTarget();
			break;
		}
		case R.id.birthday_view:{
			Message msg = handler2.obtainMessage();
			msg.sendToTarget();
			break;
		}
		case R.id.save_btn:
			saveInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so this Handler runs there. Worker threads
	 * post 3 and 4 here so the dialog is only touched on the UI thread; 2 toasts msg.obj.
	 */
	Handler handler2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 日期选择
				showDatePickerDialog();
				break;
			case 2:
				Utils.showToast(MyDataActivity.this, msg.obj.toString());
				break;
			case 3:
				myDialog = new MyDialog();
				myDialog.showWaittingDailog(MyDataActivity.this, "努力加载中...");
				break;
			case 4:
				if(myDialog!=null){
					myDialog.closeWaittingDialog();
				}
				myDialog = null;
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what=1;
			//个人信息加载
			if(type == 1){
				msg.obj = ClientTools.getInstance().getUserInfo(Constants.user.userid);
			}
			//个人信息修改
			if(type == 2){
				// The request fields come from the current form, so saveInfo's checks have already
				// ensured nickname, birthday and phone are non-empty.
				User user = getUserInfo();
				msg.obj = ClientTools.getInstance().updateUserInfo(user.userid, 
						  user.username, user.sex, user.nian, user.yue, user.ri, user.tel);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			msg.what=2;
			msg.obj="服务器异常";
		}
		msg.sendToTarget();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no signed-in user nothing is fetched and the form stays blank.
		if(Constants.user==null ||Constants.user.userid == null){
			return;
		}
		if(type != 3){ 
			runTaskThread= new RunTaskThread(this, handler, this);
			runTaskThread.start();
		}
	}
	
	@Override
	protected void onStop() {
		// A failed or finished save leaves type at 2; resetting it here makes the next onStart
		// reload rather than save again.
		if(type != 3)
			type = 1;
		super.onStop();
	}

	/**
	 * obj is told apart by its type, as type may have changed while the request ran: the fetched
	 * User replaces Constants.user only when it is not null, and the form is then filled from it.
	 * A Boolean is the save result.
	 */
	public void loadData(Object obj) {
		
		if(!(obj instanceof Boolean)){
			if(obj!=null){
				Constants.user = (User) obj;
			}
			setStyle();
		} else {
			if( obj!=null && (Boolean)obj){
				Utils.showToast(this, "修改成功");
				finish();
			} else {
				Utils.showToast(this, "修改失败");
			}
		}
	}

	private void saveInfo(){
		// The checks run in order and only the first empty field is reported. Sex needs no check
		// because getUserInfo always sets it.
		if(TextUtils.isEmpty(mNickNameEdit.getText())){
			Utils.showToast(MyDataActivity.this, "请输入昵称");
		} else if(TextUtils.isEmpty(mBirthdayView.getText())){
			Utils.showToast(MyDataActivity.this, "请输入生日");
		} else if(TextUtils.isEmpty(mPhoneEdit.getText())){
			Utils.showToast(MyDataActivity.this, "请输入手机号");
		}else {
			// Set before the thread starts so initData takes the update branch.
			type = 2;
			runTaskThread= new RunTaskThread(this, handler, this);
			runTaskThread.start();
		}
	}
	
	private void showDatePickerDialog(){
		int year, month, day; 
		if(Constants.user!= null && !Utils.isStringEmpty(Constants.user.nian)
				&& !Utils.isStringEmpty(Constants.user.yue)
				&& !Utils.isStringEmpty(Constants.user.ri)){
			year = Integer.parseInt(Constants.user.nian);
			// stored month is 1-based, the picker expects 0-based
			month = Integer.parseInt(Constants.user.yue) - 1;
			day = Integer.parseInt(Constants.user.ri);
		}else {
			int[] d = Utils.getDateArray(new Date()); 
			year = d[0];
			month = d[1];
			day = d[2];
		}
		// If no birthday is stored, the dialog starts on today's date.
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker pickerView, int year, int monthOfYear,
					int dayOfMonth) {
				// The date is read back from the picker and the 0-based month is shifted to
				// 1-based without zero padding, e.g. 5 March 1990 gives "1990-3-5".
				mBirthdayView.setText(new StringBuilder().append(pickerView.getYear()).append("-")
						.append(pickerView.getMonth()+1).append("-").append(pickerView.getDayOfMonth()));
			}
		}, year, month, day);
		dpd.show();
	}
	
	@Override
	public void setStyle() {

		if(Constants.user != null){
			mNickNameEdit.setText(Constants.user.username==null?"":Constants.user.username);
			
			// Female is the default; only a sex of exactly "男" selects male.
			radioMale.setChecked(false);
			radioFemale.setChecked(true);
			if(Constants.user.sex!=null &&"男".equals(Constants.user.sex)){
				radioMale.setChecked(true);
				radioFemale.setChecked(false);
			}
			
			// The birthday is shown only when all three parts exist, in the same year-month-day
			// dash form that getUserInfo splits.
			if(!Utils.isStringEmpty(Constants.user.nian)
					&& !Utils.isStringEmpty(Constants.user.yue)
					&& !Utils.isStringEmpty(Constants.user.ri)){
				mBirthdayView.setText(new StringBuilder().append(Constants.user.nian)
						.append("-").append(Constants.user.yue).append("-").append(Constants.user.ri));
			}
			// 这里加载用户头像，直接加载
			if(Constants.user.touxiang!=null && Constants.user.touxiang.trim().length() > 0){
				mAvatarImg.setBackgroundDrawable(null);
				String icon = Constants.user.touxiang;
				// A touxiang that is not a full http address is treated as a path and appended to
				// DEFAULT_FILEUPLOAD_URL with that URL's last character dropped.
				if(!icon.startsWith(Constants.SERVER_SCHEMA_HTTP)){
					icon = Constants.DEFAULT_FILEUPLOAD_URL.substring(0, Constants.DEFAULT_FILEUPLOAD_URL.length()-1)+icon;
				}
				TingshuApplication.mImageLoader.loadImage(icon,mAvatarImg, true);
			}
			mPhoneEdit.setText(Constants.user.tel==null?"":Constants.user.tel);
		}
	}
	
	/**
	 * Builds a new User from the form rather than changing Constants.user. Only userid is copied
	 * from the stored user. A birthday of "1990-3-5" splits into nian "1990", yue "3", ri "5".
	 */
	private User getUserInfo(){
		User user = new User();
		if(Constants.user!=null)
			user.userid= Constants.user.userid;
		user.username = mNickNameEdit.getText().toString().trim();
		if(!Utils.isStringEmpty(mBirthdayView.getText().toString())){
			String[] tmp = mBirthdayView.getText().toString().split("-");
			user.nian = tmp[0];
			user.yue = tmp[1];
			user.ri = tmp[2];
		} 
		user.sex = "男";
		if(radioFemale.isChecked()){
			user.sex = "女";
		}
		user.tel = mPhoneEdit.getText().toString().trim();
		return user;
	}
	
	 /**
	  * Setting type to 3 before leaving for the picker stops onStart from reloading the profile
	  * when this activity comes back, so the new avatar and any unsaved edits are kept. onStop
	  * keeps 3 and onActivityResult resets type to 1, so the next normal return reloads again.
	  */
	 public void onclickFun(View view) {
		 type = 3;
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);  

		 // These extras ask the picker app for a square 70 by 70 crop written as PNG to the output
		 // Uri; the result is then read from that file.
		 innerIntent.putExtra("crop", "true");
		 innerIntent.putExtra("aspectX", 1);
		 innerIntent.setType("image/*");  
		 innerIntent.putExtra("aspectY", 1);
		 innerIntent.putExtra("outputX", 70);  
		 innerIntent.putExtra("outputY", 70); 
		 // A millisecond timestamp gives each pick its own file under the icon folder.
		 String fileName = Calendar.getInstance().getTimeInMillis()+".png";
		 tempFile = new File(Constants.SAVE_PATH+"/icon/"+fileName);
		 File temp = new File(Constants.SAVE_PATH+"/icon");
		 // mkdir creates only the last folder, so SAVE_PATH itself has to exist already.
		 if(!temp.exists()){
			 temp.mkdir();
		 }
		 innerIntent.putExtra("output",Uri.fromFile(tempFile));
		 innerIntent.putExtra("outputFormat", "PNG"); 

		 Intent wrapperIntent = Intent.createChooser(innerIntent, "先择图片");  

		startActivityForResult(wrapperIntent, 1);
	 }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// The picked image is read from tempFile, not from the returned Intent. The stream is
			// closed in finally once the bitmap has been decoded. A cancelled pick uploads nothing.
			type = 1;
			if (resultCode != RESULT_OK)
				break;
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(tempFile);
				mAvatarImg.setBackgroundDrawable(null);
				Bitmap bitmap = BitmapFactory.decodeStream(fin);
				mAvatarImg.setImageBitmap(bitmap);
	
				// Shows the waiting dialog, uploads the file, then closes the dialog. The result
				// text goes to handler as what 2, the same code initData uses for its error text.
				Thread th = new Thread() {
					public void run() {
						String resultStr = null;
						Message msg = handler2.obtainMessage();//上传文件显示
						msg.what = 3;
						msg.sendToTarget();

						// The user is named by the userid query parameter, read from
						// Constants.user when the thread runs.
						String urlStr = Constants.DEFAULT_BASE_URL + "addtouxiangsave.html?userid="+Constants.user.userid;
						resultStr = Utils.uploadFile(tempFile, urlStr);
						// Any response containing "true" anywhere counts as a successful upload; a
						// null response or any other text counts as failure.
						if (resultStr != null && resultStr.indexOf("true")>=0) {
							resultStr = "上传成功";
						}else {
							resultStr = "上传失败";
						}
						
						msg = handler2.obtainMessage();//取消上传文件显示
						msg.what=4;
						msg.sendToTarget();
						
						msg = handler.obtainMessage();
						msg.what=2;
						msg.obj=resultStr;
						msg.sendToTarget();
					}
				};
				th.start();
			
			} catch (Exception e) {
				e.printStackTrace();
				// If the file cannot be opened, no upload thread is started.
				Utils.showToast(this, "上传失败");
			} finally{
				if(fin!=null){
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			break;
		}
	}
}
