/*
 * Holds constants shared across the app: handler message codes, menu and context-menu ids, request
 * and result codes, intent extra keys, values for the "come_from" setting, tab and show-mode
 * indexes, and storage paths. Integers are reused across groups; for example, 101 is both
 * RESULT_OK and MENU_STOP, and 108 is both PARSE_FINISH and MENU_IMPORT. A value therefore only
 * has meaning inside the switch, request or extra it is used with. The storage paths are built
 * once when the class initializes, from the external storage directory as it is at that moment.
 */
package com.htc.newsreader;

import android.os.Environment;

/*=====================================================================================
 * class Const
=====================================================================================*/
public class Const {
	// whether to print logs during development
	public static boolean showLog = true;
	
		
    /**
     * Tag string for log output.
     */
    public static final String TAG = "Newsstand";
    /**
     * Final, unlike showLog, so it cannot be changed at runtime.
     */
    public static final boolean DEBUG = true;
    public static final int EXIT_ALL = 999;
    public static final int SUCCESS = 0;
    // handler msg
    public static final int PARSE = 704;
    /**
     * Shares 108 with MENU_IMPORT, so the two are only told apart by the handler or menu that
     * reads them.
     */
    public static final int PARSE_FINISH = 108;
    public static final int ADDING_CHANNEL = 710;
    public static final int DELETING = 712;
    public static final int IMPORTING = 711;
    public static final int VIEW_DETAIL = 713;
    public static final int LOADING_DATA = 714;
    // for search
    public static final int QUERY = 20;
    
    public static final int ADD_ONE_CHANNEL = 23;
    public static final int CHECK_PREINSTALL_STATUS = 22;
	public static final int GET_TAG = 21;
    public static final int UPDATE_LIST = 19;
    public static final int SHARE = 18;
    public static final int REFRESH_ALL = 17;
    public static final int BROWSE = 16;
    public static final int DELETE_HEADLINE = 9;
    public static final int REFRESH_KEYWORD_END = 41;
    public static final int REFRESH_KEYWORD_START = 40;
    public static final int REFRESH_ALL_OK = 10;
    public static final int REFRESH_ALL_FAIL = 11;
    public static final int REFRESH_ONE_OK = 12;
    public static final int REFRESH_ONE_FAIL = 13;
    public static final int SET_READ = 14;
    public static final int SET_UNREAD = 15;
    public static final int SEARCH_MORE = 104;
    public static final int DOWNLOAD = 1;
    public static final int PREDOWNLOAD = 7;
    public static final int PREDOWNLOAD_OK = 8;
    public static final int PREDOWNLOAD_FAIL = 38;
	public static final int UPDATE_SEARCH_LIST = 39;
	 public static final int ADD_FEED_BROWSER = 42;// @ a bookmarked URL is clicked
	 public static final int ADD_FEED_BROWSER_END = 43;//@ activity call back when browsing bookmark end
	 public static final int AUTO_TAG = 44;// idle auto tagging
	 public static final int GO_TOP = 45;// go top from idle
	 public static final int CONTINUE_REFRESH = 46;// auto refresh remaining channels
	 public static final int REFRESH_CHANNEL_START = 47;// trigger refresh 1st channel
	 /**
	  * Equal to SUCCESS, so both mean 0.
	  */
	 public static final int REFRESH_OK 	= 0;
    public static final int SEARCH_FEED_START = 24;
    public static final int ADD_ONE_CHANNEL_OK = 25;
    public static final int ADD_ONE_CHANNEL_FAIL = 26;
    public static final int SEARCH_FEED_OK = 27;
    public static final int SEARCH_FEED_FAIL = 28;
    public static final int SHOW_PREINSTALL_LIST = 29;
    public static final int GET_PREINSTALL_FROM_OPML = 30;
    public static final int MENU_SORT_BY = 116;
    public static final int MENU_UNREAD = 114;
    public static final int MENU_UNLOCK = 112;
    public static final int MENU_READ = 113;
    public static final int MENU_LOCK = 111;
    public static final int MENU_DELETE_ALL = 110;
    public static final int SEARCH_MORE_SEARCHMODE = 105;
    public static final int SEARCH_MORE_MENU = 106;
    public static final int MENU_ADD_URL = 115;
    public static final int MENU_IMPORT = 108;
    public static final int MENU_SERVER = 109;
    public static final int ERROR_URL = 705;
    public static final int ERROR_NETWORK = 35;
    public static final int NO_SDCARDSTORAGE = 702;
    public static final int NO_PHONESTORAGE = 715;
    public static final int MAX_ALERT = 701;
    public static final int DIALOG_ID = 700;
    public static final int DELETE_CHANNEL_OK = 33;
    public static final int DELETE_CHANNEL_START = 32;
    public static final int GET_SELECTED_VALUE = 31;
    public static final int ADD_TAG = 103;
    /**
     * AddKeyWordAct uses this both as the request code for InputAct and as the value sent under
     * CHARGEWORD. It shares 102 with MENU_NEW.
     */
    public static final int ADD_KEYWORD = 102;
    /**
     * Checked by AddKeyWordAct.onActivityResult in place of Activity.RESULT_OK, so a result must
     * carry 101 to be handled. MENU_STOP has the same value.
     */
    public static final int RESULT_OK = 101;
    public static final int MENU_REFRESH = 100;
    public static final int MENU_STOP = 101;
    public static final int MENU_NEW = 102;
    public static final int MENU_OLD = 103;
	public static final int MENU_SUBSCRIPTIONS = 302;
	public static final int EXPORT_FEEDS = 109;
	public static final int WIDGET_FULL = 111;
	public static final int WIDGET_GP = 112;
	public static final int WIDGET_SUB = 113;

