/*
 * Sets up process-wide state when the app starts. It keeps the application context and a shared
 * image loader in static fields, makes sure the save directory exists, and restores the saved user
 * and the non-WiFi download setting from shared preferences into Constants. It then starts the
 * Player and DownLoadManagerPool services. When no user is saved, a background GetFirstUser thread
 * fills Constants.user later, so other code may briefly find that field unset. Activities
 * registered with addActivity are finished together by exit, which then ends the process.
 */
package com.calderio.cqts;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calderio.cqts.beans.User;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.download.DownLoadManagerPool;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.utils.img.ImageLoader;
import com.google.gson.Gson;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class TingshuApplication extends Application{
public static Context appContext;  
    
	
	/**
	 * Imageloader
	 */
	public static ImageLoader mImageLoader; 
	
	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	/**
	 * The setter writes the static field, so every caller that reads mImageLoader sees the new
	 * loader, not just this instance.
	 */
	public void setmImageLoader(ImageLoader mImageLoader) {
		TingshuApplication.mImageLoader = mImageLoader;
	}
	private static TingshuApplication instance = null;  
	private java.util.List<Activity> mList = new LinkedList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
        appContext = getApplicationContext(); 
		mImageLoader=ImageLoader.getInstance(5, ImageLoader.Type.LIFO);
		
		// The directory is only created when an SD card path is known; mkdirs also creates any
		// missing parent folders.
		if (Constants.SDCARD_PATH !=null ) {
			File file=new File(Constants.SAVE_PATH);
			if(!file.exists()){
				file.mkdirs();
			}
		}
	
		//读取默认user
		Object objUser=Utils.getSharedPreferencesData(TingshuApplication.this, Constants.LOGIN_USER_NAME,String.class);
		String disanfangStr=(String) Utils.getSharedPreferencesData(this, Constants.SHARE_DI_SAN_FANG_STR, String.class);
		// A missing or whitespace-only saved user starts the fetch on a separate thread so
		// onCreate does not block. Otherwise the stored JSON is parsed into a User, and the
		// separately saved disanfangStr becomes its typeValue.
		if(objUser==null||objUser.toString().trim().length()<=0) {
			GetFirstUser getFirstUser=new GetFirstUser();
			getFirstUser.start();
		}else {
			Constants.user=new Gson().fromJson(objUser.toString(),User.class);
			Constants.user.typeValue=disanfangStr;
			Constants.disanfangStr=disanfangStr;
		}
		
		//读取默认非WiFi也可下载状态
		Object isWiFi=Utils.getSharedPreferencesData(TingshuApplication.this, "isWiFi",Boolean.class);
		// If the preference is absent or blank, Constants.isWiFi keeps its existing value.
		if(isWiFi==null||isWiFi.toString().trim().length()<=0){
		}else{
			Constants.isWiFi=isWiFi.toString();
		}
		Intent intent=new Intent(appContext, Player.class);
		startService(intent);
		Intent intent1=new Intent(appContext, DownLoadManagerPool.class);
		startService(intent1);
	}
	
	
	
	public static synchronized TingshuApplication getInstance() {  
        if (null == instance) {  
            instance = new TingshuApplication();  
        }  
        return instance;  
    }  
	  
	    // add Activity   
	    public void addActivity(Activity activity) {   
	        mList.add(activity);   
	    }   
	      
	    /**
	     * System.exit(0) sits in finally, so the process ends even if finishing one of the
	     * activities throws.
	     */
	    public void exit() {   
	        try {   
	            for (Activity activity:mList) {   
	                if (activity != null)   
	                    activity.finish();   
	            }   
	        } catch (Exception e) {   
	            e.printStackTrace();   
	        } finally {   
	            System.exit(0);   
	        }   
	    }  
	    
	    @Override  
	    public void onLowMemory() {  
	        super.onLowMemory();    
	        System.gc();  
	    }  
	    
	    public static class GetFirstUser extends Thread{
	    	
	    	@Override
	    	public void run() {
	    		super.run();
	    		try {
	    			// A failure is only printed, and Constants.user keeps whatever value it had.
	    			User u=ClientTools.getInstance().getFirstUser();
	    			Constants.user=u;
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    	}
	    }
}
