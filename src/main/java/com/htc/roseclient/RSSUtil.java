/*
 * Gives client code static access to a remote news service and to the headline content provider.
 * The constructor binds to the service with an implicit intent. ROSEConnection stores the IROSE
 * proxy when the connection arrives and registers the callback with it. Init or Init_For_Sync must
 * run first, because every static method goes through the singleton mInstance. Most requests
 * become GetHeadlines, GetInfo, SetInfo or GetTagsOrKeywords calls picked by the integer codes
 * below, with Bundle results turned into lists by RoseClientUtil. A remote failure is printed and
 * replaced by a fixed return value, which differs from method to method.
 */
package com.htc.roseclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.wrapper.IROSE;
import com.htc.wrapper.IROSECallback;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RSSUtil
{
    private static String TAG = "RSSUtil";
    /**
     * SetInfo code sent by setChannelRefreshing; it shares the SetInfo code space with the 31 to
     * 35 codes further down, so the values must stay distinct.
     */
    private static final int SET_INFO_CODE_CHANNEL_REFRESH = 36;
    
    public interface InitCallback
    {
        public void onInitCompleted(boolean is_pass);
    }
    
    /**
     * The ServiceConnection given to bindService; unbindService must receive this same object,
     * which is why localUnbind and Unbind pass mInstance.mConn.
     */
    private ROSEConnection mConn;
    /**
     * Null until onServiceConnected runs. Only AddChannel, AddChannelInternal, StartExportOPML,
     * StartImport and SearchFeed test it for null before calling the service.
     */
    private IROSE  mService = null;
    /**
     * Handed to the service's Init once the connection arrives, so the service has a callback to
     * report to.
     */
    private IROSECallback mICB;
    /**
     * Used to bind, unbind and reach the content resolver; Init compares it by reference, and
     * Unbind sets it to null.
     */
    private Context mContext;
    /**
     * The two cursor readers fetch columns by index 0 to 10 in exactly this order, so inserting or
     * reordering a name shifts every getInt, getString and getLong index in both methods.
     */
    private static final String[] HEADLINE_PROJECTION = new String[]{
        "img_path",
        "predownload",
        "_id",
        "channel_id",
        "author",
        "headline_name",
        "headline_description",
        "updatetime",
        "lockstate",
        "readstate",
        "headline_url"
    };
    
    /**
     * Get all Channel
     */
    private static final int GET_CHANNEL_CODE_ING = 1;
    /**
     * Get pre-install Channel
     */
    private static final int GET_CHANNEL_CODE_PREINSTALL = 2;
    
    /**
     * Get headlines by channel.
     */
    private static final int GET_HEADLINE_CODE_CHANNEL = 1;
    /**
     * Get headlines by locked.
     */
    private static final int GET_HEADLINE_CODE_LOCKED = 2;
    /**
     * Get headlines by read.
     */
    private static final int GET_HEADLINE_CODE_READ = 3;
    /**
     * Get headlines by unread.
     */
    private static final int GET_HEADLINE_CODE_UNREAD = 4;
    /**
     * Get headlines by predownload.
     */
    private static final int GET_HEADLINE_CODE_PREDOWNLOAD = 5;
    /**
     * Get headlines by tag.
     */
    private static final int GET_HEADLINE_CODE_TAG = 6;
    /**
     * Get headlines by keyword.
     */
    private static final int GET_HEADLINE_CODE_KEYWORD = 7;
    /**
     * Get headlines by keyword and update them.
     */
    private static final int GET_HEADLINE_CODE_KEYWORD_AND_UPDATE = 8;

    /**
     * Get tags
     */
    private static final int GET_TAG_CODE = 11;
    /**
     * Get keywords
     */
    private static final int GET_KEYWORD_CODE = 12;

    /**
     * Get all headline count
     */
    private static final int GET_INFO_CODE_HEADLINE_COUNT = 21;
    /**
     * Get all unread headline count
     */
    private static final int GET_INFO_CODE_HEADLINE_COUNT_UNREAD = 22;
    /**
     * Get the number of all locked headlines
     */
    private static final int GET_INFO_CODE_HEADLINE_COUNT_LOCKED = 23;
    /**
     * Get the number of all predownloaded headlines
     */
    private static final int GET_INFO_CODE_HEADLINE_COUNT_PREDOWNLOAD = 24;
    /**
     * Get the number of all specified tag headlines
     */
    private static final int GET_INFO_CODE_HEADLINE_COUNT_TAG = 25;
    /**
     * Get the number of all specified keyword headlines
     */
    private static final int GET_INFO_CODE_HEADLINE_COUNT_KEYWORD = 26;
    /**
     * Get the boolean for new first(true) or old first(false)
     */
    private static final int GET_INFO_CODE_HEADLINE_ORDER = 27;
    /**
     * Get the refresh state of a channel
     */
    private static final int GET_INFO_CODE_CHANNEL_REFRESH = 28;
   
    /**
     * Set read with the specified headline ID.
     */
    private static final int SET_INFO_CODE_HEADLINE_READ = 31;
    /**
     * Set lock with the specified headline ID.
     */
    private static final int SET_INFO_CODE_HEADLINE_LOCKED = 32;
    /**
     * Set Channel Name.
     */
    private static final int SET_INFO_CODE_CHANNEL_NAME = 33;
    /**
     * Set predownload state with the specified headline ID.
     */
    private static final int SET_INFO_CODE_HEADLINE_PREDOWNLOAD = 34;
    /**
     * Set the boolean for new first(true) or old first(false)
     */
    private static final int SET_INFO_CODE_HEADLINE_ORDER = 35;
  
    /**
     * This is static and shared by all instances, so it tracks only the most recent binding.
     * Unbind and localUnbind both act on mInstance alone.
     */
    private static boolean LOCAL_SERVICE_BOUND = false;
    /**
     * Volatile so that a thread reading it, such as the wait loop in onServiceConnected, sees the
     * assignment made by Init or Init_For_Sync after the constructor returns.
     */
    private static volatile RSSUtil mInstance = null;
    
    private final static Pattern HTMLPattern1 = Pattern.compile("\\s{1,}"); // Continuous white spaces 
    private final static Pattern HTMLPattern2 = Pattern.compile("\\<[^\\<\\>]*\\>"); // Things begin with the open tag marker, end with the close tag marker and contain no tag marker in between.
    private final static Pattern HTMLPattern3 = Pattern.compile("&(#[0-9]{2,5}|[a-zA-Z0-9]{2,});"); // HTML character entities

    /**
     * The constructor binds but does not store itself in mInstance; the caller does that
     * afterwards, and onServiceConnected waits for it. The flag is raised before bindService so it
     * is already true when the connection callback checks it, and it is lowered again if
     * bindService returns false.
     */
    public RSSUtil(Context context, IROSECallback icb)
    {
        mICB = icb;
        mContext = context;
        // The action and category must match the service's intent filter, or bindService finds no
        // target and returns false.
        Intent intent = new Intent();
        intent.setAction("com.htc.wrapper.newsservice");
        intent.addCategory("NewsService");
        mConn = new ROSEConnection();
        LOCAL_SERVICE_BOUND = true;
        if ( false == mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE))
        {
            LOCAL_SERVICE_BOUND = false;
            Log.d(TAG, "bindService fail");
        }
        else
        {
            Log.d(TAG, "bindService succeed");
        }
    }
    
    /**
     * When the context matches, the icb argument is ignored and the existing instance keeps the
     * callback it was created with.
     */
    public static void Init(Context context , IROSECallback icb)
    {
        if (mInstance != null)
        {
            // The context is compared by reference, so an equal but different Context object still
            // creates a new instance. A different context releases the previous local binding
            // first.
            if (context == mInstance.mContext)
            {
                Log.d(TAG, "The same context");
                return;
            }
            else
                Log.d(TAG, "The different context");
        }
        // The old binding must be released before mInstance is replaced, because localUnbind acts
        // on mInstance.mConn; run after the assignment, it would unbind the connection just
        // created.
        localUnbind();
        mInstance = new RSSUtil(context, icb);
    }
    
    /**
     * Decides on the static bound flag rather than on mInstance being set. After localUnbind or
     * Unbind, a call with the same context therefore still rebinds. Because the flag is tested
     * first, mInstance is not dereferenced when the flag is false, so the first call works while
     * mInstance is still null.
     */
    public static void Init_For_Sync(Context context , IROSECallback icb)
    {
        Log.d(TAG, "Init_For_Sync");
        if (LOCAL_SERVICE_BOUND && context == mInstance.mContext)
        {
            Log.d(TAG, "local service bound already, do nothing");
        }
        else
        {
            localUnbind();
            mInstance = new RSSUtil(context, icb);
        }
    }
    
    /**
     * Releases only this client's binding and does not call the service's Unbind. mInstance and
     * its context are kept, so a later Init with the same context returns early without rebinding,
     * while Init_For_Sync rebinds because it tests the flag.
     */
    public static void localUnbind() {
        if (LOCAL_SERVICE_BOUND) {
            mInstance.mContext.unbindService(mInstance.mConn);
            LOCAL_SERVICE_BOUND = false;
        }
    }
    
    /**
     * Asks the remote service to unbind first. Any exception, including one from a null mService,
     * is caught and printed, so the local unbinding below still runs.
     */
    public static void Unbind() {
    	try {
			mInstance.mService.Unbind();
        } catch (RemoteException e) {
        	e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    	if (LOCAL_SERVICE_BOUND) {
            mInstance.mContext.unbindService(mInstance.mConn);
            // After this, any context passed to Init differs from null, so a new instance is
            // created. The two cursor readers hit an exception inside their try blocks and return
            // an empty list.
            mInstance.mContext = null;
            LOCAL_SERVICE_BOUND = false;
        }
    }
    
    /**
     * A non-static inner class, so the mService and mICB used here belong to the RSSUtil instance
     * that created this connection, and each binding fills in its own instance's service field.
     */
    class ROSEConnection implements ServiceConnection {
       
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connection delivered after Unbind or localUnbind has cleared the flag is dropped,
            // so mService is not set again for a released binding.
            if (!LOCAL_SERVICE_BOUND) {
                Log.d(TAG, "In RoseConn, LOCAL_SERVICE_BOUND is false");
                return;
            }
            // asInterface wraps the binder in the generated AIDL proxy, or returns the local
            // object when the service runs in the same process.
            mService = IROSE.Stub.asInterface(service);
            try {
                Log.d(TAG, "In RoseConn, before call mService.Init");
                // Wait until the singleton instance has been assigned
                while (mInstance == null);
                // If Init throws RemoteException, the error is only printed and mService stays
                // set, so later calls still go to this proxy.
                mService.Init(mICB);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onServiceConnected");
        }

        /**
         * Only logs. mService keeps the old proxy and the bound flag stays true, so later calls
         * reach a dead binder; that raises DeadObjectException, a RemoteException, and each method
         * returns its failure value.
         */
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "on Disconnected");
        }
    }
    
    /**
     * Returns -1 both when the service is not yet connected and when the remote call fails, so
     * that value cannot be told apart from a -1 returned by the service itself.
     */
    public static int AddChannel(IROSECallback cb, String path)
    {
        if(mInstance.mService != null)
            try {
                return mInstance.mService.AddChannel(cb, path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return -1;
    }
    
    /**
     * Returns false when the service is not connected or the remote call throws.
     */
    public static boolean AddChannelInternal(String channel_name, String path, String category_name)
    {
        if(mInstance.mService != null)
            try {
                return mInstance.mService.AddChannelInternal(channel_name, path, category_name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return false;
    }
    
    /**
     * The id is passed through unchanged; -1 is returned when the remote call throws
     * RemoteException.
     */
    public static int RefreshChannel(IROSECallback cb, int id)
    {
        try {
            return mInstance.mService.RefreshChannel(cb, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    public static boolean stopRefreshChannel(int channel_id)
    {
        try {
            return mInstance.mService.stopRefreshChannel(channel_id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns null on a remote failure, so callers must handle null as well as an empty array.
     */
    public static int[] getRefreshChannelIdList() {
        try {
            return mInstance.mService.getRefreshChannelIdList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static int getRefreshingChannelId()
    {
        try {
            return mInstance.mService.getRefreshingChannelId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * The channel id array is passed to the service as given.
     */
    public static int StartExportOPML(IROSECallback cb, String file_path, int[] channel_ids)
    {
        if(mInstance.mService != null)
            try {
                return mInstance.mService.startExportOPML(cb, file_path, channel_ids);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return -1;
    }
    
    public static int StartImport(IROSECallback cb, String file_path)
    {
        if(mInstance.mService != null)
            try {
                return mInstance.mService.startImportOPML(cb, file_path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return -1;
    }
    
    /**
     * iFlag is forwarded unchanged; its meaning is defined by the service.
     */
    public static int SearchFeed(IROSECallback cb, String feed, int iFlag)
    {
        if(mInstance.mService != null)
            try {
                return mInstance.mService.searchFeed(cb, feed, iFlag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return -1;
    }
    
   
    /**
     * Code 1 asks for all channels. Null is returned on a remote failure, which keeps it distinct
     * from whatever list BundleToChannel builds from an empty result.
     */
    public static ArrayList<Channel> getChannels()
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetChannels(GET_CHANNEL_CODE_ING);
            return RoseClientUtil.BundleToChannel(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same conversion as getChannels, but with code 2, which selects only the preinstalled
     * channels.
     */
    public static ArrayList<Channel> getPreinstallChannels()
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetChannels(GET_CHANNEL_CODE_PREINSTALL);
            return RoseClientUtil.BundleToChannel(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * value goes into the integer argument of SetInfo unchanged, with no string argument.
     * getChannelRefreshing reads the same state back through GetInfo code 28.
     */
    public static boolean setChannelRefreshing(int channel_id, int value) {
	    try {
	        return mInstance.mService.SetInfo(SET_INFO_CODE_CHANNEL_REFRESH, channel_id, value, null);
	    } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	    return false;
    }
    
    /**
     * No result is returned; a remote failure is only printed.
     */
    public static void preinstall(String path)
    {
        try 
        {
            mInstance.mService.preInstall(path);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
    }
    
    public static void insertPreinstallChannel(String name, String path, String category, String ico) {
        try 
        {
            mInstance.mService.insertPreinstallChannel(name, path, category, ico);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns false on a remote failure, so that case looks the same as the service refusing the
     * request.
     */
    public static boolean addChannelFromPreinstall(int id)
    {
        try 
        {
            return mInstance.mService.addPreinstallChannel(id);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
        
    /**
     * Reads the provider directly instead of going through GetHeadlines. The query has no
     * selection and no sort order, so rows come back in the provider's default order. Titles and
     * descriptions are stripped of HTML. Any exception ends the loop, and the headlines collected
     * so far are returned; the cursor is closed in every case.
     */
    public static ArrayList<Headline> getAllHeadlines()
    {
        ArrayList<Headline> headline_list = new ArrayList<Headline>();
        
        Uri uri = Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/headline");
        Cursor hl_cursor = null;
        try
        {
            hl_cursor = mInstance.mContext.getContentResolver().query(uri,
                    HEADLINE_PROJECTION, null, null, null);

            // On an empty cursor, moveToFirst fails and isAfterLast is then true, so the loop is
            // skipped and an empty list is returned.
            hl_cursor.moveToFirst();
            while (!hl_cursor.isAfterLast()) {
                // Indices follow HEADLINE_PROJECTION: 2 is _id and 3 is channel_id.
                final int headline_id = hl_cursor.getInt(2);
                final int channel_id = hl_cursor.getInt(3);

                Headline headline = new Headline();
                headline.setImg(hl_cursor.getString(0));
                headline.setPredownload(hl_cursor.getInt(1));
                headline.setId(headline_id);
                headline.setChannelId(channel_id);
                headline.setAuthor(hl_cursor.getString(4));
                // removeHtmlStyle turns a null column into "", so a title or description is never
                // null.
                headline.setTitle(removeHtmlStyle(hl_cursor.getString(5)));
                headline.setDescription(removeHtmlStyle(hl_cursor.getString(6)));
                headline.setUpdateTime(hl_cursor.getLong(7));
                // Only a stored 1 counts as set; a lockstate of 2, for example, reads as unlocked,
                // and readstate below follows the same rule.
                headline.setLocked(hl_cursor.getInt(8) == 1);
                headline.setReadMark(hl_cursor.getInt(9) == 1);
                headline.setHeadlineURL(hl_cursor.getString(10));

                headline_list.add(headline);
                hl_cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hl_cursor != null) {
                hl_cursor.close();
            }
        }
        return headline_list;
    }
    
    /**
     * The methods for all headlines send -1 in the channel slot, while the per-channel variants
     * send the channel id there instead.
     */
    public static ArrayList<Headline> getAllHeadlinesLocked()
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetHeadlines(-1, GET_HEADLINE_CODE_LOCKED, null);
            return RoseClientUtil.BundleToHeadline(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static ArrayList<Headline> getAllHeadlinesRead()
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetHeadlines(-1, GET_HEADLINE_CODE_READ, null);
            return RoseClientUtil.BundleToHeadline(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static ArrayList<Headline> getAllHeadlinesPredownloaded()
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetHeadlines(-1, GET_HEADLINE_CODE_PREDOWNLOAD, null);
            return RoseClientUtil.BundleToHeadline(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static ArrayList<Headline> getAllHeadlinesUnRead() {
        try {
            Bundle data_array = mInstance.mService.GetHeadlines(-1,
                    GET_HEADLINE_CODE_UNREAD, null);
            return RoseClientUtil.BundleToHeadline(data_array);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Uses the same row mapping as getAllHeadlines, so both must stay in step with
     * HEADLINE_PROJECTION. Since id is an int, the selection string holds only digits and an
     * optional minus sign; id 7, for example, gives "channel_id = 7".
     */
    public static ArrayList<Headline> getHeadlineByChannelID(int id) {

        ArrayList<Headline> headline_list = new ArrayList<Headline>();

        Uri uri = Uri
                .parse("content://com.rosedata.provider.AndroidRSSReader.database/headline");
        Cursor hl_cursor = null;
        try {
            hl_cursor = mInstance.mContext.getContentResolver().query(uri,
                    HEADLINE_PROJECTION,
                    "channel_id = " + id, null,
                    null);

            hl_cursor.moveToFirst();
            while (!hl_cursor.isAfterLast()) {
                final int headline_id = hl_cursor.getInt(2);
                final int channel_id = hl_cursor.getInt(3);

                Headline headline = new Headline();
                headline.setImg(hl_cursor.getString(0));
                headline.setPredownload(hl_cursor.getInt(1));
                headline.setId(headline_id);
                headline.setChannelId(channel_id);
                headline.setAuthor(hl_cursor.getString(4));
                headline.setTitle(removeHtmlStyle(hl_cursor.getString(5)));
                headline.setDescription(removeHtmlStyle(hl_cursor.getString(6)));
                headline.setUpdateTime(hl_cursor.getLong(7));
                headline.setLocked(hl_cursor.getInt(8) == 1);
                headline.setReadMark(hl_cursor.getInt(9) == 1);
                headline.setHeadlineURL(hl_cursor.getString(10));

                headline_list.add(headline);
                hl_cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hl_cursor != null) {
                hl_cursor.close();
            }
        }
        return headline_list;
    }
    
    public static ArrayList<Headline> getLockedHeadlineByChannelID(int id)
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetHeadlines(id, GET_HEADLINE_CODE_LOCKED, null);
            return RoseClientUtil.BundleToHeadline(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static ArrayList<Headline> getPredownloadedHeadlineByChannelID(int id)
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetHeadlines(id, GET_HEADLINE_CODE_PREDOWNLOAD, null);
            return RoseClientUtil.BundleToHeadline(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static ArrayList<Headline> getReadHeadlineByChannelID(int id)
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetHeadlines(id, GET_HEADLINE_CODE_READ, null);
            return RoseClientUtil.BundleToHeadline(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static ArrayList<Headline> getUnreadHeadlineByChannelID(int id)
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetHeadlines(id, GET_HEADLINE_CODE_UNREAD, null);
            return RoseClientUtil.BundleToHeadline(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Tag and keyword lookups send 0 in the channel slot and pass the text as the string argument.
     */
    public static ArrayList<Headline> getHeadlineByTag(String tag)
    {
        try 
        {
            Bundle data_array = mInstance.mService.GetHeadlines(0, GET_HEADLINE_CODE_TAG, tag);
            return RoseClientUtil.BundleToHeadline(data_array);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<Headline> getHeadlineByKeyword(String keyword) {
        try {
            Bundle data_array = mInstance.mService.GetHeadlines(
                    0, GET_HEADLINE_CODE_KEYWORD, keyword);
            return RoseClientUtil.BundleToHeadline(data_array);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same arguments as getHeadlineByKeyword, but with code 8, which its constant describes as
     * also updating the matched headlines.
     */
    public static ArrayList<Headline> applyOneKeyword(String keyword) {
        try {
            Bundle data_array = mInstance.mService.GetHeadlines(0, GET_HEADLINE_CODE_KEYWORD_AND_UPDATE, keyword);
            return RoseClientUtil.BundleToHeadline(data_array);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Shares code 21 with getHeadlineCount; only the second argument differs, -1 here and a
     * channel id there.
     */
    public static int getAllHeadlinesCount()
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT, -1, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Returns 0 on a remote failure, unlike the count methods, which return -1; a failure
     * therefore looks the same as a 0 reply from the service.
     */
    public static int getChannelRefreshing(int id) {
        try {
            return mInstance.mService.GetInfo(GET_INFO_CODE_CHANNEL_REFRESH, id, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public static int getHeadlineCount(int id)
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT, id, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    public static int getAllUnreadHeadlineCount()
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT_UNREAD, -1, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Code 22 with a channel id; getAllUnreadHeadlineCount sends -1 instead.
     */
    public static int getUnreadHeadlineCount(int id)
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT_UNREAD, id, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    public static int getAllLockedHeadlineCount()
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT_LOCKED, -1, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    public static int getLockedHeadlineCount(int id)
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT_LOCKED, id, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    public static int getAllPredownloadedHeadlineCount()
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT_PREDOWNLOAD, -1, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    public static int getPredownloadedHeadlineCount(int id)
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT_PREDOWNLOAD, id, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Tag counts send 0 in the id slot and pass the tag as the string argument.
     */
    public static int getTagHeadlineCount(String tag)
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT_TAG, 0, tag);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }

    public static int getKeywordHeadlineCount(String keyword)
    {
        try 
        {
            return mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_COUNT_KEYWORD, 0, keyword);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * The boolean is sent as 1 for true and 0 for false in SetInfo's integer argument;
     * setHeadlineLock does the same.
     */
    public static boolean setHeadlineRead(int id, boolean value)
    {
        try 
        {
            return mInstance.mService.SetInfo(SET_INFO_CODE_HEADLINE_READ, id, value ? 1 : 0, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean setHeadlineLock(int id, boolean value)
    {
        try 
        {
            return mInstance.mService.SetInfo(SET_INFO_CODE_HEADLINE_LOCKED, id, value ? 1 : 0, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Unlike read and lock, the predownload value is passed as a raw int, not mapped from a
     * boolean.
     */
    public static boolean setHeadlinePredownload(int id, int value)
    {
        try 
        {
            return mInstance.mService.SetInfo(SET_INFO_CODE_HEADLINE_PREDOWNLOAD, id, value, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * The name travels in the string argument, with 0 in the integer slot.
     */
    public static boolean setChannelName(int id, String name)
    {
        try 
        {
            return mInstance.mService.SetInfo(SET_INFO_CODE_CHANNEL_NAME, id, 0, name);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean DeleteChannel(int id)
    {
        try 
        {
            return mInstance.mService.DeleteChannel(id);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean DeleteHeadline(int id)
    {
        try 
        {
            return mInstance.mService.DeleteHeadline(id);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean AddTagMap(String tag, int headLineID)
    {
        try 
        {
            return mInstance.mService.AddTagMap(tag, headLineID);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean DeleteTagMap(String tag, int headLineID)
    {
        try 
        {
            return mInstance.mService.DeleteTagMap(tag, headLineID);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Removes a tag everywhere by calling DeleteTagMap with headline id -1; DeleteKeyword uses the
     * same -1 convention for keywords.
     */
    public static boolean DeleteTag(String tag)
    {
        try 
        {
            return mInstance.mService.DeleteTagMap(tag, -1);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean DeleteKeywordMap(String keyword, int headLineID)
    {
        try 
        {
            return mInstance.mService.DeleteKeywordMap(keyword, headLineID);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean DeleteKeyword(String keyword)
    {
        try 
        {
            return mInstance.mService.DeleteKeywordMap(keyword, -1);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Lists all tags with -1 as the second argument; GetAllKeyword sends 0 there instead.
     */
    public static String[] GetAllTag()
    {
        try 
        {
            return mInstance.mService.GetTagsOrKeywords(GET_TAG_CODE, -1);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static String[] GetTagByHeadlineID(int headlineID)
    {
        try 
        {
            return mInstance.mService.GetTagsOrKeywords(GET_TAG_CODE, headlineID);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }

    public static String[] GetAllKeyword()
    {
        try 
        {
            return mInstance.mService.GetTagsOrKeywords(GET_KEYWORD_CODE, 0);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * The boolean SetInfo returns is discarded, so a rejected or failed update cannot be seen by
     * the caller.
     */
    public static void setNewFirst(boolean new_first)
    {
        try 
        {
            mInstance.mService.SetInfo(SET_INFO_CODE_HEADLINE_ORDER, 0, new_first ? 1 : 0, null);
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Only a reply of exactly 1 means new first. When the remote call throws, true is returned, so
     * a failure reports new-first ordering.
     */
    public static boolean isNewFirst()
    {
        try 
        {
            int result = mInstance.mService.GetInfo(GET_INFO_CODE_HEADLINE_ORDER, 0, null);
            return result == 1;
        }
        catch (RemoteException e) 
        {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * Returns false on a remote failure, so that case looks the same as the service refusing to
     * cancel.
     */
    public static boolean cancelTask(int taskID)
    {
      try {
      return mInstance.mService.cancelTask(taskID);
      }
      catch (RemoteException e) 
      {
          e.printStackTrace();
      }
      return false;
    }
    
    
    /**
     * Collapses whitespace, removes complete tags and entities, then cuts at any leftover '<'.
     * Worked example: "<b>Hi</b>\n&amp; bye <i" becomes "<b>Hi</b> &amp; bye <i", then "Hi &amp;
     * bye <i", then "Hi  bye <i". The cut at index 7 leaves "Hi  bye ", and trim returns "Hi
     * bye". The double space remains because whitespace was collapsed before the entity was
     * removed.
     */
    private static String removeHtmlStyle(String text) {
        if (text == null) {
            return "";
        }
        text = text.replace('\n', ' ');
        text = text.replace('\r', ' ');
        Matcher m = HTMLPattern1.matcher(text);
        text = m.replaceAll(" ");
        m = HTMLPattern2.matcher(text);
        // Tags are removed with no replacement, so words on either side join; "a<br>b" becomes
        // "ab".
        text = m.replaceAll("");
        // Numeric entities need 2 to 5 digits and named ones at least 2 letters or digits. So
        // "&#9;" and "&a;" survive this step.
        m = HTMLPattern3.matcher(text);
        text = m.replaceAll("");

        // String.replace matches the text "&$" literally, not as a regular expression.
        text = text.replace("&$", "");
        // get rid of incomplete tags
        int index = text.indexOf('<');
        // Complete tags are gone by this point, so any remaining '<' starts an unclosed tag or is
        // a bare less-than sign. Everything from it onward is dropped; "5 < 6" becomes "5", and
        // text starting with '<' becomes empty.
        if (index > 0) {
            text = text.substring(0, index);
        } else if (index == 0) {
            text = "";
        }
        return text.trim();
    }
}
