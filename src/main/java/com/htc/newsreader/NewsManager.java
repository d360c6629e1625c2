/*
 * Keeps a process-wide in-memory copy of the RSS channels and headlines held by RSSUtil, and sends
 * database and network work to a background NewsThread as NewsTask objects. All state is static
 * and shared by every NewsManager instance: the first constructor registers a broadcast receiver
 * and calls RSSUtil.Init, and the release() that brings the count back to zero tears everything
 * down, so each instance needs one matching release(). Until onInitComplete arrives, public calls
 * park their tasks in mPendingTaskList, which is then replayed in order onto a newly started
 * NewsThread. Results return to the UI through NewsListener, HeadlineNumberListener and
 * DeleteChannelListener, and mHeadlineList holds the ids for whichever list mode (all, channel,
 * tag, keyword, locked) was loaded last.
 */
package com.htc.newsreader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.htc.newsreader.NewsThread.NewsTask;
import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.roseclient.RSSUtil;
import com.htc.wrapper.IROSECallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class NewsManager {
	private static final String TAG = "NewsManager";
	private static final boolean LOG = true;
	private static final boolean LOG_2 = false;
	
	/**
	 * Number of live NewsManager instances. init() only does its work while this is 0, and
	 * release() tears down when it returns to 0. Tasks check it again after slow queries so they
	 * drop their results once everything has been released.
	 */
	private static int mReferenceCount = 0;
	/**
	 * Guards init/release and changes to the channel map and refresh list. Many reads and edits of
	 * the other collections happen without it.
	 */
	private static Object mNewsLock = new Object();	
											
	private static Context mContext = null;					
	private static DeleteChannelListener mDeleteChannelListener;
	private static NewsListener mNewsListener = null;
	private static HeadlineNumberListener mHeadlineNumberListener = null;
	private static BroadcastReceiver mNewsReceiver;
	/**
	 * Channel id to Channel. Iteration order is the display order, which getChannelByPosition
	 * indexes into and the add paths keep sorted by name.
	 */
	private static LinkedHashMap<Integer, Channel> mChannelMap;
	/**
	 * Ids of channels whose refresh was started and has not yet been reported finished through
	 * INTENT_TASK_RESULT or stopped.
	 */
	private static ArrayList<Integer> mRefreshChannelIdList;
	/**
	 * Headline id to Headline for every headline currently loaded. The derived lists below hold
	 * ids that are looked up here.
	 */
	private static HashMap<Integer, Headline> mHeadlineMap;
	/**
	 * Channel id to the set of that channel's headline ids in mHeadlineMap. It lets a refresh
	 * result or a delete purge exactly one channel's headlines. Several paths expect a set to
	 * exist for every cached channel.
	 */
	private static HashMap<Integer, HashSet<Integer>> mHeadlineIdMap;
	private static boolean isAllHeadlineLoaded;
	/**
	 * Ordered ids of the list the UI is showing, as described by mHeadlineListMode.
	 * getHeadlineByPosition and getHeadlineNumber read it, and setHeadlineOrder reorders it in
	 * place.
	 */
	private static ArrayList<Integer> mHeadlineList;
	private static HeadlineListMode mHeadlineListMode;
	private static ArrayList<Integer> mLockHeadlineList;
	private static ArrayList<Integer> mDownloadHeadlineList;
	private static ArrayList<PendingTask> mPendingTaskList;
	
	private static PreDownloadHtmlThread mDownloadThread;
	/**
	 * FIFO of headline ids waiting to be fetched. downloadHeadline appends to it and
	 * PreDownloadHtmlThread takes from the front.
	 */
	private static ArrayList<Integer> mPendingDownloadList;
	/**
	 * Keyword to the ids of headlines whose title or description contains it, ignoring case.
	 * Insertion order follows the keyword table rows.
	 */
	private static LinkedHashMap<String, ArrayList<Integer>> mKeywordMap;

	private static NewsThread mNewsThread = null;
	
	/**
	 * Channel id of the refresh result that emptied mRefreshChannelIdList, kept because that final
	 * notification is sent with -1 instead of the id.
	 */
	public static int lastRefreshId = -1;
	/**
	 * Incremented when an add is queued and decremented when mAddChannelTask starts, so
	 * isAddingChannel reports queued adds only.
	 */
	private static int addingCounter = 0;
	/**
	 * Set by mCheckSettingTask when the settings table is empty, and consumed once by checkUpdate
	 * to fire the first sync at once.
	 */
	private static boolean isFirstLaunch = false;
	/**
	 * True from init until onInitComplete starts the thread. A completion callback that arrives
	 * after release() finds it false and starts nothing.
	 */
	private static boolean waitForInit = false;

	/**
	 * Id returned by addTask for the latest headline load. It is removed before a new load is
	 * queued, so at most one superseded load stays pending.
	 */
	private static Long lastLoadHeadlineTaskId;
    /**
     * Channel id to RSSUtil.getHeadlineCount, plus key -1 for the total over all channels.
     * mLoadAllHeadlineTask fills it before the full headline load so counts can be shown early.
     */
    private static HashMap<Integer, Integer> mHeadlineNumberQuicklyCache;
	
	/**
	 * Callback handed to every RSSUtil call that reports back asynchronously (add by URL, refresh,
	 * OPML import/export, search, init).
	 */
	private static IROSECallback.Stub mRSSCallback = new IROSECallback.Stub() {		
		// Sends each search hit as it arrives with completed=false. onSearchRecvedResult later
		// sends the completed=true marker carrying the error code.
		public void onSearchRecvedOne(int taskId, String siteName,
				String siteUrl, String description) throws RemoteException {
			if (mNewsListener != null) {
				mNewsListener.onSearchResult(false, siteName, siteUrl, description, 0);
			}
		}
		
		public void onChannelRefresh(int taskId, int channelId) throws RemoteException {
		}
		
		// Finishes an add-by-URL. It takes the first channel from RSSUtil.getChannels that
		// mChannelMap lacks, inserts it in name order, caches its headlines, then reports
		// onAddChannel with that id. The id is -1 when nothing new was found, and Err is passed
		// through.
		public void onChannelReceive(int taskId, int Err) throws RemoteException {
			if (LOG) {
				Log.d(TAG, "onChannelReceive taskid="+taskId+" Err="+Err);
			}
			
			int cid = -1;
			ArrayList<Channel> channelList = RSSUtil.getChannels();
			
			if (channelList != null) {
				Iterator<Channel> iterator = channelList.iterator();
				Channel item;
				while (iterator.hasNext()) {
					item = iterator.next();
					// Only the first unknown id is treated as the new channel; the loop breaks
					// after handling it, so one callback adds at most one channel.
					if (!mChannelMap.containsKey(item.getChannelId())) {
						cid = item.getChannelId();

						// insert the new channel in name order
						LinkedHashMap<Integer, Channel> channelMap = new LinkedHashMap<Integer, Channel>();
						boolean added = false;
						// Reuses the outer iterator variable for the existing map. This is
						// harmless because the outer loop is left by the break below. Example:
						// existing "Alpha","Gamma" and new "Beta" gives Alpha, then Beta placed
						// just before Gamma. String.compareTo is case-sensitive, so uppercase
						// names sort before lowercase ones.
						iterator = mChannelMap.values().iterator();
						Channel existing;
						while (iterator.hasNext()) {
							existing = iterator.next();
							if (item.getChannelName().compareTo(existing.getChannelName()) < 0 && !added) {
								added = true;
								channelMap.put(cid, item);
								channelMap.put(existing.getChannelId(), existing);
							} else {
								channelMap.put(existing.getChannelId(), existing);
							}
						}
						// No existing name sorts after the new one, including the empty-map case,
						// so it goes at the end.
						if (!added) {
							channelMap.put(cid, item);
						}
						// The map is rebuilt and swapped instead of reordered, because
						// LinkedHashMap cannot insert in the middle.
						mChannelMap = channelMap;
	
						HashSet<Integer> idList = new HashSet<Integer>();
						mHeadlineIdMap.put(cid, idList);
						break;
					}
				}
			}
			
			if (cid != -1) {
				ArrayList<Headline> headlineList = RSSUtil.getHeadlineByChannelID(cid);
				// Everything may have been released while the query ran; the caches would then be
				// cleared, so stop here.
				if (mReferenceCount <= 0) {
					return;
				}
				
				HashSet<Integer> idList = mHeadlineIdMap.get(cid);
				idList.clear();
				Headline headline;
				Iterator<Headline> it = headlineList.iterator();
				int id;
				while (it.hasNext()) {
					headline = it.next();
					id = headline.getId();
					idList.add(id);
					mHeadlineMap.put(id, headline);
					// The new channel's ids are appended to the current list whatever the list
					// mode is.
					mHeadlineList.add(id);
				}
				if (mReferenceCount <= 0) {
					return;
				}
			}
			
			if (mNewsListener != null) {
				mNewsListener.onAddChannel(cid, Err);
			}				
		}
		
		public void onOPMLResult(int taskId, int Err) throws RemoteException {
			if (mNewsListener != null) {
				Log.i("Process trace", "mNewsListener != null");
				Log.i("Process trace", "mNewsListener = " + mNewsListener);
				mNewsListener.onOPMLResult(taskId, Err);
			}else{
				Log.i("Process trace", "mNewsListener = null");
			}
			
		}

		// Runs when RSSUtil.Init completes. It starts the single NewsThread and replays the parked
		// tasks in the order they were queued, then empties the parking list.
		public void onInitComplete(int Err) throws RemoteException {
			if (LOG) {
				Log.d(TAG, "IROSECallback onInitComplete");
			}
			// The null check keeps a second completion from starting a second thread.
			if (waitForInit && mNewsThread == null) {
				waitForInit = false;
				mNewsThread = new NewsThread();
				mNewsThread.start();
				Iterator<PendingTask> it = mPendingTaskList.iterator();
				while (it.hasNext()) {
					PendingTask task = it.next();
					mNewsThread.addTask(task.task, task.param);
				}
				mPendingTaskList.clear();
			}
		}

		public void onSearchRecvedResult(int taskId, int Err) throws RemoteException {
			if (mNewsListener != null) {
				mNewsListener.onSearchResult(true, null, null, null, Err);
			}
		};
	};

	/**
	 * Runs only for the first instance. It keeps the application context so no Activity is
	 * retained, creates every collection, registers the receiver for six actions, and starts the
	 * engine. waitForInit is set before RSSUtil.Init so the completion callback sees it.
	 */
	private void init(final Context context) {
		
		if (mReferenceCount != 0) {
			return;
		}
		
		synchronized(mNewsLock) {
			mContext = context.getApplicationContext();
			mNewsReceiver = new NewsReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("REFRESH_INTERVAL_UPDATE");
			intentFilter.addAction("last_update_time");
			intentFilter.addAction("com.htc.news.INTENT_TASK_RESULT");
			intentFilter.addAction(Intent.ACTION_SHUTDOWN);
			intentFilter.addAction("com.htc.news.INTENT_REFRESH_START");
			intentFilter.addAction("com.htc.news.INTENT_ICON_UPDATE");
			
			mChannelMap = new LinkedHashMap<Integer, Channel>();
			mRefreshChannelIdList = new ArrayList<Integer>();	
			mHeadlineMap = new HashMap<Integer, Headline>();
			mHeadlineIdMap = new HashMap<Integer, HashSet<Integer>>();
			isAllHeadlineLoaded = false;
			mHeadlineList = new ArrayList<Integer>();
			mHeadlineListMode = new HeadlineListMode();

			mLockHeadlineList = new ArrayList<Integer>();
			mDownloadHeadlineList = new ArrayList<Integer>();
			mPendingTaskList = new ArrayList<PendingTask>();

			mDownloadThread = null;
			mPendingDownloadList = new ArrayList<Integer>();
			mKeywordMap = new LinkedHashMap<String, ArrayList<Integer>>();
			// Registered only after all collections exist, because NewsReceiver reads and queues
			// work on them.
			mContext.registerReceiver(mNewsReceiver, intentFilter);
			waitForInit = true;
			RSSUtil.Init(mContext, mRSSCallback);
		}		
	}
	
	/**
	 * With background false the shared listener is cleared, as in the one-argument constructor. A
	 * background instance leaves in place any listener a foreground instance set.
	 */
	public NewsManager(final Context context, boolean background) {
		if (LOG) {
			Log.d(TAG, "background Constructor "+mReferenceCount);
		}

		init(context);
		
		if (!background) {
			mNewsListener = null;
		}
		
		// Incremented after init so that only the very first instance sees a count of 0 there.
		mReferenceCount++;
	}
	
	/**
	 * Same as the background constructor with background=false: the shared listener is always
	 * reset to null.
	 */
	public NewsManager(final Context context) {
		if (LOG) {
			Log.d(TAG, "Constructor "+mReferenceCount);
		}
		
		init(context);
		
		mNewsListener = null;
		
		mReferenceCount++;
	}
	
	/**
	 * Reschedules the repeating wakeup alarm that broadcasts "last_update_time", cancelling any
	 * earlier one first. latestUpdateTime is an elapsedRealtime value; when it is positive, the
	 * first trigger is one interval after it. When it is 0, the wait comes from
	 * NewsReaderUtil.getWaitTime and the stored last_update_time. Example: interval 30 and a
	 * refresh now gives a first alarm 1,800,000 ms from now, repeating every 1,800,000 ms.
	 */
	private static void checkUpdate(long latestUpdateTime) {
		AlarmManager alarmMgr;
		PendingIntent pending;
		try {
			alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("last_update_time");
			// Same action and request code 0 each time, so cancel() matches the alarm set on an
			// earlier call.
			pending = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		} catch (Exception e) {
			Log.e(TAG, "checkUpdate()...", e);
			return;
		}
		alarmMgr.cancel(pending);
		long intervalVal = 0;
		try {
			intervalVal = Long.parseLong(NewsReaderUtil.getSettingValue(mContext, "interval"));
		} catch (Exception e) {}
		if (intervalVal > 0) {
			long triggerTime, intervalTime;
			if (latestUpdateTime > 0) {
				triggerTime = latestUpdateTime + intervalVal * 60 * 1000;
			} else {
				long lastUpdateTime = Long.parseLong(NewsReaderUtil.getSettingValue(mContext, "last_update_time"));
				long waitTime = NewsReaderUtil.getWaitTime(intervalVal, lastUpdateTime);
				if (isFirstLaunch) {
					// Consumed once, so later reschedules use the computed wait instead of firing
					// at once again.
					isFirstLaunch = false;
					waitTime = 0;
					// force an immediate sync on first launch
					mContext.sendBroadcast(new Intent("com.htc.newsreader.FORCE_SYNC"));
				}
				triggerTime = waitTime + SystemClock.elapsedRealtime();
			}
			// The interval setting is in minutes; the alarm API needs milliseconds.
			intervalTime = intervalVal * 60 * 1000;
			// ELAPSED_REALTIME_WAKEUP takes triggerTime on the SystemClock.elapsedRealtime base
			// used above and wakes the device when it fires.
			alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
					intervalTime, pending);
		}
	}
	
	/**
	 * Pairs with each constructor. When the count reaches zero it, under the lock, unbinds the
	 * engine, stops both worker threads, unregisters the receiver and clears every cache and
	 * listener. A new NewsManager then runs init() from scratch.
	 */
	public void release() {
		--mReferenceCount;
		if (LOG) {
			Log.d(TAG, "release() "+mReferenceCount);
		}
		
		if (mReferenceCount == 0) {
			synchronized(mNewsLock) {
				waitForInit = false;
				RSSUtil.Unbind();
				
				if (mNewsThread != null) {
					mNewsThread.exit();
					mNewsThread = null;
				}
				
				mPendingTaskList.clear();
				
				if (mDownloadThread != null) {
					// exit() only sets a flag that the thread checks between steps. It is also
					// interrupted if it has not terminated.
					mDownloadThread.exit();
					
					if (!mDownloadThread.getState().equals(Thread.State.TERMINATED)){
						mDownloadThread.interrupt();
					}
					mDownloadThread = null;				
				}
				
				mPendingDownloadList.clear();
				mContext.unregisterReceiver(mNewsReceiver);
				mNewsReceiver = null;
				mContext = null;			
				mChannelMap.clear();
				mRefreshChannelIdList.clear();
				mHeadlineMap.clear();
				mHeadlineIdMap.clear();
				isAllHeadlineLoaded = false;
				mHeadlineList.clear();
				// Nulled rather than reset; init() creates a new one for the next session.
				mHeadlineListMode = null;
				mLockHeadlineList.clear();
				mDownloadHeadlineList.clear();
				mKeywordMap.clear();
				mNewsListener = null;
				mHeadlineNumberListener = null;
				mDeleteChannelListener = null;
			}
			DateTimeUtil.clearDateTimeFormat();
		}
	}
	
	/**
	 * True only after onInitComplete has started the thread. Before that, requests are parked, not
	 * lost.
	 */
	public boolean isRSSEngineReady() {
		return mNewsThread != null;
	}
	
	/**
	 * One listener is shared by all instances, so this replaces whatever any other instance set.
	 */
	public void setNewsListener(NewsListener newsListener) {
		mNewsListener = newsListener;
	}
	
	public void setHeadlineNumberListener(HeadlineNumberListener headlineNumberListener){
		mHeadlineNumberListener = headlineNumberListener;
	}
		
	public void setDeleteChannelListener(DeleteChannelListener listener) {
		mDeleteChannelListener = listener;
	}
		
	// Channel
	public int getChannelNumber() {
		return mChannelMap.size();
	}
	
	/**
	 * Returns null and logs when the id is not cached.
	 */
	public String getChannelName(int channelId) {
		String channelName = null;
		Channel channel = getChannelById(channelId);
		if (channel != null) {
			channelName = getChannelById(channelId).getChannelName();
		} else {
			Log.d(TAG, "getChannelName no channel cid="+channelId);
		}
		return channelName;
	}

	/**
	 * Set the new channel name.
	 */
	public void setChannelName(int channelId, String channelName) {
		// Shows a toast and changes nothing when internal storage is short. Otherwise it renames
		// the cached Channel and persists the name through RSSUtil. An unknown id makes get()
		// return null, and the resulting exception is caught and printed.
		if (!NewsReaderUtil.isEnoughInternalStorage(0)) {
			Toast.makeText(mContext, R.string.storage_full, Toast.LENGTH_SHORT).show();
		} else {
			if (mChannelMap == null)
				Log.d(TAG, "map null" + channelId + channelName);
			else if (mChannelMap.get(channelId) == null)
				Log.d(TAG, "item null" + channelId + channelName);
			try {
				mChannelMap.get(channelId).setChannelName(channelName);
				RSSUtil.setChannelName(channelId, channelName);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public Channel getChannelById(int channelId) {
		return mChannelMap.get(channelId);
	}
	
	/**
	 * Copies all values into a new array on each call, so looping over positions costs O(n) per
	 * call. An index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
	 */
	public Channel getChannelByPosition(int index) {
		final Object[] cArray = mChannelMap.values().toArray();
		return (Channel)cArray[index];
	}
	
	/**
	 * Holds a task and its parameters while no NewsThread exists; onInitComplete hands them over
	 * in order.
	 */
	class PendingTask {
		NewsTask task;
		Bundle param;
		
		PendingTask(final NewsTask task, final Bundle param) {
			this.task = task;
			this.param = param;
		}
	}

	/**
	 * Always queues the import reload, even when channels are already cached, so channels created
	 * by an OPML import show up.
	 */
	public void forceGetAllChannel() {
		if (mNewsThread != null) {
			mNewsThread.addTask(mGetAllChannelTask4Import, null);
		} else {
			mPendingTaskList.add(new PendingTask(mGetAllChannelTask4Import, null));
		}
	}

	/**
	 * With a non-empty cache it answers at once on the caller's thread with a copy of the values.
	 * Otherwise the load is queued and the listener is called later from the task.
	 */
	public void getAllChannel() {
		if (LOG) {
			Log.d(TAG, "getAllChannel()");
		}
		if (mChannelMap.size() > 0) {
			if (mNewsListener != null) {
				ArrayList<Channel> channelList = new ArrayList<Channel>();
				channelList.addAll(mChannelMap.values());
				mNewsListener.onGetAllChannel(channelList);
			}
		} else {
			if (mNewsThread != null) {
				mNewsThread.addTask(mGetAllChannelTask, null);
			} else {
				mPendingTaskList.add(new PendingTask(mGetAllChannelTask, null));
			}
		}
	}
	
	/**
	 * An empty settings table means a fresh install. Defaults are written and first launch is
	 * marked so the next checkUpdate fires immediately.
	 */
	private static NewsTask mCheckSettingTask = new NewsTask() {

		public void performTask(Bundle param) {
			ContentResolver cr = mContext.getContentResolver();
			Cursor cur = null;
			try{
				cur = cr.query(SettingProvider.NEWSREADER_URI, null, null, null, null);
				if (cur.getCount() == 0) {
					SettingsAct.setDefaultSettings(cr);
					isFirstLaunch = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cur != null)
					cur.close();
			}
		}
	};
	
	/**
	 * Rebuilds mChannelMap in RSSUtil order and keeps existing headline id sets, adding empty ones
	 * for new channels. It does not touch refresh state or the alarm. The listener receives the
	 * raw list, which may be null.
	 */
	private static NewsTask mGetAllChannelTask4Import = new NewsTask() {

		public void performTask(Bundle param) {
			if (LOG) {
				Log.d(TAG, "mGetAllChannelTask4Import performTask: " + param);
				Log.v("sam", "mGetAllChannelTask isLoading set to true");
			}
			
			ArrayList<Channel> channelList = RSSUtil.getChannels();
			
			Log.i("Process trace", "into mGetAllChannelTask...");
			Log.i("Process trace", "channelList=" + channelList);
			synchronized(mNewsLock) {
				if (channelList != null) {
					mChannelMap.clear();						
					Iterator<Channel> it = channelList.iterator();
					Channel info;
					while (it.hasNext()) {
						info = it.next();
						mChannelMap.put(info.getChannelId(), info);			
						if (!mHeadlineIdMap.containsKey(info.getChannelId())) {
							mHeadlineIdMap.put(info.getChannelId(), new HashSet<Integer>());
						}
					}
				}
			}
			
			if (mNewsListener != null) {
				mNewsListener.onGetAllChannel(channelList);
			}
		}
	};

	/**
	 * Initial channel load. It clears all headline id sets and gives each channel a new empty one,
	 * adds channels without clearing mChannelMap, rebuilds the refresh list from the engine, then
	 * reschedules the alarm.
	 */
	private static NewsTask mGetAllChannelTask = new NewsTask() {

        public void performTask(Bundle param) {
            if (LOG) {
                Log.d(TAG, "mGetAllChannelTask performTask: " + param);
                Log.v("sam", "mGetAllChannelTask isLoading set to true");
            }

            ArrayList<Channel> channelList = RSSUtil.getChannels();

            Log.i("Process trace", "into mGetAllChannelTask...");
            Log.i("Process trace", "channelList=" + channelList);

            int[] channelIdList = RSSUtil.getRefreshChannelIdList();
            synchronized(mNewsLock) {
                mRefreshChannelIdList.clear();	
                mHeadlineIdMap.clear();
                if (channelList != null) {						
                    Iterator<Channel> it = channelList.iterator();
                    Channel info;
                    while (it.hasNext()) {
                        info = it.next();
                        mChannelMap.put(info.getChannelId(), info);
                        HashSet<Integer> idList = new HashSet<Integer>();
                        mHeadlineIdMap.put(info.getChannelId(), idList);
                    }

                    // A channel counts as refreshing only if the engine lists it and its own
                    // refreshing flag is non-zero.
                    if (channelIdList != null) {
                        for (int cid : channelIdList) {
                            Channel channel = mChannelMap.get(cid);
                            if (channel != null && channel.getChannelRefreshing() != 0) {
                                mRefreshChannelIdList.add(new Integer(cid));
                            }
                        }
                    }

                    // Clears refreshing flags that no engine refresh backs, for example ones left
                    // over from an earlier session.
                    for(Channel channel: mChannelMap.values()) {
                        if (channel.getChannelRefreshing() != 0) { 
                            if (!mRefreshChannelIdList.contains(channel.getChannelId())) {
                                channel.setChannelRefreshing(0);
                            }
                        }
                    }
                }
            }		
            // 0 makes checkUpdate schedule from the stored last update time, not from now.
            checkUpdate(0);

            if (mNewsListener != null) {
                mNewsListener.onGetAllChannel(channelList);
            }
        }
    };
	
	/**
	 * Starts a refresh for each cached channel not already refreshing and records it, so the same
	 * channel is never started twice. Completion comes back as INTENT_TASK_RESULT and is handled
	 * by mTaskResultTask.
	 */
	private static NewsTask mRefreshAllChannelTask = new NewsTask() {

		public void performTask(Bundle param) {
			if (mReferenceCount > 0) {
				synchronized(mNewsLock) {
					Iterator<Channel> it = mChannelMap.values().iterator();
					Channel channel;
					int cid;
					while (it.hasNext()) {
						channel = it.next();
						cid = channel.getChannelId();
						if (!mRefreshChannelIdList.contains(cid)) {		
							RSSUtil.setChannelRefreshing(cid, 1);
							RSSUtil.RefreshChannel(mRSSCallback, cid);	
							mRefreshChannelIdList.add(Integer.valueOf(cid));			
						}
					}
				}
			}
		}
	};
	
	private static NewsTask mRefreshChannelTask = new NewsTask() {

		public void performTask(Bundle param) {
			// A missing "cid" reads as 0. Boxing lets the list be searched and added to by value.
			Integer cid = param.getInt("cid");

			synchronized(mNewsLock) {
				if (!mRefreshChannelIdList.contains(cid)) {
					RSSUtil.setChannelRefreshing(cid, 1);
					RSSUtil.RefreshChannel(mRSSCallback, cid);	
					mRefreshChannelIdList.add(cid);
				}
			}
		}
	};	
	
	/**
	 * The cache was already updated by deleteHeadline. This persists the delete and sends
	 * onChannelRefresh(-1, 0) so the UI reloads its list.
	 */
	private static NewsTask mDeleteHeadlineTask = new NewsTask() {

		public void performTask(Bundle param) {
			if (mReferenceCount > 0) {
				int hid = param.getInt("hid");		
				RSSUtil.DeleteHeadline(hid);
				
				if (mNewsListener != null) {
					mNewsListener.onChannelRefresh(-1, 0);
				}
			}
		}
	};
	
	/**
	 * Loads one list, with keyword taking precedence over tag and tag over channel. It records the
	 * mode, replaces mHeadlineList, merges the headlines into the map, channel id sets and
	 * lock/download lists, then notifies. The reference count is checked after the slow fetch so a
	 * released manager is not repopulated.
	 */
	private static NewsTask mLoadHeadlineTask = new NewsTask() {

		public void performTask(Bundle param) {
			if (mReferenceCount > 0) {
				if (LOG) {
					Log.d(TAG, "mLoadHeadlineTask performTask: "+param);
				}
				
				int cid = param.getInt("cid");
				String keyword = param.getString("keyword");
				String tag = param.getString("tag");
				ArrayList<Headline> headlineList;
				Headline item;
				Integer hid;
				int channelId;
				if (keyword != null) {
					headlineList = new ArrayList<Headline>();
					// The keyword list comes from mKeywordMap with no query, so it covers only
					// headlines already loaded.
					ArrayList<Integer> idList = mKeywordMap.get(keyword);
					Iterator<Integer> it = idList.iterator();
					while (it.hasNext()) {
						headlineList.add(mHeadlineMap.get(it.next()));
					}
					if (mReferenceCount <= 0) {
						return;
					}
					
					mHeadlineListMode.mode = LIST_MODE_KEYWORD;
					mHeadlineListMode.keyword = keyword;
				} else if (tag != null) {
					headlineList = RSSUtil.getHeadlineByTag(tag);				
					if (mReferenceCount <= 0) {
						return;
					}
					
					mHeadlineListMode.mode = LIST_MODE_TAG;
					mHeadlineListMode.tag = tag;
				} else {
					headlineList = RSSUtil.getHeadlineByChannelID(cid);
					if (mReferenceCount <= 0) {
						return;
					}
					
					mHeadlineListMode.mode = LIST_MODE_CHANNEL;
					mHeadlineListMode.cid = cid;
				}
				
				mHeadlineList.clear();
				Iterator<Headline> it = headlineList.iterator();
				while (it.hasNext()) {
					item = it.next();
					hid = item.getId();
					channelId = item.getChannelId();					
					mHeadlineMap.put(hid, item); 	
					// Expects an id set for the headline's channel; the channel loads create one
					// for every channel.
					mHeadlineIdMap.get(channelId).add(hid);
					mHeadlineList.add(hid);
					// The contains checks stop reloads of the same headline from adding duplicate
					// ids.
					if (item.isPredownload() == 1 && !mDownloadHeadlineList.contains(hid)) {
						mDownloadHeadlineList.add(hid);
					}
	
					if (item.isLocked() && !mLockHeadlineList.contains(hid)) {
						mLockHeadlineList.add(hid);
					}
				}
				
				if (mNewsListener != null) {
					mNewsListener.onLoadHeadline(cid, keyword, tag, headlineList);
				}
				if (LOG) {
					Log.d(TAG, "mLoadHeadlineTask performTask finish");
				}
			}
		}
	};
	
	/**
	 * True while mLoadAllHeadlineTask runs, so getAllHeadlineList does not queue a second copy.
	 */
	public static boolean isLoadAllHeadlineTaskRunning=false;
	/**
	 * Counts first, then loads everything. Per-channel counts go into the quick cache and
	 * HeadlineNumberListener is told before the slow full load. Then, if channels exist, all
	 * headline caches are cleared and refilled from RSSUtil.getAllHeadlines, the keyword index is
	 * rebuilt and the listener gets the full list. Example: channels 3 and 7 with 10 and 5
	 * headlines give the cache {3:10, 7:5, -1:15}. Any exception is reported as an empty list.
	 */
	private static NewsTask mLoadAllHeadlineTask = new NewsTask() {
		public void performTask(Bundle param) {
			isLoadAllHeadlineTaskRunning=true;
			SubscribeAct.isLoadingHeadlineCount = true;
			try {
				if (LOG) {
					Log.d(TAG, "mLoadAllHeadlineTask performTask: "+param);
				}
				if (mReferenceCount <= 0) {
					return;
				}
				
				if(mHeadlineNumberQuicklyCache == null){
						mHeadlineNumberQuicklyCache = new HashMap<Integer, Integer>();
					}
					mHeadlineNumberQuicklyCache.clear();
					int channelHeadlineCount = 0;
					int allHeadlineNumberCache = 0;
					for (Integer cid : mChannelMap.keySet()) {
						channelHeadlineCount = RSSUtil.getHeadlineCount(cid);
						allHeadlineNumberCache += channelHeadlineCount;
						mHeadlineNumberQuicklyCache.put(cid, new Integer(channelHeadlineCount));
					}
					
					mHeadlineNumberQuicklyCache.put(new Integer(-1), new Integer(allHeadlineNumberCache));
					
					if(mHeadlineNumberListener != null){
						mHeadlineNumberListener.onAllHeadlineNumberReady();
					}
					mHeadlineListMode.mode = LIST_MODE_ALL;
				
				ArrayList<Headline> headlineList = new ArrayList<Headline>();
				// With no channels the caches are left as they are and an empty list is delivered.
				if (mChannelMap.size() > 0) {
					Log.d(TAG, "mLoadAllHeadlineTask performTask clear data");
					mHeadlineMap.clear();
					mHeadlineList.clear();
					mDownloadHeadlineList.clear();
					mLockHeadlineList.clear();
			
					// Sets are emptied in place so every channel keeps its key in mHeadlineIdMap.
					Iterator<HashSet<Integer>> it = mHeadlineIdMap.values().iterator();
					HashSet<Integer> headlineIdSet;			
					while (it.hasNext()) {
						headlineIdSet = it.next();
						headlineIdSet.clear();
				
					}
					
					headlineList = RSSUtil.getAllHeadlines();
					int hid = -1;
					int channelId = -1;
					Headline headline;
					Iterator<Headline> headlineIt = headlineList.iterator();
					HashSet<Integer> channelHeadlineIds = null;
					while (headlineIt.hasNext()) {
						headline = headlineIt.next();
						hid = headline.getId();	
						channelId = headline.getChannelId();
						mHeadlineMap.put(hid, headline);
						channelHeadlineIds = mHeadlineIdMap.get(channelId);
						channelHeadlineIds.add(hid);
	
						// Only the lock list is rebuilt here. mDownloadHeadlineList, cleared
						// above, is refilled by later channel loads, refresh results or downloads.
						if (headline.isLocked()) {
							mLockHeadlineList.add(Integer.valueOf(hid));
						}		
						
						mHeadlineList.add(Integer.valueOf(hid));
					}
				}		
	
				if (LOG) {
					Log.d(TAG, "mLoadAllHeadlineTask performTask done,call mReferenceCount:"+mReferenceCount);
				}
					if (mReferenceCount <= 0) {
						return;
					}
				// Set before notifying, so later getAllHeadlineList calls are answered from the
				// cache.
				isAllHeadlineLoaded = true;
				
				// Must come after the reload, since it scans mHeadlineMap to match keywords.
				updateAllKeyword();
					
				if (mNewsListener != null) {
					mNewsListener.onLoadHeadline(-1, null, null, headlineList);
				}
	
				if (LOG) {
					Log.d(TAG, "mLoadAllHeadlineTask performTask finish");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(TAG, "mLoadAllHeadlineTask performTask error,ex:" + ex.toString());
				if (mNewsListener != null) {
					mNewsListener.onLoadHeadline(-1, null, null, new ArrayList<Headline>());
				}
			} finally {
				isLoadAllHeadlineTaskRunning = false;
			}
        }
    };
	
	/**
	 * Only persists the mark; setHeadlineRead already updated the cached Headline.
	 */
	private static NewsTask mSetHeadlineReadTask = new NewsTask() {
		public void performTask(Bundle param) {
			int hid = param.getInt("hid");
			boolean read = param.getBoolean("read");
			RSSUtil.setHeadlineRead(hid, read);
		}
	};
		
	/**
	 * Handles an engine refresh result. It drops the channel from the refresh list, clears its
	 * flags, and replaces its cached headlines with fresh ones from RSSUtil. Each new id is added
	 * to mHeadlineList only if it belongs in the current list mode, and the keyword index is
	 * updated one headline at a time. It then notifies and, on REFRESH_OK, stores the wall-clock
	 * time as last_update_time.
	 */
	private static NewsTask mTaskResultTask = new NewsTask() {

		public void performTask(Bundle param) {
			int taskId = param.getInt("taskId", -1);
			int resultId = param.getInt("resultId", -1);
			int cid = param.getInt("channelId", -1);

			if (LOG) {
				Log.d(TAG, "mTaskResultTask taskId=" + taskId + " channelId=" + cid + " resultId=" + resultId);
			}
			
			if (mReferenceCount > 0) {
				Channel channel;
				// Boxed so that ArrayList.remove(Object) removes by value. Passing an int would
				// call remove(int) and remove by index.
				Integer channelId = new Integer(cid);
				synchronized(mNewsLock) {
					mRefreshChannelIdList.remove(channelId);
				}
				channel = mChannelMap.get(channelId);
				if (channel != null) {
					channel.setLastModifyTime(System.currentTimeMillis());
					channel.setChannelRefreshing(0);
					RSSUtil.setChannelRefreshing(channelId, 0);
					ArrayList<Headline> headlineList = RSSUtil.getHeadlineByChannelID(channelId);

					Headline item;
					Integer headlineId;
					
					if (mReferenceCount > 0) {
						HashSet<Integer> headlineIdSet = mHeadlineIdMap.get(channelId);
						if (headlineIdSet != null) {
							Iterator<Integer> it = headlineIdSet.iterator();
							while (it.hasNext()) {
								// Old ids are purged from every derived list, because the refresh
								// may have dropped headlines and the Headline objects are
								// replaced.
								headlineId = it.next();					
								mHeadlineList.remove(headlineId);
								mHeadlineMap.remove(headlineId);		
								mLockHeadlineList.remove(headlineId);
								mDownloadHeadlineList.remove(headlineId);
								Iterator<ArrayList<Integer>> iterator = mKeywordMap
										.values().iterator();
								while (iterator.hasNext()) {
									iterator.next().remove(headlineId);
								}
							}					
						}
						mHeadlineIdMap.remove(channelId);

						HashSet<Integer> headlineIdSet_new = new HashSet<Integer>();
						
						Iterator<Headline> it = headlineList.iterator();										
						while (it.hasNext()) {
							item = it.next();
							headlineId = item.getId();
							headlineIdSet_new.add(headlineId);		
							mHeadlineMap.put(headlineId, item);
							// Tag mode is not handled, so a channel refreshed while a tag list is
							// shown loses its ids from that list. Example: in channel mode for cid
							// 5, refreshing channel 5 removes its old ids and appends its new ones
							// at the end.
							if (mHeadlineListMode.mode == LIST_MODE_CHANNEL) {
								if (item.getChannelId() == mHeadlineListMode.cid) {
									mHeadlineList.add(headlineId);
								}
							} else if (mHeadlineListMode.mode == LIST_MODE_ALL) {
								mHeadlineList.add(headlineId);						
							}
							// Adds the id to each matching keyword's list and returns those
							// keywords for the keyword-mode check below.
							ArrayList<String> keywordList = addKeywordHeadline(item);
							if (mHeadlineListMode.mode == LIST_MODE_KEYWORD) {
								if (keywordList.contains(mHeadlineListMode.keyword)) {
									mHeadlineList.add(headlineId);
								}
							}
							if (item.isPredownload() == 1) {
								mDownloadHeadlineList.add(headlineId);
							}
							
							if (item.isLocked()) {
								mLockHeadlineList.add(headlineId);	
								if (mHeadlineListMode.mode == LIST_MODE_ALL_LOCK) {
									mHeadlineList.add(headlineId);
								} else if (mHeadlineListMode.mode == LIST_MODE_CHANNEL_LOCK) {
									if (item.getChannelId() == mHeadlineListMode.cid) {
										mHeadlineList.add(headlineId);
									}
								}
							}
						}
						mHeadlineIdMap.put(channelId, headlineIdSet_new);

						if (mNewsListener != null) {
							if (LOG) {
								Log.d(TAG, "mTaskResultTask channelId="+channelId);
							}
							
							// While other channels are still refreshing, each finish is reported
							// with its id. The last one is reported as -1 and its id saved in
							// lastRefreshId.
							if (mRefreshChannelIdList.size() > 0) {
								mNewsListener.onChannelRefresh(channelId, resultId);
							} else {
								lastRefreshId = channelId;
								mNewsListener.onChannelRefresh(-1, resultId);
							}
						}

						// Stored as a millisecond string that checkUpdate later parses.
						if (resultId == Const.REFRESH_OK) {
							String currTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
							NewsReaderUtil.updateSetting(mContext, "last_update_time", currTime);
							if (LOG) {
								Log.d(TAG, "last update time set to " + currTime);
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Only persists the lock; setHeadlineLock already updated the cache.
	 */
	private static NewsTask mSetHeadlineLockTask = new NewsTask() {
		public void performTask(Bundle param) {
			int hid = param.getInt("hid");
			boolean lock = param.getBoolean("lock");	
			RSSUtil.setHeadlineLock(hid, lock);
		}
	};
	
	/**
	 * Removes the channel from storage after deleteChannel has purged the cache, and reports the
	 * outcome to DeleteChannelListener.
	 */
	private static NewsTask mDeleteChannelTask = new NewsTask() {
		public void performTask(Bundle param) {
			int cid = param.getInt("cid");
			
			if (mReferenceCount > 0) {
				boolean result = RSSUtil.DeleteChannel(cid);
				if (mDeleteChannelListener != null) {
					mDeleteChannelListener.onDeleteSingleChannelFinish(cid, result);
				}
			}
		}
	};
	
	/**
	 * A cid of 0 or more stops that channel if it is refreshing. A missing cid (-1) stops every
	 * channel in the refresh list. In both cases the listener then gets onChannelRefresh(-1, 10),
	 * even if nothing was stopped.
	 */
	private static NewsTask mStopRefreshTask = new NewsTask() {

		public void performTask(Bundle param) {
			int cid = param.getInt("cid", -1);
			
			if (mReferenceCount > 0) {
				synchronized(mNewsLock) {
					if (cid >= 0) {
						// Boxed so remove() below works by value, not by index.
						Integer channelId = new Integer(cid);
						if (mRefreshChannelIdList.contains(channelId)) {
							// deleteChannel drops the channel from the map before this task runs
							if (mChannelMap.get(cid) != null) {
								mChannelMap.get(cid).setChannelRefreshing(0);
							}
							RSSUtil.stopRefreshChannel(cid);
							RSSUtil.setChannelRefreshing(cid, 0);	
							mRefreshChannelIdList.remove(channelId);
						}
					} else {
						if (mRefreshChannelIdList.size() > 0) {
							Iterator<Integer> it = mRefreshChannelIdList.iterator();
							int channelId;
							while (it.hasNext()) {
								channelId = it.next();
								// Ids whose channel is gone from the cache are not stopped in the
								// engine, yet the list is still cleared afterwards.
								if(mChannelMap != null && mChannelMap.get(channelId) != null){
									mChannelMap.get(channelId).setChannelRefreshing(0);
									RSSUtil.stopRefreshChannel(channelId);
									RSSUtil.setChannelRefreshing(channelId, 0);
								}
							}
							mRefreshChannelIdList.clear();						
						}
					}
				}
				
				if (mNewsListener != null) {
					mNewsListener.onChannelRefresh(-1, 10);
				}
			}
		}
	};
	
	/**
	 * Handles INTENT_REFRESH_START. The channel is marked with state 2 only if a refresh is
	 * recorded for it, but the REFRESH_CHANNEL_START notice is sent either way.
	 */
	private static NewsTask mNotifyRefreshTask = new NewsTask() {

		public void performTask(Bundle param) {
			if (mReferenceCount > 0) {
				int refreshingChannelId = param.getInt("channelId", -1);
				Log.d(TAG, "refreshingChannelId="+refreshingChannelId);
				
				synchronized(mNewsLock) {
					Channel refreshingChannel = mChannelMap.get(refreshingChannelId);
					if (refreshingChannel != null && mRefreshChannelIdList.contains(refreshingChannelId)) {
						refreshingChannel.setChannelRefreshing(2);
					}
				}				
				
				if (mNewsListener != null) {
					mNewsListener.onChannelRefresh(refreshingChannelId, Const.REFRESH_CHANNEL_START);
				}
			}
		}
	};
	
	/**
	 * Three paths. A URL with no name is added asynchronously and finished by onChannelReceive. A
	 * preinstall id or a name plus URL is added synchronously, after which the first channel
	 * missing from the cache is inserted in name order and reported with error 0, or -1 if none is
	 * found.
	 */
	private static NewsTask mAddChannelTask = new NewsTask() {
		public void performTask(Bundle param) {
			String url = param.getString("url");
			String name = param.getString("name");
			String desc = param.getString("desc");
			int preinstallId = param.getInt("preinstallId", -1);
			int cid = -1;
			
			Log.d(TAG, "mAddChannelTask name="+name+" url="+url);

			// Decremented when the task starts, not when the channel is in place, so an async URL
			// add no longer counts as adding while the engine works on it.
			addingCounter--;
			// Bundles from addChannelFromPreinstall carry neither url nor name, so they take the
			// else branch.
			if (url != null && name == null) {
				RSSUtil.AddChannel(mRSSCallback, url);
			} else {
				if (preinstallId != -1) {
					RSSUtil.addChannelFromPreinstall(preinstallId);
				} else {
					RSSUtil.AddChannelInternal(url, name, "");
				}
				
				ArrayList<Channel> channelList = RSSUtil.getChannels();
				
				if (channelList != null) {
					Iterator<Channel> iterator = channelList.iterator();
					Channel item;
					while (iterator.hasNext()) {
						item = iterator.next();
						if (!mChannelMap.containsKey(item.getChannelId())) {
							cid = item.getChannelId();

							// insert the new channel in name order
							LinkedHashMap<Integer, Channel> channelMap = new LinkedHashMap<Integer, Channel>();
							boolean added = false;
							// Same name-ordered rebuild as in onChannelReceive.
							iterator = mChannelMap.values().iterator();
							Channel existing;
							while (iterator.hasNext()) {
								existing = iterator.next();
								if (item.getChannelName().compareTo(existing.getChannelName()) < 0 && !added) {
									added = true;
									channelMap.put(cid, item);
									channelMap.put(existing.getChannelId(), existing);
								} else {
									channelMap.put(existing.getChannelId(), existing);
								}
							}
							if (!added) {
								channelMap.put(cid, item);
							}
							mChannelMap = channelMap;

							HashSet<Integer> idList = new HashSet<Integer>();
							mHeadlineIdMap.put(cid, idList);
							break;
						}
					}
				}				
				if (mNewsListener != null) {
					mNewsListener.onAddChannel(cid, 0);
				}
			}				
		}
	};

	/**
	 * Drains mPendingDownloadList, fetching each headline's URL and writing the body to Const.ROOT
	 * plus "<hid>.html". It then marks the headline predownloaded in the cache and in storage and
	 * notifies. A missing network or a bad URL skips to the next id, but any exception ends the
	 * thread with the remaining ids still queued. downloadHeadline starts a new thread once this
	 * one has terminated.
	 */
	class PreDownloadHtmlThread extends Thread {
		String TAG = "PreDownloadHtmlThread";
		boolean mRun = true;
		
		public void exit() {
			mRun = false;
		}
		
		public void run() {
			// Runs below normal priority to stay out of the way of UI work.
			setPriority(NORM_PRIORITY - 2);
			InputStream is;
			HttpURLConnection conn;
			// The loop also ends once the list is empty; ids queued after that need
			// downloadHeadline to start a new thread.
			while (mRun && mPendingDownloadList.size() > 0) {
				int hid = mPendingDownloadList.remove(0);
				Headline headline = mHeadlineMap.get(hid);
				// The headline was deleted or replaced after it was queued; skip it.
				if (headline == null) {
					continue;
				}
				
				String filename = String.valueOf(hid);
				filename += ".html";
				String url = headline.getHeadlineURL();
				
				if(!NewsReaderUtil.isRefreshable(mContext)){
					Log.d(TAG, "Error Network");
					if (mNewsListener != null && mRun) {
						mNewsListener.onDownloadHeadline(headline, Const.ERROR_NETWORK);
					}
					continue;
				}
				
				String absFileName = Const.ROOT+filename;
				
				// URLUtil.isNetworkUrl accepts only http and https, so anything else fails without
				// connecting.
				if (!URLUtil.isNetworkUrl(url)) {
					Log.d(TAG, "Wrong Url format");
					if (mNewsListener != null && mRun) {
						mNewsListener.onDownloadHeadline(headline, Const.PREDOWNLOAD_FAIL);
					}
					continue;
				}

				try {
					conn = (HttpURLConnection)new URL(url).openConnection();
					// Each !mRun check ends the thread right after a slow step once exit() has
					// been called.
					if (!mRun) {
						return;
					}
					
					
					conn.connect();
					if (!mRun) {
						return;
					}
						
					is  = conn.getInputStream();
					File myFile = new File(absFileName);
					if (!myFile.exists()) {
						// Creates missing parent directories. FileOutputStream overwrites an
						// existing file.
						myFile.getParentFile().mkdirs();
						myFile = new File(absFileName);
					}				
					Log.d(TAG, absFileName);
					FileOutputStream fos = new FileOutputStream(myFile);
					
					int numread;
					// Copies in 128-byte chunks. read() returns -1 at end of stream, which ends
					// the loop.
					byte[] buf = new byte[128];
					
					while (mRun) {
						numread = is.read(buf);
						if (numread <= 0) {
							break;
						}
						fos.write(buf, 0 , numread);
					}
					
					if (!mRun) {
						return;
					}
					
						is.close();
						fos.close();				
						
						
						// containsValue checks the same instance is still cached. A refresh or
						// delete during the download leaves the file written but no flags changed.
						if (mHeadlineMap.containsValue(headline)) {
							headline.setDownloading(false);
							headline.setPredownload(1);
							mDownloadHeadlineList.add(Integer.valueOf(hid));
							RSSUtil.setHeadlinePredownload(hid, 1);
						}
				} catch (Exception e) {
					e.printStackTrace();
					if (mNewsListener != null && mRun) {
						if (mHeadlineMap.containsValue(headline)) {
							mNewsListener.onDownloadHeadline(headline, Const.PREDOWNLOAD_FAIL);
						}
					}
					// Any failure ends the whole thread, not only this headline.
					return;
				}
				
				// Success is reported only after the flags above are set.
				if (mNewsListener != null && mRun) {
					if (mHeadlineMap.containsValue(headline)) {
						mNewsListener.onDownloadHeadline(headline, Const.PREDOWNLOAD_OK);
					}
				}
			}
		}
	}

	public boolean hasChannelRefreshing() {
		Log.d(TAG, "hasChannelRefreshing: " + mRefreshChannelIdList.size());
		// Reflects refreshes this class started or rebuilt from the engine, not an engine query.
		return mRefreshChannelIdList.size() > 0;
	}
	
	public int getRefreshingChannelId() {
		// Asked of the engine directly, unlike hasChannelRefreshing.
		return RSSUtil.getRefreshingChannelId();
	}
	
	/**
	 * After the storage check, every cached channel is flagged at once so the UI shows progress
	 * before the task runs. The alarm is rescheduled from now, so the next automatic refresh comes
	 * one interval after this manual one, even with no channels.
	 */
	public void refreshAllChannel() {
		if (LOG) {
			Log.d(TAG, "refreshAllChannel");
		}
	
		if (!NewsReaderUtil.isEnoughInternalStorage(0)) {
			Toast.makeText(mContext, R.string.storage_full, Toast.LENGTH_SHORT).show();
		} else {
			if (mChannelMap.size() > 0) {
				synchronized(mNewsLock) {
					Iterator<Channel> it = mChannelMap.values().iterator();
					Channel channel;
					while (it.hasNext()) {
						channel = it.next();
						channel.setChannelRefreshing(1);
					}
				}
				if (mNewsThread != null) {
					mNewsThread.addTask(mRefreshAllChannelTask, null);
				} else {
					mPendingTaskList.add(new PendingTask(mRefreshAllChannelTask, null));
				}
			} 
			
			checkUpdate(SystemClock.elapsedRealtime());
		}
	}

	/**
	 * Unknown ids are ignored. The flag is set in the cache and in the engine before the task is
	 * queued.
	 */
	public void refreshChannel(int channelId) {
		if (LOG) {
			Log.d(TAG, "refreshChannel cid="+channelId);
		}
		
		if (!NewsReaderUtil.isEnoughInternalStorage(0)) {
			Toast.makeText(mContext, R.string.storage_full, Toast.LENGTH_SHORT).show();
		} else {
			if (mChannelMap.size() > 0) {
				Channel channel = mChannelMap.get(channelId);
				if (channel != null) {
					Bundle param = new Bundle();
					param.putInt("cid", channelId);
					channel.setChannelRefreshing(1);
					RSSUtil.setChannelRefreshing(channel.getChannelId(), 1);
					if (mNewsThread != null) {
						mNewsThread.addTask(mRefreshChannelTask, param);
					} else {
						mPendingTaskList.add(new PendingTask(mRefreshChannelTask, param));
					}
				}
			}
		}
	}

	public void stopRefreshAllChannel() {
		// An empty bundle makes mStopRefreshTask read cid -1, meaning all channels.
		Bundle param = new Bundle();
		if (mNewsThread != null) {
			mNewsThread.addTask(mStopRefreshTask, param);
		} else {
			mPendingTaskList.add(new PendingTask(mStopRefreshTask, param));
		}
	}		

	public void stopRefreshChannel(int channelId) {
		Bundle param = new Bundle();
		param.putInt("cid", channelId);
		if (mNewsThread != null) {
			mNewsThread.addTask(mStopRefreshTask, param);
		} else {
			mPendingTaskList.add(new PendingTask(mStopRefreshTask, param));
		}
	}

	
	/**
	 * Returns the live shared list, not a copy, and null when nothing is refreshing.
	 */
	public ArrayList<Integer> getRefreshChannelList() {
		if (mRefreshChannelIdList.size() > 0) {
			return mRefreshChannelIdList;
		}
		return null;
	}
	
	/**
	 * A URL without a name sends mAddChannelTask down the asynchronous path completed by
	 * onChannelReceive.
	 */
	public void addChannel(String channelURL) {
		Log.d(TAG, "addChannel url="+channelURL);
		Bundle param = new Bundle();
		param.putString("url", channelURL);
		addingCounter++;
		if (mNewsThread != null) {
			mNewsThread.addTask(mAddChannelTask, param);
		} else {
			mPendingTaskList.add(new PendingTask(mAddChannelTask, param));
		}
	}

	/**
	 * For the widget, the engine is called directly on the caller's thread, with no cache update,
	 * counter change or listener call.
	 */
	public void addChannelInternal(String channelURL, String channelName, String channelDesc, boolean isWidget) {
		Log.d(TAG, "addChannelInternal url="+channelURL+" name="+channelName);
		if (isWidget) {
			RSSUtil.AddChannelInternal(channelURL, channelName, "");
		} else {
			Bundle param = new Bundle();			
			param.putString("url", channelURL);
			param.putString("name", channelName);
			param.putString("desc", channelDesc);
			
			addingCounter++;
			if (mNewsThread != null) {
				mNewsThread.addTask(mAddChannelTask, param);
			} else {
				mPendingTaskList.add(new PendingTask(mAddChannelTask, param));
			}
		}
	}

	/**
	 * Same split as addChannelInternal: the widget path calls the engine directly, other callers
	 * go through mAddChannelTask.
	 */
	public void addChannelFromPreinstall(int preinstallId, boolean isWidget) {
		Log.d(TAG, "addChannelFromPreinstall preinstallId=" + preinstallId);
		if (isWidget) {
			RSSUtil.addChannelFromPreinstall(preinstallId);
		} else {
			Bundle param = new Bundle();
			param.putInt("preinstallId", preinstallId);
			addingCounter++;
			if (mNewsThread != null) {
				mNewsThread.addTask(mAddChannelTask, param);
			} else {
				mPendingTaskList.add(new PendingTask(mAddChannelTask, param));
			}
		}
	}
	
	/**
	 * Queues a stop of the channel's refresh, purges its headlines and entry from the caches at
	 * once, then queues the storage delete. The stop task therefore finds the channel already gone
	 * from mChannelMap.
	 */
	public void deleteChannel(int channelId) {
		Log.d(TAG, "deleteChannel cid="+channelId);
		
		if (!NewsReaderUtil.isEnoughInternalStorage(0)) {
			Toast.makeText(mContext, R.string.storage_full, Toast.LENGTH_SHORT).show();
		} else {
			if (isChannelExist(channelId)) {
				stopRefreshChannel(channelId);
				
				if (mHeadlineIdMap.get(channelId) != null) {
					Iterator<Integer> it = mHeadlineIdMap.get(channelId).iterator();			
					Integer hid;
					while (it.hasNext()) {
						hid = it.next();
						mHeadlineMap.remove(hid);	
						// hid is an Integer, so this removes by value.
						mHeadlineList.remove(hid);
						mDownloadHeadlineList.remove(hid);
						mLockHeadlineList.remove(hid);
						Iterator<ArrayList<Integer>> iterator = mKeywordMap.values().iterator();
						while (iterator.hasNext()) {
							iterator.next().remove(hid);
						}
					}				
				}
				mHeadlineIdMap.remove(channelId);
				mChannelMap.remove(channelId);
				
				Bundle param = new Bundle();
				param.putInt("cid", channelId);
				if (mNewsThread != null) {
					mNewsThread.addTask(mDeleteChannelTask, param);
				} else {
					mPendingTaskList.add(new PendingTask(mDeleteChannelTask, param));
				}
			}
		}
	}

	/**
	 * When storage is short the listener still gets onOPMLResult(-1, 0), so a waiting UI is
	 * released. Otherwise the result comes back through mRSSCallback.
	 */
	public void startOPMLImport(String opmlFileName) {
		if (!NewsReaderUtil.isEnoughInternalStorage(0)) {
			Toast.makeText(mContext, R.string.storage_full, Toast.LENGTH_SHORT).show();
			if (mNewsListener != null) {
				mNewsListener.onOPMLResult(-1, 0);
			}
		} else {
			RSSUtil.StartImport(mRSSCallback, opmlFileName);
		}
	}
	
	public void startExportOPML(final String OPMLPath, final int cids[]) {
		RSSUtil.StartExportOPML(mRSSCallback, OPMLPath, cids);
	}
	
	public void searchFeed(final String searchURL, final int serverID) {
		RSSUtil.SearchFeed(mRSSCallback, searchURL, serverID);
	}
	
	// Headline
	public int getAllHeadlineNumber() {
		// Counts cached headlines only; getDbAllHeadlineNumber asks storage.
		return mHeadlineMap.size();
	}
	
	/**
	 * Sums storage counts over the cached channels, one query per channel, and each
	 * getChannelByPosition call copies the map.
	 */
	public int getDbAllHeadlineNumber(){
		int result = 0;
		for(int index = 0; index < getChannelNumber(); index++){
			Channel c = getChannelByPosition(index);
			result += RSSUtil.getHeadlineCount(c.getChannelId());
		}

		return result;
	}
	
	public int getDbChannelHeadlineNumber(int cid){
		return RSSUtil.getHeadlineCount(cid);
	}

	public int getAllUnreadHeadlineCount(){
		return RSSUtil.getAllUnreadHeadlineCount();
	}
	
	public int getUnreadHeadlineCount(int cid){
		return RSSUtil.getUnreadHeadlineCount(cid);
	}
	
	/**
	 * Reads the counts mLoadAllHeadlineTask stored. Key -1 gives the total, and 0 is returned
	 * before the first load or for an id not counted.
	 */
	public int getChannelHeadlineNumberFromQuicklyCache(int cid) {
		int count;
		if(mHeadlineNumberQuicklyCache == null){
			count = 0;
		}
		else {
			Integer countInteger = mHeadlineNumberQuicklyCache.get(new Integer(cid));
			if (countInteger == null) {
				count = 0;
			} else {
				count = countInteger.intValue();
			}
		}
		return count;
	}
	
	/**
	 * Uses the in-memory id set, so it counts only loaded headlines; 0 for an unknown channel.
	 */
	public int getChannelHeadlineNumber(int channelId) {
		int count = 0;
		HashSet<Integer> headlineIdSet = mHeadlineIdMap.get(channelId);
		if (headlineIdSet != null) {
			count = headlineIdSet.size();
		} else {
			Log.d(TAG, "getChannelHeadlineNumber no channel cid="+channelId);
		}
		return count;
	}
	
	public int getHeadlineNumber() {
		return mHeadlineList.size();
	}
	
	/**
	 * Returns null for a position outside the current list or an id no longer in the map.
	 */
	public Headline getHeadlineByPosition(int position) {
		Headline headline = null;
		Log.d(TAG, "getHeadlineByPosition position="+position);
		if (position >= 0 && position < mHeadlineList.size()) {
			Integer hid = mHeadlineList.get(position);
			if (hid != null) {
				headline = mHeadlineMap.get(hid);	
			}
		}
		return headline;
	}	
	
	public Headline getHeadlineById(int headlineId) {
		return mHeadlineMap.get(headlineId);
	}	
	
	/**
	 * Order selectors for setHeadlineOrder. Any value other than INCREASE, DEFAULT included, sorts
	 * newest first.
	 */
	public static int ORDER_TYPE_DEFAULT = 0;
	public static int ORDER_TYPE_INCREASE = 1;
	public static int ORDER_TYPE_DECREASE = 2;
	
	/**
	 * Sorts the current list by update time, breaking ties by title, and rewrites mHeadlineList.
	 * If the list changes during the snapshot, the resulting exception leaves the order untouched.
	 * Example: (100,"B"), (100,"A"), (50,"C") sorts to C, A, B with INCREASE and to B, A, C
	 * otherwise.
	 */
	public void setHeadlineOrder(int orderType) {
		if (LOG) {
			Log.d(TAG, "setHeadlineOrder orderType="+orderType);
		}
		
		HeadlineTimeIdPair array[] = new HeadlineTimeIdPair[mHeadlineList.size()];
		Headline headline;
		int hid;
		int counter = 0;

		try {
			for (Integer id : mHeadlineList) {
				if(mHeadlineMap.get(id) != null) {
					hid = id;
					headline = mHeadlineMap.get(hid);
					array[counter++] = new HeadlineTimeIdPair(hid, headline.getUpdateTime(), headline.getTitle());
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "mHeadlineList is updating,skip sorting");
			return;
		}
		// ids missing from mHeadlineMap left their slots empty
		array = Arrays.copyOf(array, counter);

		Comparator<HeadlineTimeIdPair> comparator = null;
		
		if (orderType == ORDER_TYPE_INCREASE) {
			comparator = new Comparator<HeadlineTimeIdPair>() {
				public int compare(HeadlineTimeIdPair object1, HeadlineTimeIdPair object2) {
					return object1.compare(object2);
				}
				
				public boolean equals(Object object) {
					return object instanceof Comparator;
				}
			};		
		} else {
			comparator = new Comparator<HeadlineTimeIdPair>() {
				public int compare(HeadlineTimeIdPair object1, HeadlineTimeIdPair object2) {
					return object2.compare(object1);
				}
				
				public boolean equals(Object object) {
					return object instanceof Comparator;
				}
			};		
		}
		Arrays.sort(array, comparator); 
		
		mHeadlineList.clear();
		for (HeadlineTimeIdPair pair : array) {
			mHeadlineList.add(pair.headlineId);
		}
	}

	/**
	 * Once everything is loaded, the list is rebuilt from the cache on the caller's thread, in
	 * HashMap iteration order rather than sorted. Otherwise one full-load task is queued, and a
	 * request is skipped while that task is already running.
	 */
	public void getAllHeadlineList() {
		if (LOG) {
			Log.d(TAG, "getAllHeadlineList()");
		}
		if (isAllHeadlineLoaded) {
			mHeadlineListMode.mode = LIST_MODE_ALL;
			mHeadlineList.clear();
			ArrayList<Headline> headlineList = new ArrayList<Headline>();
			headlineList.addAll(mHeadlineMap.values());
			for (Headline h : headlineList) {
				mHeadlineList.add(h.getId());
			}
			if (mNewsListener != null) {
				mNewsListener.onLoadHeadline(-1, null, null, headlineList);
			}
		} else {
			if (mNewsThread != null) {
				if (isLoadAllHeadlineTaskRunning) {
					Log.d(TAG, "skip getAllHeadlineList()");
				} else {
					mNewsThread.addTask(mLoadAllHeadlineTask, null);
				}
			} else {
				mPendingTaskList.add(new PendingTask(mLoadAllHeadlineTask, null));
			}
		}
	}
	
	/**
	 * Shows locked headlines in the order they were locked or loaded, and sets the mode so refresh
	 * results add newly locked ids.
	 */
	public void getAllLockedHeadlineList() {
		if (LOG) {
			Log.d(TAG, "getAllHeadlineList()");
		}
		mHeadlineListMode.mode = LIST_MODE_ALL_LOCK;
		mHeadlineList.clear();
		ArrayList<Headline> headlineList = new ArrayList<Headline>();
		headlineList.addAll(getLockedHeadlineList());
		for (Headline h : headlineList) {
			mHeadlineList.add(h.getId());
		}
		if (mNewsListener != null) {
			mNewsListener.onLoadHeadline(-1, null, null, headlineList);
		}		
	}

	/**
	 * Filters the locked list to one channel and records the cid so mTaskResultTask keeps the list
	 * current.
	 */
	public void getLockedHeadlineList(int cid) {
		if (LOG) {
			Log.d(TAG, "getAllHeadlineList()");
		}
		mHeadlineListMode.mode = LIST_MODE_CHANNEL_LOCK;
		mHeadlineListMode.cid = cid;
		mHeadlineList.clear();
		ArrayList<Headline> headlineList = new ArrayList<Headline>();
		ArrayList<Headline> channelHeadlineList = new ArrayList<Headline>();
		headlineList.addAll(getLockedHeadlineList());
		for (Headline h : headlineList) {
			if (h.getChannelId() == cid) {
				mHeadlineList.add(h.getId());
				channelHeadlineList.add(h);
			}
		}
		if (mNewsListener != null) {
			mNewsListener.onLoadHeadline(cid, null, null, channelHeadlineList);
		}		
	}
	
	public int getHeadlineListMode() {
		return mHeadlineListMode.mode;
	}
	
	/**
	 * An id missing from mHeadlineMap yields a null entry.
	 */
	public ArrayList<Headline> getLockedHeadlineList() {
		ArrayList<Headline> headlineList = new ArrayList<Headline>();

		
		Iterator<Integer> it = mLockHeadlineList.iterator();
		int hid;
		while (it.hasNext()) {
			hid = it.next();
			headlineList.add(mHeadlineMap.get(hid));			
		}
		return headlineList;
	}

	public ArrayList<Headline> getDownloadHeadlineList() {
		ArrayList<Headline> headlineList = new ArrayList<Headline>();

		Iterator<Integer> it = mDownloadHeadlineList.iterator();
		int hid;
		while (it.hasNext()) {
			hid = it.next();
			headlineList.add(mHeadlineMap.get(hid));			
		}
		return headlineList;
	}
	
	/**
	 * With no filter it answers at once with the current mHeadlineList, whatever mode filled it.
	 * Otherwise the previous pending load is cancelled and a new one queued. Errors from
	 * removeTask, such as a null id before the first load, are ignored.
	 */
	public void getHeadlineList(int channelId, String keyword, String tag) {
		if (LOG) {
			Log.d(TAG, "getHeadlineList cid="+channelId + " keyword=" + keyword + " tag=" + tag);
		}
		
		if (channelId == -1 && keyword == null && tag == null) {
			// for all headline
			ArrayList<Headline> headlineList = new ArrayList<Headline>();
			Iterator<Integer> it = mHeadlineList.iterator();
			while (it.hasNext()) {
				headlineList.add(mHeadlineMap.get(it.next()));
			}
			if (mNewsListener != null) {
				mNewsListener.onLoadHeadline(channelId, keyword, tag, headlineList);
			}
		} else {
			Bundle param = new Bundle();
			param.putInt("cid", channelId);
			param.putString("keyword", keyword);
			param.putString("tag", tag);
			if (mNewsThread != null) {
				try {
					Log.v(TAG, "remove task:" + lastLoadHeadlineTaskId);
					mNewsThread.removeTask(lastLoadHeadlineTaskId);
				} catch (Exception e) {
				}
				lastLoadHeadlineTaskId = mNewsThread.addTask(mLoadHeadlineTask, param);
			} else {
				mPendingTaskList.add(new PendingTask(mLoadHeadlineTask, param));
			}
		}
	}

	public void clearLastTask() {
		try {
			Log.v(TAG, "remove task:" + lastLoadHeadlineTaskId);
			if (mNewsThread != null) {
				mNewsThread.removeTask(lastLoadHeadlineTaskId);
				Log.v(TAG, "remove task done:" + lastLoadHeadlineTaskId);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Updates the cached Headline and lock list at once and queues the storage write. hid must be
	 * cached, since the Headline is used without a null check.
	 */
	public void setHeadlineLock(int hid, boolean lock) {
		if (!NewsReaderUtil.isEnoughInternalStorage(0)) {
			Toast.makeText(mContext, R.string.storage_full, Toast.LENGTH_SHORT).show();
		} else {
			Headline headline = mHeadlineMap.get(hid);
			headline.setLocked(lock);
			// Boxed so that remove() below works by value, not by index.
			Integer hID = new Integer(hid);
			if (lock) {
				if (!mLockHeadlineList.contains(hID)) {
					mLockHeadlineList.add(hID);
				}
			} else {
				if (mLockHeadlineList.contains(hID)) {
					mLockHeadlineList.remove(hID);
				}
			}
			
			Bundle param = new Bundle();
			param.putInt("hid", hid);
			param.putBoolean("lock", lock);
			if (mNewsThread != null) {
				mNewsThread.addTask(mSetHeadlineLockTask, param);	
			} else {
				mPendingTaskList.add(new PendingTask(mSetHeadlineLockTask, param));
			}
		}
	}

	/**
	 * hid must be cached. The cached mark changes at once and the storage write is queued.
	 */
	public void setHeadlineRead(int hid, boolean read) {
		if (!NewsReaderUtil.isEnoughInternalStorage(0)) {
			Toast.makeText(mContext, R.string.storage_full, Toast.LENGTH_SHORT).show();
		} else {
			Bundle param = new Bundle();
			param.putInt("hid", hid);
			param.putBoolean("read", read);
			mHeadlineMap.get(hid).setReadMark(read);
			if (mNewsThread != null) {
				mNewsThread.addTask(mSetHeadlineReadTask, param);	
			} else {
				mPendingTaskList.add(new PendingTask(mSetHeadlineReadTask, param));
			}
		}
	}
	
	public void setHeadlineTag(int hid) {
	}
	
	/**
	 * True while a download thread exists and has not terminated.
	 */
	public boolean hasDownloadingHeadline() {
		boolean result = true;
		if (mDownloadThread == null || 
				mDownloadThread != null && mDownloadThread.getState().equals(Thread.State.TERMINATED)){
			result = false;
		}
		return result;
	}
		
	/**
	 * Flags the headline, queues its id, and starts a new thread when none exists or the last one
	 * ended. A running thread picks the id up from the shared list.
	 */
	public void downloadHeadline(int headlineId) {
		Headline headline = mHeadlineMap.get(headlineId);
		headline.setDownloading(true);
		mPendingDownloadList.add(headlineId);
		if (mDownloadThread == null) {
			mDownloadThread = new PreDownloadHtmlThread();
			mDownloadThread.start();
		} else if (mDownloadThread.getState().equals(Thread.State.TERMINATED)){
			mDownloadThread = new PreDownloadHtmlThread();
			mDownloadThread.start();
		}
	}
	
	/**
	 * Purges the id from the map, its channel's id set, the view list, and the download, lock and
	 * keyword lists, then queues the storage delete. Unknown ids return quietly.
	 */
	public void deleteHeadline(int headlineId) {
		if (!NewsReaderUtil.isEnoughInternalStorage(0)) {
			Toast.makeText(mContext, R.string.storage_full, Toast.LENGTH_SHORT).show();
		} else {
			Headline headline = mHeadlineMap.get(headlineId);
			if (headline == null) {
				return;
			}
			
			Integer hID = new Integer(headlineId);
			mHeadlineMap.remove(headlineId);
			HashSet<Integer> headlineIdSet = mHeadlineIdMap.get(headline.getChannelId());
			headlineIdSet.remove(headlineId);
			mHeadlineList.remove(hID);
			
			if (headline.isPredownload() == 1) {
				mDownloadHeadlineList.remove(hID);
			}

			if (headline.isLocked()) {
				mLockHeadlineList.remove(hID);
			}
			
			Iterator<ArrayList<Integer>> iterator = mKeywordMap.values().iterator();
			while (iterator.hasNext()) {
				iterator.next().remove(hID);
			}

			Bundle param = new Bundle();
			param.putInt("hid", headlineId);
			if (mNewsThread != null) {
				mNewsThread.addTask(mDeleteHeadlineTask, param);	
			} else {
				mPendingTaskList.add(new PendingTask(mDeleteHeadlineTask, param));
			}
		}
	}

	String[] getTagByHeadlineId(int headline_id) {
		return RSSUtil.GetTagByHeadlineID(headline_id);
	}

	public boolean deleteTagMap(String name, int headline_id) {
		return RSSUtil.DeleteTagMap(name, headline_id);
	}

	/**
	 * Returns keywords sorted with isFrontOf using an insertion sort over the map's keys. Example:
	 * keys "b","a","ab" become [b], then [a,b], then [a,ab,b], because "ab" moves past "b" but
	 * stops after "a".
	 */
	public ArrayList<String> getAllKeyword() {
		ArrayList<String> keywordList = new ArrayList<String>();
				
		String sortedKeywords[] = new String[mKeywordMap.size()];
		String keyword;
		int counter = 0;
		int a;
		Iterator<String> it = mKeywordMap.keySet().iterator();
		while (it.hasNext()) {
			keyword = it.next();			
			if (counter == 0) {
				sortedKeywords[0] = keyword;
			} else {
				// insertion sort
				for (a = counter - 1; a > -1; a--) {
					if (!isFrontOf(keyword, sortedKeywords[a])) {
						sortedKeywords[a + 1] = keyword;
						break;
					} else {
						sortedKeywords[a + 1] = sortedKeywords[a];
						sortedKeywords[a] = keyword;
					}
				}
			}
			counter++;
		}
		for (String item : sortedKeywords) {
			keywordList.add(item);
		}
		return keywordList;
	}
	
	/**
	 * Compares UTF-16 units one by one, so the order is case-sensitive with uppercase before
	 * lowercase. When one string is a prefix of the other, the shorter comes first. Equal strings
	 * return false.
	 */
	private boolean isFrontOf(String a, String b) {
		int i;
		int al = a.length();
		int bl = b.length();
		int minLength;
		if (al > bl) {
			minLength = bl;
		} else {
			minLength = al;
		}
		for (i = 0; i < minLength; i++) {
			if (a.charAt(i) < b.charAt(i)) {
				return true;
			} else if (a.charAt(i) != b.charAt(i)) {
				return false;
			}
		}
		return al < bl;
	}
	
	/**
	 * Builds the full locked list just to count it.
	 */
	public int getAllLockedHeadlineCounter() {
		ArrayList<Headline> list = getLockedHeadlineList();
		return list.size();
	}

	/**
	 * Counts the channel's entries in the locked list; a null entry there would throw.
	 */
	public int getLockedHeadlineCounterByChannelId(int cid) {
		ArrayList<Headline> list = getLockedHeadlineList();
		Iterator<Headline> it = list.iterator();
		int counter = 0;
		while (it.hasNext()) {
			if (it.next().getChannelId() == cid) {
				counter++;
			}
		}
		return counter;
	}
	
	/**
	 * Returns 0 for a keyword that has no index.
	 */
	public int getKeywordHeadlineCount(String keyword) {
		ArrayList<Integer> list = mKeywordMap.get(keyword);
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}
	
	/**
	 * Inserts the keyword row and indexes it against the cached headlines, whether or not the
	 * insert worked. The result is true only when the insert returned a Uri.
	 */
	public boolean addKeyword(String keyword) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("_name", keyword);
		values.put("_number", 0);
		try {
			if (mContext.getContentResolver().insert(SettingProvider.NEWSKEYWORD_URI,
					values) != null) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "addKeyword()", e);
		}
		
		ArrayList<Integer> headlineList = getHeadlineByKeyword(keyword);
		mKeywordMap.put(keyword, headlineList);
		
		return result;
	}
	
	/**
	 * Removes the cached index even when no row was deleted.
	 */
	public boolean deleteKeyword(String keyword) {
		boolean result = false;
		String where = "_name=?";
		try {
			if (mContext.getContentResolver().delete(SettingProvider.NEWSKEYWORD_URI,
					where, new String[] { keyword }) > 0) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "deleteKeyword()", e);
		}
		
		mKeywordMap.remove(keyword);
		
		return result;
	}
	
	/**
	 * Matches every keyword as a case-insensitive substring of the title, or failing that the
	 * description, and adds the id to each match. Example: keyword "mars" matches the title
	 * "Mission to MARS". Called from refresh handling, where the map was not rebuilt.
	 */
	private static ArrayList<String> addKeywordHeadline(Headline headline) {
		ArrayList<String> matchedKeywords = new ArrayList<String>();
		int pos;
		String keyword;
		String upperKeyword;
		Iterator<String> it = mKeywordMap.keySet().iterator();
		while (it.hasNext()) {
			keyword = it.next();
			upperKeyword = keyword.toUpperCase();
			pos = headline.getTitle().toUpperCase().indexOf(upperKeyword);
			if (pos == -1) {
				pos = headline.getDescription().toUpperCase().indexOf(upperKeyword);
			}
			if (pos != -1) {
				mKeywordMap.get(keyword).add(headline.getId());
				matchedKeywords.add(keyword);
			}
		}
		return matchedKeywords;
	}
	
	/**
	 * Rebuilds the whole keyword index from the keyword table, scanning all cached headlines once
	 * per keyword. It runs after a full load so every headline is covered.
	 */
	private static void updateAllKeyword() {
		mKeywordMap.clear();
		String[] cols = new String[] { "_name", "_number" };
		Cursor cur = mContext.getContentResolver().query(SettingProvider.NEWSKEYWORD_URI,
				cols, null, null, null);
		if (cur != null) {
			try {
				int count = cur.getCount();
				if (count > 0) {
					cur.moveToFirst();
					for (int i = 0; i < count; i++) {
						String keyword = cur.getString(0);
						ArrayList<Integer> headlineList = getHeadlineByKeyword(keyword);
						mKeywordMap.put(keyword, headlineList);
						cur.moveToNext();
					}					
				}
			} catch(Exception e) {
				Log.e(TAG, "updateAllKeyword()", e);
			} finally {
				cur.close();
			}
		}		
	}

	/**
	 * Returns an empty list when nothing is cached; otherwise the ids in HashMap iteration order.
	 */
	private static ArrayList<Integer> getHeadlineByKeyword(String keyword) {
		int pos;
		ArrayList<Integer> headlineList = new ArrayList<Integer>();
		
		keyword = keyword.toUpperCase();
		Iterator<Headline> it;
		Headline h;
		
		if (!(mHeadlineMap.size() > 0))
			return headlineList;
			else it = mHeadlineMap.values().iterator();

		while (it.hasNext()) {
			h = it.next();
			pos = h.getTitle().toUpperCase().indexOf(keyword);
			if (pos == -1) {
				pos = h.getDescription().toUpperCase().indexOf(keyword);
			}
			if (pos != -1) {
				headlineList.add(h.getId());
			}
		}
		return headlineList;
	}

	/**
	 * Queued like other tasks, so first-launch detection happens on the worker thread after init.
	 */
	public void checkSettings() {
		if (mNewsThread != null) {
			mNewsThread.addTask(mCheckSettingTask, null);
		} else {
			mPendingTaskList.add(new PendingTask(mCheckSettingTask, null));
		}
	}

	public boolean isAddingChannel() {
		return addingCounter > 0;
	}

	
	public boolean isChannelExist(int channelId) {
		return mChannelMap.get(channelId) != null;
	}
	
	public static boolean isHeadlineExist(int headlineId) {
		return mHeadlineMap.get(headlineId) != null;
	}
	
	/**
	 * Smallest last-modify time over the cached channels, or 0 when there are none.
	 */
	public static long getOldestUpdateTime(){
		long oldestTime = 0;
		
		int count = 0;
		for (Channel channel : mChannelMap.values()) {
			if (count == 0)
				oldestTime = channel.getLastModifyTime();
			else
				if (channel.getLastModifyTime() < oldestTime) {
					oldestTime = channel.getLastModifyTime();
				}
			count++;
		}	
		return oldestTime;
		
	}
	
	
	/**
	 * Largest last-modify time over the cached channels, or 0 when there are none.
	 */
	public long getLatestUpdateTime() {
		long latestTime = 0;
		
		int count = 0;
		for (Channel channel : mChannelMap.values()) {
			if (count == 0)
				latestTime = channel.getLastModifyTime();
			else
				if (channel.getLastModifyTime() > latestTime) {
					latestTime = channel.getLastModifyTime();
				}
			count++;
		}	
		return latestTime;
		
	}
	
	/**
	 * Reloads channels on the caller's thread without queuing. The map is rebuilt in RSSUtil
	 * order, existing id sets are kept, and none is removed.
	 */
	public static void getAllChannel_afterRefresh(){
			ArrayList<Channel> channelList = RSSUtil.getChannels();

			if (channelList != null) {
				synchronized(mNewsLock) {
					mChannelMap.clear();						
					Iterator<Channel> it = channelList.iterator();
					Channel info;
					while (it.hasNext()) {
						info = it.next();
						mChannelMap.put(info.getChannelId(), info);						
						if (!mHeadlineIdMap.containsKey(info.getChannelId())) {
							mHeadlineIdMap.put(info.getChannelId(), new HashSet<Integer>());
						}
					}
				}
			}		
	}
	
	/**
	 * Empties the view list only; cached headlines stay.
	 */
	public static void clearHeadlineList() {
		mHeadlineList.clear();
	}
	
	public static int getReferenceCount() {
		return mReferenceCount;
	}
	
	/**
	 * Sort key for setHeadlineOrder. compare orders by update time, then by title.
	 */
	class HeadlineTimeIdPair {
		public int headlineId;
		public long headlineTime;
		public String headlinetitle;
		
		public HeadlineTimeIdPair(int id, long time, String title) {
			headlineId = id;
			headlineTime = time;
			headlinetitle = title;
		}
		
		public int compare(HeadlineTimeIdPair pair) {
			int result;
			if (headlineTime < pair.headlineTime) {
				result = -1;
			} else if (headlineTime == pair.headlineTime) {
				result = headlinetitle.compareTo(pair.headlinetitle);
			} else {
				result = 1;
			}
			return result;
		}
	}

	/**
	 * Methods may be called from the NewsThread, from mRSSCallback, from PreDownloadHtmlThread, or
	 * from the thread calling NewsManager, depending on the path.
	 */
	static public interface NewsListener {					
		public void onGetAllChannel(ArrayList<Channel> channelList);
		public void onChannelRefresh(int channelId, int resultId);
		public void onLoadHeadline(int cid, String keyword, String tag, ArrayList<Headline> headlineList);		
		public void onOPMLResult(int resultId, int err);
		public void onAddChannel(int channelId, int err);
		public void onSearchResult(boolean completed, String siteName, String siteUrl, String description, int err);
		public void onDownloadHeadline(Headline headline, int resultId);
		public void onRefreshIntervalUpdate(long triggerTime);
	}
	
	static public interface HeadlineNumberListener{	
		public void onAllHeadlineNumberReady();
	}
		public interface DeleteChannelListener {
		public void onDeleteSingleChannelFinish(int channelId, boolean result);
	}
	
	/**
	 * Records what mHeadlineList shows, so mTaskResultTask knows which refreshed ids to add back.
	 */
	class HeadlineListMode {
		int mode;
		int cid;
		String keyword;
		String tag;
		
		HeadlineListMode() {
			mode = LIST_MODE_UNKNOWN;
			cid = -1;
			keyword = null;
			tag = null;
		}
	}

	/**
	 * Values for HeadlineListMode.mode; UNKNOWN is the state before any list is loaded.
	 */
	public static int LIST_MODE_UNKNOWN = -1;
	public static int LIST_MODE_ALL = 0;
	public static int LIST_MODE_CHANNEL = 1;
	public static int LIST_MODE_TAG = 2;
	public static int LIST_MODE_KEYWORD = 3;	
	public static int LIST_MODE_ALL_LOCK = 4;	
	public static int LIST_MODE_CHANNEL_LOCK = 5;	
	
	/**
	 * Receives the registered broadcasts on the main thread and turns most of them into queued
	 * tasks. The "last_update_time" alarm action is accepted but does nothing here.
	 */
	class NewsReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("REFRESH_INTERVAL_UPDATE")) {
				checkUpdate(0);
			} else if (action.equals("last_update_time")) {
			} else if (action.equals("com.htc.news.INTENT_TASK_RESULT")) {
				// Missing extras become an empty bundle, which the task reads as -1 for every id.
				Bundle param = intent.getExtras() != null ? intent.getExtras() : new Bundle();
				if (mNewsThread != null) {
					mNewsThread.addTask(mTaskResultTask, param);
				} else {
					mPendingTaskList.add(new PendingTask(mTaskResultTask, param));
				}
			} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
				// On device shutdown, every active refresh is stopped through the normal task
				// path.
				stopRefreshAllChannel();
			} else if (action.equals("com.htc.news.INTENT_REFRESH_START")) {
				Bundle param = intent.getExtras() != null ? intent.getExtras() : new Bundle();
				if (mNewsThread != null) {
					mNewsThread.addTask(mNotifyRefreshTask, param);
				} else {
					mPendingTaskList.add(new PendingTask(mNotifyRefreshTask, param));
				}
			} else if (action.equals("com.htc.news.INTENT_ICON_UPDATE")) {
				// Updates the cached channel's icon directly; unknown ids are ignored.
				int cid = intent.getIntExtra("channelId", -1);
				String path = intent.getStringExtra("iconPath");
				Channel channel = mChannelMap.get(cid);
				if (channel != null) {
					channel.setIcon(path);
				}
			}
		}
	}

	public void setPreinstallPath(String path) {
		RSSUtil.preinstall(path);
	}
	
	/**
	 * Reads one blob from the customization provider and unmarshals it as a Parcel into a Bundle.
	 * The "feeds" entry holds sub-bundles named "plenty_set1" to "plenty_setN", where N is the
	 * number of entries in "feeds", and each one found is inserted as a preinstall channel.
	 * Returns true if at least one was inserted.
	 */
	@SuppressWarnings("unused")
	public boolean loadCustomizePreinstall() {
		boolean isCustomized = false;
		Uri uri = Uri.parse("content://customization_settings/SettingTable/application_Newsstand");
		Cursor cursor = null;
		Bundle data = null;
		ContentResolver cr = mContext.getContentResolver();
		try {
			cursor = cr.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				final int columnIndex = cursor.getColumnIndexOrThrow("value");
				final byte[] blob = cursor.getBlob(columnIndex);
				Log.d(TAG, "NewsReader columnIndex="+columnIndex+" data length="+blob.length);
				Parcel p = Parcel.obtain();
				p.unmarshall(blob, 0, blob.length);
				// unmarshall leaves the position at the end, so it is reset before the Bundle
				// reads from it.
				p.setDataPosition(0);
				data = new Bundle();
				data.readFromParcel(p);
				p.recycle();
			}
		} catch (Exception e) {
			Log.e(TAG, "get customization fail", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (data != null) {
			Bundle rootData;
			rootData = data.getBundle("feeds");
			String category;
			String channel;
			String url;
			String icon_path;
			Bundle feedData;
			Uri uri2 = Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/preinstall");
			if (rootData != null) {
				// Keys are 1-based, so i+1 is used; missing keys are skipped.
				for (int i = 0; i < rootData.size(); i++) {
					feedData = rootData.getBundle("plenty_set" + String.valueOf(i+1));
					if (feedData != null) {
						category = feedData.getString("category");
						channel = feedData.getString("channel");
						url = feedData.getString("url");
						icon_path = feedData.getString("icon_path");
						Log.d(TAG, "customized feed"+i+" category="+category+" channel="+channel+" url="+url);
						RSSUtil.insertPreinstallChannel(channel, url, category, icon_path);
						isCustomized = true;
					}
				}
			}
		}

		return isCustomized;
	}
	
	public ArrayList<Channel> getPreinstallChannels() {
		return RSSUtil.getPreinstallChannels();
	}
}
