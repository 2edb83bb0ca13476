/*
 * Keeps a process-wide map from book id to DownLoadManager so each id has one manager shared by
 * every caller. Tasks enter the map through addTask, or through getDownLoadManagerByUrl, which
 * creates a manager on first lookup. removeTask and removeAllTask drop them. The batch methods
 * walk a list of BookItem and look each id up in the same map, starting only stopped managers or
 * stopping only running ones; items with no pooled manager are left alone. The map and the
 * singleton are static, so every instance and the getInstance result see the same state.
 */
package com.calderio.cqts.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calderio.cqts.beans.BookItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 下载管理器实例池管理类
 */
public class DownLoadManagerPool extends Service {
	
	/**
	 * Created lazily by getInstance with new rather than by the system, and holds no state of its
	 * own because the task map is static.
	 */
	private static DownLoadManagerPool downLoadManagerPool = null;
	
	/**
	 * Shared by all methods. The synchronized ones lock on the class, while startAllTask,
	 * pauseAllTask and pauseTask read it without that lock. A put with an existing id replaces the
	 * earlier manager.
	 */
	private static Map<String,DownLoadManager> downloadtaskList = new HashMap<String,DownLoadManager>();
	
    //同步获取下载管理器池类实例
    public synchronized static DownLoadManagerPool getInstance(){
        if(downLoadManagerPool == null){
        	downLoadManagerPool = new DownLoadManagerPool();
        }
        return downLoadManagerPool;
    }
    
    //同步添加下载任务实例
    public synchronized static void addTask(String id, DownLoadManager downloadtask){
    	downloadtaskList.put(id, downloadtask);
    }
    
    //同步删除任务实例
    public synchronized static void removeTask(String id){
    	downloadtaskList.remove(id);
    }
    
    //同步清除所有任务
    public synchronized static void removeAllTask(){
    	downloadtaskList.clear();
    }
    
    /**
     * 通过id获取下载管理器，不存在时新建并加入任务池
     */
    public synchronized static DownLoadManager getDownLoadManagerByUrl(String id){
    	// Lookup-or-create runs under the class lock, so two concurrent calls with the same id get
    	// the same manager. A null id is stored as an ordinary HashMap key.
    	DownLoadManager downLoadManager = downloadtaskList.get(id);
    	if(downLoadManager == null){
    		downLoadManager = new DownLoadManager();
    		downloadtaskList.put(id, downLoadManager);
    	}
    	return downLoadManager;
    }
    
    /**
     * 开启所有的任务
     */
    public static void startAllTask(List<BookItem> bookItemDownList){
    	if(bookItemDownList!=null){	
    		for (int i = 0; i < bookItemDownList.size(); i++) {
    			BookItem bookItem = bookItemDownList.get(i);
    			if(bookItem!=null && bookItem.id!=null){
    				// Not synchronized and does no lookup-or-create: an id never added to the pool
    				// gives null here and is skipped.
    				DownLoadManager downLoadManager = downloadtaskList.get(bookItem.id);
    				if(downLoadManager != null && downLoadManager.getDownStatus() == DownLoadManager.DOWNLOAD_STOP){
    					downLoadManager.downloadStart();
    				}
    			}
    		}
    	}
    }
    
    /**
     * 暂停所有的任务
     */
    public static void pauseAllTask(List<BookItem> bookItemDownList){
    	if(bookItemDownList!=null){	
    		for (int i = 0; i < bookItemDownList.size(); i++) {
    			BookItem bookItem = bookItemDownList.get(i);
    			if(bookItem!=null && bookItem.id!=null){
    				DownLoadManager downLoadManager = downloadtaskList.get(bookItem.id);
    				// Only managers in DOWNLOAD_START are stopped; managers in any other status
    				// are left as they are.
    				if(downLoadManager != null && downLoadManager.getDownStatus() == DownLoadManager.DOWNLOAD_START){
    					downLoadManager.downloadStop();
    				}
    			}
    		}
    	}
    }
    
    /**
     * Expects id to be pooled already, for example via getDownLoadManagerByUrl, and stops it only
     * when its status is DOWNLOAD_START.
     */
    public static void pauseTask(String id){
    	DownLoadManager downLoadManager = downloadtaskList.get(id);
    	if(downLoadManager.getDownStatus() == DownLoadManager.DOWNLOAD_START){
			downLoadManager.downloadStop();
		}
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