	public static final int MENU_GLANCE_VIEW = 301;
	
	public static final int MENU_GLANCE_PAGE_VIEW= 120;
	
	/**
	 * Shares 104 with SEARCH_MORE.
	 */
	public static final int MENU_SETTINGS=104;


	public static final int MENU_SEARCH = 107;
	public static final int MENU_FONT_SIZE = 117;
	public static final int MENU_EXPORT = 106;
	public static final int UPDATE_READTAG = 34;
	/**
	 * Shares 105 with SEARCH_MORE_SEARCHMODE; AddKeyWordAct enables this item only when keywords
	 * exist.
	 */
	public static final int MENU_DELETE = 105;
	/**
	 * Menu id AddKeyWordAct uses to open the glance page for all channels.
	 */
	public static final int MENU_ALL = 118;
	public static final int MENU_HEADLINE_EXPANDABLE =119;
	public static final int UPDATE_READTAG_ALL = 37;
	public static final int SET_POSITION = 36;
    public static final String PRE_INSTALL_PATH = "/system/customize/resource/preInstall.opml";
    /**
     * Built at class initialization from the external storage directory; the leading dot makes it
     * a hidden directory by Unix convention.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory().getPath()+ "/.htcnews/";
    /**
     * The same directory in file URI form, for loading local files by URI.
     */
    public static final String BROWSER_ROOT = "file://"+ ROOT;
    public static final String SHARE_IMG = Environment.getExternalStorageDirectory().getPath() +"/share.png";
    public static final String SHARE_URI = "file://" +SHARE_IMG;
    /**
     * Built as ROOT plus "feed_icon", with no trailing slash, so callers add the separator before
     * file names.
     */
    public static final String CHANNEL_ICON_FOLDER = ROOT+"feed_icon";
	public static final String HTML = ".html"; 
	public static final int MENU_PAGE_VIEW = 300;

	public static final int DEFAULT = 0;
	public static final int FONT_SIZE_SMALL = 0;
	public static final int FONT_SIZE_NORMAL = 1;
	public static final int FONT_SIZE_LARGE = 2;
	
	// from where to glance page.
	public static final int FROM_DEFAULT = 300; 
	/**
	 * The values 300 to 304 overlap MENU_PAGE_VIEW, MENU_GLANCE_VIEW and MENU_SUBSCRIPTIONS, so
	 * they are told apart only by context.
	 */
	public static final int FROM_DOWNLOAD = 301;
	public static final int FROM_STAR = 302;
	public static final int FROM_DEFAULT2 = 303;
	public static final int FROM_WIDGET = 304;
	
	public static final int DEFAULT2_TAG = -1;
	public static final String DEFAULT2_TITLE = "title";
	public static final int DEFAULT2_KEYWORD = -2;


	public static final String CHANNEL_ID = "ChannelId";
	public static final String HEADLINE_ID = "HeadlineId";
	public static final String MODE = "mode";
	public static final String ORDER = "order";
	public static final String POSITION = "position";
	public static final String ADDTAG  = "addTag";
	public static final String EXPORTOPML  = "exprt_opml";
	public static final String SEARCHMORE  = "search_more";
	public static final String SHOWMODE = "showmode";
	/**
	 * Extra key under which AddKeyWordAct reads the keyword returned from InputAct.
	 */
	public static final String ADDKEYWORD  = "addKeyword";
	public static final String EXPORT_ID = "export_id";
	
