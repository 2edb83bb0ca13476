/*
 * Wraps one shared MediaPlayer for audio playback and mirrors its position onto a caller-supplied
 * SeekBar, two time labels and a play button. getInstance creates the single Player on the first
 * call; later calls only swap in the new views and finish listener, so the latest screen receives
 * updates. A Timer ticks every second on its own thread and, while audio plays and the seek bar is
 * not pressed, posts to handler. Handler reads position and duration, redraws the bar and labels,
 * and calls playFinish near the end. playUrl loads a source, onPrepared starts it, pause saves the
 * position into the play history, and stop releases the player until the next playUrl.
 */
package com.calderio.cqts.play;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calderio.cqts.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * 播放器
 */
public class Player extends Service implements MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	public static final int PLAY_START = 1; // 播放状态 1为开始
	public static final int PLAY_PAUSE = 2; // 播放状态 2为暂停
	/**
	 * Static and separate from the MediaPlayer's own state. play and pause set it and
	 * setPlayStatus overrides it, while playUrl and onPrepared leave it unchanged.
	 */
	private static int mPlayStatus = PLAY_PAUSE; //播放状态
	
	
	private static Player mPlayer = null; // 播放器实例
	
	private String mUrl; // 正在播放的文件url
	
	/**
	 * Set on every getInstance call. The static pause method passes it to PlayerManager to save
	 * progress.
	 */
	private static Context mContext;//上下文
	
	private TextView mStartTimeView; // 已播放的时间
	private TextView mEndTimeView; // 总播放时间
	
	/**
	 * Public and static. playUrl creates it when it is null and stop sets it to null, so it can be
	 * null between stop and the next playUrl.
	 */
	public static  MediaPlayer mediaPlayer = null; // 播放器

	private SeekBar seekBar; // 进度条
	private static Button mPlayBtn;
	
	private PlayListener mPlayListener;
	
	/**
	 * A message with what 2 pauses playback and changes the button background; any other what is
	 * ignored. Because the field is static, the handler is bound to the looper of the thread that
	 * loads the class.
	 */
	public static Handler mSleepHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				pause();
				mPlayBtn.setBackgroundResource(R.drawable.pause);
			}
		}
	};
	
	private Timer mTimer = new Timer();  
	
	private Player(SeekBar seekBar, TextView startTimeView,
			TextView endTimeView, Button playBtn, PlayListener playListener) {
		
		setParam(seekBar, startTimeView, endTimeView, playBtn, playListener);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置类型
			mediaPlayer.setOnBufferingUpdateListener(this); 
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Field initializers run before this body, so timerTask and handler already exist here.
		// The first tick fires at once and then every 1000 ms for the life of the Timer.
		mTimer.schedule(timerTask, 0, 1000); // 第一个参数，是这个任务，第二个参数，是0秒执行，第三个参数，是每一秒执行一次
	}
	
	/**
	 * 获取播放器实例
	 * @param seekBar 播放进度条
	 * @param startTimeView 播放起始时间 视图
	 * @param endTimeView 播放总时间 视图
	 * @param playBtn 播放按钮
	 * @return
	 */
	public static Player getInstance(Context context, SeekBar seekBar, TextView startTimeView,
			TextView endTimeView, Button playBtn, PlayListener playListener) {
		mContext = context;
		if (mPlayer == null) {
			mPlayer = new Player(seekBar, startTimeView, endTimeView, playBtn, playListener);
		} else {
			mPlayer.setParam(seekBar, startTimeView, endTimeView, playBtn, playListener);
		}
		return mPlayer;
	}
	
	private void setParam(SeekBar seekBar, TextView startTimeView,
			TextView endTimeView, Button playBtn, PlayListener playListener) {
		this.seekBar = seekBar;
		mStartTimeView = startTimeView;
		mEndTimeView = endTimeView;
		mPlayBtn = playBtn;
		mPlayListener = playListener;
	}
	
	/**
	 * 快进或后退
	 * @param num 快进的时间，单位毫秒
	 */
	public void seekTo(long num) {
		long currentPosition = mediaPlayer.getCurrentPosition(); // 当前位置
		long totalDuration = mediaPlayer.getDuration(); // 总共多少
		// Clamps the target to the range 0 to duration. For example, at 30000 ms with num 15000
		// and duration 40000, the target becomes 40000 and a bar with max 100 gets progress 100.
		// When duration is not positive, nothing moves.
		long changeDuration = currentPosition + num; // 改变快进的时间
		if (changeDuration < 0) {
			changeDuration = 0;
		}
		if (changeDuration > totalDuration) {
			changeDuration = totalDuration;
		}
		if (totalDuration > 0) {
			seekBar.setProgress((int) (changeDuration * seekBar
					.getMax() / totalDuration));
			mediaPlayer.seekTo((int) changeDuration);
			updateStartTime(changeDuration);
		}
	}

	/**
	 * 更新播放时间
	 */
	private void updateStartTime(long currentPositions) {
		// Splits milliseconds into hours, minutes and seconds; for example, 3725000 ms gives 1, 2
		// and 5.
		long currentHours = currentPositions / (60 * 60 * 1000);
		long currentMinutes = (currentPositions % (60 * 60 * 1000))
				/ (60 * 1000);
		long currentSeconds = (currentPositions % (60 * 1000)) / 1000;
		
		mStartTimeView.setText(getMuniuteStr(currentHours, currentMinutes, currentSeconds));
	}

	/**
	 * 处理进度条
	 * 
	 * @param currentPosition
	 *            当前位置
	 * @param totalDuration
	 *            总长度
	 */
	private void updateTime(long currentPosition, long totalDuration) {
		long totalHours = totalDuration / (60 * 60 * 1000);
		long totalMinutes = (totalDuration % (60 * 60 * 1000)) / (60 * 1000);
		long totalSeconds = (totalDuration % (60 * 1000)) / 1000;
		// Unlike the total, current hours wrap at 60 because of the outer modulus by 60 hours.
		// Below that, both give the same split.
		long currentHours = ((currentPosition % (60 * 60 * 1000 * 60)) / (60 * 60 * 1000));
		long currentMinutes = (currentPosition % (60 * 60 * 1000)) / (60 * 1000);
		long currentSeconds = (currentPosition % (60 * 1000)) / 1000;
		
		mEndTimeView.setText(getMuniuteStr(totalHours, totalMinutes, totalSeconds));
		mStartTimeView.setText(getMuniuteStr(currentHours, currentMinutes, currentSeconds));
	}

	/**
	 * 获取分钟数 时间 次数 字符串
	 * @param hours 小时
	 * @param minutes 分钟
	 * @param seconds 秒
	 * @return 分钟字符串
	 */
	private String getMuniuteStr(long hours, long minutes, long seconds) {
		// Pads each part to two digits and writes zero or negative parts as 00, so 1, 5, 0 gives
		// 01:05:00. Hours of 10 or more print in full, for example 123:00:00.
		String endStr = "";
		if (hours > 0 && hours < 10) {
			endStr += "0" + hours + ":";
		} else if (hours >= 10) {
			endStr += hours + ":";
		} else {// 0的时候
			endStr += "00:";
		}
		if (minutes > 0 && minutes < 10) {
			endStr += "0" + minutes + ":";
		} else if (minutes >= 10) {
			endStr += minutes + ":";
		} else {
			endStr += "00:";
		}
		if (seconds > 0 && seconds < 10) {
			endStr += "0" + seconds;
		} else if (seconds >= 10) {
			endStr += seconds;
		} else {
			endStr += "00";
		}
		return endStr;
	}
	
	/**
	 * 开始播放
	 */
	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			mPlayStatus = PLAY_START;
		}
	}

	/**
	 * 判断播放器是否正在播放
	 */
	public static boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}
	
	/**
	 * 播放制定url的mp3
	 * 
	 * @param url
	 *            网络地址，或本地文件绝对地址
	 */
	public void playUrl(String url) {
		mUrl = url;
		if (mediaPlayer == null) { // stop() released the last one
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		}
		try {
			// reset lets a used player take a new source. prepare runs on the calling thread, and
			// any failure is only printed, leaving mUrl set to the new url.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);// 设置数据源
			mediaPlayer.prepare();// prepare自动播放
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停播放
	 */
	public static void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mPlayStatus = PLAY_PAUSE;
			// Stores the position in milliseconds into the first history entry, the one addBook
			// placed at the front, using the context from the last getInstance call.
			PlayerManager.updateBookProgress(mContext, mediaPlayer.getCurrentPosition());
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// After release the static player is null until playUrl makes a new one.
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		// Playback begins here when the player reports it is prepared, not in playUrl itself.
		arg0.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.e("mediaPlayer", "onCompletion");
		// Fills the bar and shows the duration as both elapsed and total time.
		seekBar.setProgress(seekBar.getMax());
		updateTime(mediaPlayer.getDuration(), mediaPlayer.getDuration());
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
		// Computed only for the log, once the duration is known.
		if (mediaPlayer.getDuration() <= 0)
			return;
		int currentProgress = seekBar.getMax()
				* mediaPlayer.getCurrentPosition()
				/ mediaPlayer.getDuration();
		// currentProgress is in seek-bar units, not a true percent, unless the bar max is 100.
		Log.e(currentProgress + "% play", bufferingProgress + " buffer");
	}
	
	TimerTask timerTask = new TimerTask() {  
        @Override  
        public void run() {  
        	try {
        		// Runs on the Timer thread, so it only posts an empty message, and handler does
        		// the view work on its own looper thread. Ticks are skipped while the seek bar is
        		// pressed, so the bar does not move under the finger.
        		if (mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed()) {  
        			handler.sendEmptyMessage(0); // 发送消息  
        		}    
        	} catch (IllegalStateException e) {
        		// stop() released the player after the null check; the next tick sees null
        	}
        }  
    };  
  
    Handler handler = new Handler() {  
        public void handleMessage(Message msg) { // 处理消息  
            if (mediaPlayer == null) { // stopped after the tick was sent
                return;
            }
            long position = mediaPlayer.getCurrentPosition();// 返回当前播放的位置  
            long duration = mediaPlayer.getDuration();// 返回播放文件的总长度  
            if (duration > 0) {  
                // Maps milliseconds to bar units; for example, position 90000 of duration 180000
                // with max 100 gives 50.
                long pos  = seekBar.getMax() * position / duration; // 计算比例  
                seekBar.setProgress((int)pos); // 设置百分比为ProgressBar  
                updateTime(position, duration);// 设置时间显示  
                // Compares whole seconds; for example, duration 185400 and position 184000 give
                // 185 minus 184, which is 1, so playFinish is called. The call can repeat on each
                // tick that still meets this test while playback continues.
                if (duration/1000 - position/1000 <= 1) {
                	//播放完成
                	mPlayListener.playFinish();
				}
            }  
        }  
    };  

    
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 播放状态 1为开始
	 * 播放状态 2为暂停
	 */
	public void setPlayStatus(int status) {
		mPlayStatus = status;
	}
	
	/**
	 * 播放状态 1为开始
	 * 播放状态 2为暂停
	 * @return  mPlayStatus
	 */
	public int getPlayStatus() {
		return mPlayStatus;
	}
	/**
	 * The last url passed to playUrl, set even when loading it fails.
	 */
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * 获取总时间
	 * @return 总时间
	 */
	public int getDuration(){
		// Both getters read the static player directly, so they need a live player between playUrl
		// and stop.
		return mediaPlayer.getDuration();
	}
	
	/**
	 * 获取当前时间
	 * @return 当前时间
	 */
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();	
	}

}