	public static final String FROM_ACT = "FromActivity";
	/**
	 * Used two ways in AddKeyWordAct: as the "come_from" setting value and as the extra key
	 * carrying the chosen keyword.
	 */
	public static final String FROM_KEYWORD = "from_keyword";
	public static final String REFRESH_INTERVAL_UPDATE = "REFRESH_INTERVAL_UPDATE";
	public static final String FROM_ALL_LOCK = "from all lock";
	public static final String FROM_ALL_FULL = "from all full";
	public static final String FROM_ONE_LOCK = "from one lock";
	public static final String FROM_ONE_FULL = "from one full";	
	/**
	 * The "come_from" value that AddKeyWordAct writes before opening the glance page from the
	 * all-stories menu.
	 */
	public static final String FROM_ALL_CHANNEL 	 = "from all channels";
	public static final String FROM_ONE_CHANNEL 	 = "from one channel";


	public static final int CONFIRM_DELETE = 708;
	public static final int RENAME_DIALOG = 709;

    public static final int NO_SDCARD = 703;

    public static final int ADD_ERROR = 706;

    public static final int NO_NETWORK = 707;
    /**
     * 2*1024*1024 is 2,097,152 bytes. The product is computed as an int and widened to long, which
     * fits.
     */
    public static final long EXTERNAL_MEMORY_THRESHOLD = 2*1024*1024;

    //Tab index
    public static final int Subscribe 		= 1;
    /**
     * The tab indexes run from 1 (Subscribe) to 6 (Starred), one per tab.
     */
    public static final int FullSummary		= 2;
    public static final int Download 		= 3;
    public static final int Tags	  	 	= 4;
    public static final int Keywords	 	= 5;
    public static final int Starred			= 6;
    
    //glance page headline show mode
    public static final int SHOW_ALL 		= 1;
    /**
     * The show modes use 1 to 6, each distinct, with SHOW_STAR last at 6.
     */
    public static final int SHOW_CHANNEL 	= 2;
    public static final int SHOW_STAR 		= 6;
    public static final int SHOW_PREDOWNLOAD= 3;
    public static final int SHOW_TAG 		= 4;
    public static final int SHOW_KEYWORD 	= 5;
    
    //for list
    public static final int DEFAULTACT = 0;
    /**
     * DEFAULTACT, 0, is the list position AddKeyWordAct treats as its header row.
     */
    public static final int DEFAULTACT2 = 1;
    public static final int DEFAULTACT3 = -1;
    
    //for refresh
    public static final int LAST_CHANNEL = -1;
    /**
     * Together with LAST_CHANNEL's -1, which sits outside any list position, this sets how many
     * refresh attempts the code allows.
     */
    public static final int MAX_REFRESH_TIMES = 2;
    public static final int RESET_NEW_UPDATE_TIME = 1000;
    
    //for jump
    public static final int JUMP = 2;
    public static final int JUMP_LENGTH = 200;
    
    //for chargeWord
    public static final int ADD_URL = 107;

    /**
     * Limit on the number of feeds.
     */
    public static final int MAX_FEEDS = 30;
    
    public static final int FIRST_INIT = 0;

    /**
     * Extra key under which AddKeyWordAct tells InputAct which kind of input it wants, currently
     * ADD_KEYWORD.
     */
    public static final String CHARGEWORD = "chargeWord";
    public static final int CMENU_MARK_READ = 200;
    public static final int CMENU_MARK_UNREAD = 201;
    public static final int CMENU_ADD_TAG = 202;
    public static final int CMENU_DELETE = 203;
    public static final int CMENU_BROWSE = 204;
    public static final int CMENU_SHARE = 205;
    public static final int CMENU_REFRESH = 206;
    public static final int CMENU_STOP = 207;
    public static final int CMENU_RENAME = 208;
    public static final int CMENU_OPEN = 209;
    /**
     * Shares 209 with CMENU_OPEN, so a handler receiving 209 cannot tell the two items apart.
     */
    public static final int CMENU_VIEW_DETAIL = 209;
    public static final int SEARCH_GNEWS = 110;
    public static final int SELECT_ALL = 423113901;
    public static final int DESELECT_ALL = 423113902;
}
