/*
 * Lets the user choose news channels to subscribe to, either from a catalog of preinstalled
 * channels grouped by category in an expandable list or from keyword search results in a flat
 * list. onCreate picks the mode from the intent action and builds the views. The first onResume
 * then starts a chain of mHandler messages: CHECK_PREINSTALL_STATUS, then SHOW_PREINSTALL_LIST,
 * then GET_SELECTED_VALUE, which builds the grouped rows and their selection flags. Header rows
 * and the menu open InputAct, and onActivityResult starts a search whose NewsListener callbacks
 * post messages that refresh the search list. The Add button walks isSelected or isSelectedSearch,
 * adds the ticked channels through NewsManager, records their URLs in SubscribeAct.newAddFeed and
 * finishes.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.app.HtcProgressDialog;
import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcExpandableListView;
import com.htc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Serves as the item-click listener for both lists; onItemClick tells them apart by isSearchFeed,
 * not by which view was clicked.
 */
public class SearchChannelAct4 extends Activity implements HtcAdapterView.OnItemClickListener {

    /**
     * Set by the CHECK_PREINSTALL_STATUS message and read straight after it to choose between
     * showing the list and loading the catalog through GET_PREINSTALL_FROM_OPML.
     */
    public static boolean isInstall = false;
    /**
     * Only read here, by the ADD_ONE_CHANNEL message, as the URL handed to
     * mNewsManager.addChannel.
     */
    public static String feedURL = null;
    /**
     * Set in onCreate and cleared by the first onResume, so channel loading runs once per creation
     * and not on every return to the screen.
     */
    boolean isFromOnCreate;

    /**
     * False while a search runs; onItemClick ignores taps on search rows until SEARCH_FEED_OK or
     * SEARCH_FEED_FAIL sets it back to true.
     */
    public static boolean isSearchFinished = false;
    private NewsManager mNewsManager;
    /**
     * One flag per row of backUp, category marker rows included, reached as cat_index[group] +
     * child + 1; true for rows the user ticked and for channels that are already subscribed.
     */
    private static boolean[] isSelected = null;
    /**
     * One flag per search result, indexed by list position minus the header count;
     * PreInstallAdapter draws its checkboxes from it.
     */
    private static boolean[] isSelectedSearch = null;
    public static int displayMode = 0;
    /**
     * Number of catalog channels ticked in this session. Together with the current channel count
     * it is checked against Const.MAX_FEEDS, and while it is above zero the header rows and the
     * search menu item do nothing.
     */
    int selectcount = 0;
    /**
     * Incremented once per search result callback and used as the new length of isSelectedSearch.
     */
    int searchReturn = 0;
    /**
     * Number of ticked search results; reset when a new search starts from the menu or from search
     * mode.
     */
    int selectsearch = 0;
    /**
     * The activity itself, reached from the anonymous listeners and inner classes below.
     */
    SearchChannelAct4 context = this;
    EditText edit = null;
    HtcExpandableListView feedListView = null;
    HtcListView searchListView = null;
    TextView addHeaderView = null;
    PreInstallAdapter_EX preinstallAdapter = null;
    PreInstallAdapter searchAdapter = null;
    public HtcProgressDialog mDialog = null;
    Button btnDone = null;
    Button btnCancel = null;
    /**
     * Channels returned by NewsManager. Once createExpandableListView has run, it points at the
     * same list as backUp.
     */
    ArrayList<Channel> preInstall = null;
    /**
     * Flattened catalog: for each category, a marker Channel built from the category name,
     * followed by that category's channels.
     */
    ArrayList<Channel> backUp = null;
    /**
     * Search results in arrival order; gives the adapter its row count and gives the Add button
     * the feeds to add.
     */
    ArrayList<SearchFeedResultItem> searchResult = null;
    /**
     * Rows that the search adapter's getItem reads from; refilled from searchResult when a search
     * succeeds.
     */
    ArrayList<SearchFeedResultItem> searchBackUp = null;
    Cursor cursor = null;
    ContentResolver contentResolver = null;
    /**
     * Becomes true once a search starts; from then on onItemClick and the Add button work on the
     * search list instead of the catalog.
     */
    private boolean isSearchFeed = false;

    /**
     * INNER for a normal launch, OUTER when the launching intent's action is "FROM_WIDGET". OUTER
     * loads through getAllChannel, is passed as a flag to the add calls, skips the limit check of
     * the Add button and draws every child row on a transparent background.
     */
    public final int INNER = 0;
    public final int OUTER = 1;

    private int mode = INNER;

    InputMethodManager imm = null;
    ProgressBar pbar = null;

    TextView title_up = null;
    TextView title_down = null;
    ImageView image_1 = null;
    CharSequence[] serverList = null;
    CharSequence[] serverList2 = null;
    /**
     * Start index in backUp of each category's marker row. createExpandableListView replaces these
     * starting values before any list uses them.
     */
    int[] cat_index = { 0, 6, 10, 19, 22, 42, 56, 60, 68, 80, 83 };
    /**
     * Last keyword returned by InputAct; SEARCH_FEED_START puts it in the title.
     */
    private String input_from_user = "";
    private int offset = 0;// Current db channel number
    private final int SEARCH_MORE = 0;
    private final int ADD_GOOGLE_FEED = 1;

    /** Action of the intent that started this activity */
    String widgetMode = null;

    /**
     * Positions of the three header rows of feedListView, in the order init adds them; onItemClick
     * compares click positions against these.
     */
    private class HeaderSet {
        public static final int SEARCH_MORE = 0;
        public static final int ADD_GOOGLE_FEED = 1;
        public static final int ADD_FROM_URL = 2;
    }

    /**
     * Key under which group names and child names are stored in the maps handed to the expandable
     * adapter.
     */
    private static final String NAME = "NAME";
    private static final String IS_EVEN = "IS_EVEN";

    /**
     * One map per category holding the localized group name; rebuilt by createExpandableListView
     * and read by getGroupView.
     */
    List<Map<String, String>> groupData = null;

    /**
     * Consumes the search key so that it starts nothing here; every other key gets the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Picks the mode from the intent action, creates NewsManager and builds the views; data
     * loading waits for the first onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewsReaderUtil.myLog("SearchChannelAct4 onCreate");
        isFromOnCreate = true;
        long starttime = Calendar.getInstance().getTimeInMillis();
        // Android needs requestWindowFeature before setContentView, and init's findViewById calls
        // need the content view, so these three steps must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchfeedview4);
        Intent intent = getIntent();
        String action = intent.getAction();
        // A missing action counts as INNER, the same as any action other than "FROM_WIDGET".
        if (action != null) {
            if (action.equals("FROM_WIDGET") == true) {
                mode = OUTER;
            } else {
                mode = INNER;
            }
        } else {
            mode = INNER;
        }
        displayMode = 0;
        mNewsManager = new NewsManager(this);
        init();
        long endtime = Calendar.getInstance().getTimeInMillis();
        NewsReaderUtil.myLog("This activity onCreate cost: " + String.valueOf(endtime - starttime));
    }

    /**
     * Resets the search state and lists, then wires the titles, the Add and Cancel buttons, both
     * list views and the three header rows of the catalog list.
     */
    private void init() {
        // Entries 0 and 2 of server_list are copied into serverList2, so that array resource must
        // hold at least three items.
        serverList = context.getResources().getStringArray(R.array.server_list);
        serverList2 = new CharSequence[2];
        serverList2[0] = serverList[0];
        serverList2[1] = serverList[2];
        isSearchFeed = false;
        selectsearch = 0;
        searchReturn = 0;
        context = this;
        preInstall = new ArrayList<Channel>();
        backUp = new ArrayList<Channel>();
        searchResult = new ArrayList<SearchFeedResultItem>();
        searchBackUp = new ArrayList<SearchFeedResultItem>();
        title_up = (TextView) findViewById(R.id.title_up);
        title_down = (TextView) findViewById(R.id.title_down);
        image_1 = (ImageView) findViewById(R.id.image_1);
        title_up.setText(getString(R.string.add_subscription));
        title_down.setText(getString(R.string.add_subscription));
        image_1.setVisibility(View.INVISIBLE);
        // The padding is stored as a string resource and parsed here; text that is not an integer
        // throws NumberFormatException during startup.
        int gap_between_title_and_edges = Integer.parseInt(getResources().getString(R.string.SEARCH_FEED__Gap__between_boundary_and_text));
        title_up.setPadding(gap_between_title_and_edges, 0, gap_between_title_and_edges, 0);
        title_down.setPadding(gap_between_title_and_edges, 0, gap_between_title_and_edges - 2, 0);
        btnDone = (Button) findViewById(R.id.btndone);
        btnDone.setText(R.string.add);
        btnDone.setOnClickListener(new btnDoneOnclicklistener());
        btnCancel = (Button) findViewById(R.id.btncancel);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        // Both counters are zero at this point, so the Add button starts disabled and shows a
        // count of 0.
        setSelectBtnStatus();

        searchListView = (HtcListView) findViewById(R.id.search_htclist);
        searchListView.setOnItemClickListener(this);
        searchListView.setFastScrollEnabled(false);
        searchListView.setVerticalScrollBarEnabled(true);
        searchListView.setFocusableInTouchMode(false);
        // The border height is also a string resource parsed as an integer, with the same failure
        // on text that is not a number.
        searchListView.setTopBorderHeight(Integer.parseInt(getResources().getString(R.string.borderHeight)));
        searchListView.setBottomBorderHeight(Integer.parseInt(getResources().getString(R.string.borderHeight)));
        // A cache color hint of 0 means transparent, so the rows stay correct over a non-solid
        // background while the list scrolls.
        searchListView.setCacheColorHint(0);
        feedListView = (HtcExpandableListView) findViewById(R.id.preinstall_htclist);
        feedListView.setOnItemClickListener(this);
        feedListView.setFastScrollEnabled(false);
        feedListView.setVerticalScrollBarEnabled(true);
        feedListView.setFocusableInTouchMode(false);
        feedListView.setTopBorderHeight(Integer.parseInt(getResources().getString(R.string.borderHeight)));
        feedListView.setBottomBorderHeight(Integer.parseInt(getResources().getString(R.string.borderHeight)));
        feedListView.setCacheColorHint(0);
        // Gives the built-in group indicator zero width; getGroupView draws its own indicator
        // image instead.
        feedListView.setIndicatorBounds(0, 0);
        // Add headers of expandable list view
        LayoutInflater inflater = LayoutInflater.from(context);
        // add search more
        View layout = inflater.inflate(R.layout.add_header_view, feedListView, false);

        // One tag object, built with -1, is shared by all three header rows.
        HtcListItemSectionItem tag = new HtcListItemSectionItem(-1);
        layout.setTag(tag);
        ImageView add_icon = (ImageView) layout.findViewById(R.id.add_icon);
        add_icon.setImageResource(33685701);
        TextView add_text = (TextView) layout.findViewById(R.id.add_text);
        add_text.setText(getString(R.string.search_more));
        add_text.setGravity(Gravity.CENTER_VERTICAL);
        add_text.setTextColor(getResources().getColorStateList(R.color.channel_list_black_text_white_highlighted));
        // Headers take list positions in the order they are added, so these three addHeaderView
        // calls must keep the order defined in HeaderSet.
        feedListView.addHeaderView(layout);
        // add google news
        View layout2 = inflater.inflate(R.layout.add_header_view, feedListView, false);
        layout2.setTag(tag);
        ImageView add_icon2 = (ImageView) layout2.findViewById(R.id.add_icon);
        add_icon2.setImageResource(33685701);
        TextView add_text2 = (TextView) layout2.findViewById(R.id.add_text);
        add_text2.setText(R.string.add_google_news);
        add_text2.setGravity(Gravity.CENTER_VERTICAL);
        add_text2.setTextColor(getResources().getColorStateList(R.color.channel_list_black_text_white_highlighted));
        feedListView.addHeaderView(layout2);
        // add from URL
        View header_ADD_URL = inflater.inflate(R.layout.add_header_view, feedListView, false);
        header_ADD_URL.setTag(tag);
        ImageView add_icon3 = (ImageView) header_ADD_URL.findViewById(R.id.add_icon);
        TextView add_text3 = (TextView) header_ADD_URL.findViewById(R.id.add_text);
        add_icon3.setImageResource(33685701);
        add_text3.setText(R.string.add_by_url);
        add_text3.setGravity(Gravity.CENTER_VERTICAL);
        add_text3.setTextColor(getResources().getColorStateList(R.color.channel_list_black_text_white_highlighted));
        feedListView.addHeaderView(header_ADD_URL);
        // Prepare search progress bar
        pbar = (ProgressBar) findViewById(R.id.progress_bar);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Turns a category name from the database into its display string. If the name is a key of
     * mapping, the resource id stored under it is resolved. Otherwise "Mobile device" in any
     * letter case becomes the MOBILE_DEVICE string, and any other name is returned unchanged:
     * "Gadgets" gives back "Gadgets". A null name would throw from Hashtable.get.
     */
    private String getCategoryforLocate(String cat_name, Hashtable<String,Integer> mapping) {
        NewsReaderUtil.myLog("getCategoryforLocate,db_str:"+cat_name);
        Object idObj = mapping.get(cat_name);
        if (idObj == null) {
            if (cat_name.equalsIgnoreCase("Mobile device") == true) {
                NewsReaderUtil.myLog("warning "+cat_name+" is not a good category name!");
                return context.getResources().getString(R.string.MOBILE_DEVICE);
            } else {
                NewsReaderUtil.myLog("getCategoryforLocate failure,name:"+cat_name);
                return cat_name;
            }
        } else {
            // The Hashtable stores boxed resource ids, so the value is cast and unboxed before
            // getString.
            int id = (Integer)idObj;
            return context.getResources().getString(id);
        }
    }
    
    private boolean isGenericBuild() {
        return false;
    }
    
    /**
     * Maps each category key, as the text of a CAT_IDX_* string resource, to the resource id of
     * its display name; filled once by createExpandableListView.
     */
    private Hashtable<String,Integer> categoryNameList = new Hashtable<String, Integer>();

    /**
     * Stores the chosen index, "0" or "1", as the "server" setting and closes the dialog; any
     * other index is ignored. onActivityResult later maps setting 0 to server 1 and setting 1 to
     * server 2.
     */
    public DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            NewsReaderUtil.myLog("click id " + which);
            switch (which) {
                case 0:
                    NewsReaderUtil.updateSetting(context, "server", String.valueOf(which));
                    dialog.dismiss();
                    break;
                case 1:
                    NewsReaderUtil.updateSetting(context, "server", String.valueOf(which));
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds backUp and cat_index from the catalog channels, then the group and child data, the
     * adapter and the child-click handler. Example: channels A (news), B (tech) and C (news) give
     * the categories [news, tech], backUp = [news marker, A, C, tech marker, B] and cat_index =
     * [0, 3].
     */
    private void createExpandableListView() {
        preInstall.clear();
        preInstall.addAll(mNewsManager.getPreinstallChannels());
        NewsReaderUtil.myLog(" size " + preInstall.size());       
        // A channel without a category is grouped under an empty name.
        for (Channel channel : preInstall) {
            if (channel.getChannelCategory() == null) {
                channel.setChannelCategory("");
            }
        }
        // Every channel carries a category from here, so the channels are always grouped and
        // backUp and cat_index describe the list shown.
        if (preInstall.size() <= 0 || preInstall.get(0).getChannelCategory() != null) { // group the channels by category
            ArrayList<String> categoryList = new ArrayList<String>();
            /** find out all category */
            for (Channel channel : preInstall) {
                // Categories are collected in order of first appearance by a linear scan, so the
                // groups keep the order of the channels in the database.
                boolean isCategoryExist = false;
                String channelCategory = channel.getChannelCategory();
                for (String category : categoryList) {
                    if (category.equals(channelCategory)) {
                        isCategoryExist = true;
                        break;
                    }
                }
                if (!isCategoryExist) {
                    categoryList.add(channelCategory);
                }
            }
            /** separate category */
            cat_index = new int[categoryList.size()];
            backUp.clear();
            for (int i = 0; i < cat_index.length; i++) {
                // The index is recorded before the marker is appended, so cat_index[i] points at
                // the marker and the category's channels follow it.
                cat_index[i] = backUp.size();
                String category = categoryList.get(i);
                // The group-building loop below reads each group title from this marker row
                // through getChannelName.
                backUp.add(new Channel(category));
                for (Channel channel : preInstall) {
                    // Categories are matched with equals, which is why null categories were
                    // replaced with the empty string earlier.
                    if (channel.getChannelCategory().equals(category)) {
                        backUp.add(channel);
                    }
                }
            }
            // From here preInstall and backUp are the same list, so isSelected, which GET_SELECTED_VALUE
            // sizes from preInstall, lines up index for index with backUp, header rows included.
            preInstall = backUp;
        }
        // Filled only on the first call. Keys are the localized CAT_IDX texts, so two resources
        // with the same text would leave a single entry, the later one.
        if (categoryNameList.size() == 0) {
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_NEWS), R.string.NEWS);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_BUSINESS), R.string.BUSINESS);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_TECHNOLOGY), R.string.TECHNOLOGY);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_MOBILE_DEVICE), R.string.MOBILE_DEVICE);        	
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_VIDEO), R.string.VIDEO);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_TRAVAL), R.string.TRAVAL);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_HEALTH), R.string.HEALTH);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_PHOTOGRAPHY), R.string.PHOTOGRAPHY);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_FOOD), R.string.FOOD);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_ARCHITECTURE), R.string.ARCHITECTURE);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_DESIGN), R.string.DESIGN);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_BLOGS), R.string.BLOGS);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_SHOPPING), R.string.SHOPPING);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_ENTERTAINMENT), R.string.ENTERTAINMENT);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_SPORTS), R.string.SPORTS);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_COMPUTER_SECURITY), R.string.COMPUTER_SECURITY);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_WORLD_WEATHER), R.string.WORLD_WEATHER);
        	categoryNameList.put(getResources().getString(R.string.CAT_IDX_CUSTOMER), R.string.CUSTOMER);
        }        
        /** create the data of expandable list view */
        groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
        for (int i = 0; i < cat_index.length; i++) {
            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            // Example: for a marker whose name is the CAT_IDX_NEWS text, the lookup returns the
            // NEWS string.
            curGroupMap.put(NAME, getCategoryforLocate(backUp.get(cat_index[i]).getChannelName(), categoryNameList));
            List<Map<String, String>> children = new ArrayList<Map<String, String>>();

            // A group's children run from the row after its marker up to the next marker, or to
            // the end of backUp for the last group. With cat_index [0, 3] and 5 rows, group 0
            // covers rows 1 to 2 and group 1 covers row 4.
            for (int j = cat_index[i] + 1; j < (i == (cat_index.length - 1) ? backUp.size() : cat_index[i + 1]); j++) {
                Map<String, String> curChildMap = new HashMap<String, String>();
                children.add(curChildMap);
                curChildMap.put(NAME, backUp.get(j).getChannelName());
            }
            childData.add(children);
        }
        // Uses the nine-argument constructor. The overridden getGroupView and getChildView below
        // build the rows themselves from groupData, backUp and isSelected.
        preinstallAdapter = new PreInstallAdapter_EX(this, groupData, R.layout.channel_category,
                new String[] { NAME, IS_EVEN }, new int[] { R.id.channel_cat, android.R.id.text2 }, childData,
                R.layout.preinstall_item, new String[] { NAME, IS_EVEN }, new int[] { R.id.item_name, android.R.id.text2 });
        feedListView.setOnChildClickListener(new HtcExpandableListView.OnChildClickListener() {

            public boolean onChildClick(HtcExpandableListView parent, View view, int group_position,
                    int child_position, long id) {
                NewsReaderUtil.myLog(" log " + group_position + " " + child_position + " " + id);
                // Adding 1 skips the category marker. Group 1, child 0 with cat_index [0, 3] gives
                // backUp row 4.
                int list_position = cat_index[group_position] + child_position + 1;
                NewsReaderUtil.myLog(" real pos = " + list_position);
                NewsReaderUtil.myLog(backUp.get(list_position).getChannelName());
                // A channel id other than -1 marks a channel that is already subscribed; the click
                // is consumed and nothing changes.
                if (backUp.get(list_position).getChannelId() != -1) {
                    return true;
                } else {
                    CheckedTextView checkbox = (CheckedTextView) view.findViewById(R.id.checkbox);
                    // The current channel count is read again on every tap, so the limit check
                    // below uses fresh data.
                    offset = mNewsManager.getChannelNumber();
                    Log.i("Alden", "createExpand:  offset = " + offset);
                    if (!checkbox.isChecked()) {
                        // A tick is refused when existing channels plus those already ticked plus
                        // this one would pass Const.MAX_FEEDS. With a limit of 50, 48 existing
                        // channels and 2 ticked, 48 + 2 + 1 = 51 shows the alert.
                        if (Const.MAX_FEEDS < (offset + selectcount + 1)) {
                            // error dialog
                            showDialog(Const.MAX_ALERT);
                        } else {
                            selectcount++;
                            setSelectBtnStatus();
                            NewsReaderUtil.myLog(String.valueOf(selectcount));
                            checkbox.setChecked(true);
                            isSelected[list_position] = true;
                        }
                    } else {
                        // Unticking frees one slot and updates the count on the Add button.
                        selectcount--;
                        setSelectBtnStatus();
                        NewsReaderUtil.myLog(String.valueOf(selectcount));
                        checkbox.setChecked(false);
                        isSelected[list_position] = false;
                    }
                    Log.d("brook","child id = " + id + " checkbox = " + checkbox.toString());
                    // Toggled rows return false, while rows that are already subscribed returned
                    // true above.
                    return false;
                }

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        NewsReaderUtil.myLog("SearchChannelAct4 onStart");
    }

    /**
     * Leaves at once if NewsReaderUtil reports too little internal storage. Otherwise it registers
     * the listener on every resume and loads channels only on the first resume after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Check free space
        if (false == NewsReaderUtil.isEnoughInternalStorage(0L)) {
            Toast.makeText(this,R.string.storage_full, Toast.LENGTH_SHORT).show();
            finish();
        } else {    
            NewsReaderUtil.myLog("SearchChannelAct4 onResume");
            mNewsManager.setNewsListener(mNewsListener);
            contentResolver = this.getContentResolver();
            // In OUTER mode getAllChannel is called first, and its onGetAllChannel callback posts
            // the same CHECK_PREINSTALL_STATUS message that INNER mode posts here directly.
            if (isFromOnCreate) {
                isFromOnCreate = false;
                if (mode == OUTER) {
                    mNewsManager.getAllChannel();
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(Const.CHECK_PREINSTALL_STATUS));
                }
            }
            // Refreshes the Add label, since the counters may have changed while another activity
            // was in front.
            setSelectBtnStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each search branch hides the catalog, shows the search list, marks the search as running
        // and maps the "server" setting to the id passed to searchFeed.
        super.onActivityResult(requestCode, resultCode, data);
        // Only Const.RESULT_OK is handled. Request codes: SEARCH_MORE is search from the header row,
        // SEARCH_MORE_MENU is search from the menu, SEARCH_MORE_SEARCHMODE is another search,
        // ADD_URL is add by URL, SEARCH_GNEWS is add Google feed.
        if (resultCode == Const.RESULT_OK) {
            switch (requestCode) {
                case Const.SEARCH_MORE:
                    input_from_user = data.getStringExtra("search_more");
                    // An empty or blank keyword leaves the screen as it was.
                    if (!TextUtils.isEmpty(input_from_user.trim())) {
                        feedListView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        NewsReaderUtil.myLog("Search feeds by Keyword " + input_from_user);
                        searchResult.clear();
                        isSearchFeed = true;
                        isSearchFinished = false;
                        // Setting "0" gives server 1, "1" gives server 2, and any other number
                        // keeps 1; a setting that is not a number throws NumberFormatException.
                        int server = Integer.parseInt(NewsReaderUtil.getSettingValue(context, "server"));
                        int realServer = 1;
                        if(server == 0)
                        	realServer = 1;
                        else if(server == 1)
                        	realServer = 2;
                        NewsReaderUtil.myLog("server id"+realServer);
                        mNewsManager.searchFeed(input_from_user,realServer);
                        // SEARCH_FEED_START shows the progress bar and puts the keyword in the
                        // title.
                        mHandler.sendMessage(mHandler.obtainMessage(Const.SEARCH_FEED_START));
                    }
                    break;
                case Const.ADD_URL:
                    // widgetMode was copied from this activity's intent when the add-by-URL row
                    // was tapped. For a widget launch, the URL returned by InputAct is passed back
                    // with result code 13 before the activity finishes.
                    if ((widgetMode != null) && (widgetMode.equals("FROM_WIDGET") == true)) {
                        String channelUrl = data.getStringExtra("CHANNEL_URL");
                        Intent intent_ADD_URL = new Intent();
                        intent_ADD_URL.putExtra("CHANNEL_URL", channelUrl);
                        SearchChannelAct4.this.setResult(13,intent_ADD_URL);
                    }
                    this.finish();
                    break;
                // After a Google feed is added through InputAct, this screen has nothing left to
                // do and closes.
                case Const.SEARCH_GNEWS:
                    this.finish();
                    break;
                case Const.SEARCH_MORE_SEARCHMODE:
                    // A new search in search mode drops the count of ticked results and updates
                    // the Add button before results arrive.
                    selectsearch = 0;
                    setSelectBtnStatus();
                    input_from_user = data.getStringExtra("search_more");
                    if (!TextUtils.isEmpty(input_from_user.trim())) {
                        feedListView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        NewsReaderUtil.myLog("Search feeds by Keyword " + input_from_user);
                        searchResult.clear();
                        // Like SEARCH_MORE_MENU, this path also clears searchBackUp, so no earlier results remain
                        // behind the new search.
                        searchBackUp.clear();
                        isSearchFeed = true;
                        isSearchFinished = false;
                        int server = Integer.parseInt(NewsReaderUtil.getSettingValue(context, "server"));
                        int realServer = 1;
                        if(server == 0)
                        	realServer = 1;
                        else if(server == 1)
                        	realServer = 2;
                        mNewsManager.searchFeed(input_from_user,realServer);
                        mHandler.sendMessage(mHandler.obtainMessage(Const.SEARCH_FEED_START));
                    }
                    break;
                case Const.SEARCH_MORE_MENU:
                    selectsearch = 0;
                    setSelectBtnStatus();
                    input_from_user = data.getStringExtra("search_more");
                    if (!TextUtils.isEmpty(input_from_user.trim())) {
                        feedListView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        NewsReaderUtil.myLog("Search feeds by Keyword " + input_from_user);
                        searchResult.clear();
                        searchBackUp.clear();
                        isSearchFeed = true;
                        isSearchFinished = false;
                        // The menu path also drops the result flags; the first result callback
                        // creates a new array.
                        isSelectedSearch = null;
                        int server = Integer.parseInt(NewsReaderUtil.getSettingValue(context, "server"));
                        int realServer = 1;
                        if(server == 0)
                        	realServer = 1;
                        else if(server == 1)
                        	realServer = 2;
                        mNewsManager.searchFeed(input_from_user,realServer);
                        mHandler.sendMessage(mHandler.obtainMessage(Const.SEARCH_FEED_START));
                    }
                    break;
            }
        }
    }

    /**
     * Pending handler messages are cleared before mNewsManager is released, because several
     * handler cases call into the manager.
     */
    @Override
    public void onDestroy() {
        NewsReaderUtil.myLog("SearchChannelAct onDestroy");
        // In OUTER mode the search flag and the progress bar are left as they are.
        if (mode != OUTER) {
            isSearchFeed = false;
            pbar.setVisibility(View.INVISIBLE);
        }
        NewsReaderUtil.clearMessage(mHandler);
        mNewsManager.release();
        super.onDestroy();
    }

    /**
     * The menu is rebuilt each time it is prepared, so the enabled state of the search item
     * follows selectcount and isOnSearchMore.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // Search is disabled while preinstall channels are ticked or while a search is running;
        // isOnSearchMore is set by SEARCH_FEED_START and cleared when the search completes.
        if (selectcount > 0) {
            menu.add(Menu.NONE, Const.MENU_SEARCH, Menu.NONE,
                    context.getResources().getString(R.string.search_more)).setIcon(R.drawable.icon_menu_search)
                    .setEnabled(false);
        } else {
            if (isOnSearchMore) {
                menu.add(Menu.NONE, Const.MENU_SEARCH, Menu.NONE,
                        context.getResources().getString(R.string.search_more)).setIcon(R.drawable.icon_menu_search)
                        .setEnabled(false);
            } else {
                menu.add(Menu.NONE, Const.MENU_SEARCH, Menu.NONE,
                        context.getResources().getString(R.string.search_more)).setIcon(R.drawable.icon_menu_search)
                        .setEnabled(true);
            }
        }

        return true;
    }

    /**
     * The search item opens InputAct with SEARCH_MORE_MENU; onActivityResult then runs the search
     * with fresh result flags.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Const.MENU_SEARCH:
                Intent intent = new Intent();
                intent.setClass(this, InputAct.class);
                intent.putExtra("chargeWord", Const.SEARCH_MORE_MENU);
                startActivityForResult(intent, Const.SEARCH_MORE_MENU);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * In catalog mode, only the header rows do something here, and only while no catalog channel
     * is ticked; child rows are handled by onChildClick. In search mode a tap toggles a result's
     * checkbox, but only after the search has finished.
     */
    public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
        NewsReaderUtil.myLog("position " + position + " id " + id);
        if (!isSearchFeed) {
            if (selectcount <= 0) {
                switch (position) {
                    case HeaderSet.SEARCH_MORE:
                        Intent intent = new Intent();
                        intent.setClass(this, InputAct.class);
                        intent.putExtra("chargeWord", Const.SEARCH_MORE);
                        startActivityForResult(intent, Const.SEARCH_MORE);
                        break;
    
                    case HeaderSet.ADD_GOOGLE_FEED:
                        NewsReaderUtil.myLog("add google feed");
                        NewsReaderUtil.myLog("search more");
                        Intent intent_GFEED = new Intent();
                        intent_GFEED.setClass(this, InputAct.class);
                        intent_GFEED.putExtra("chargeWord", Const.SEARCH_GNEWS);
                        // COME_FROM tells InputAct whether this screen was started in INNER or
                        // OUTER mode.
                        intent_GFEED.putExtra("COME_FROM", mode);
    
                        startActivityForResult(intent_GFEED, Const.SEARCH_GNEWS);
                        break;
                        
                    case HeaderSet.ADD_FROM_URL:
                        Intent intent_ADD_URL = new Intent().setClass(this, InputAct.class);
                        intent_ADD_URL.putExtra("chargeWord", Const.ADD_URL);
                        // Recorded here so that onActivityResult can tell a widget launch when the
                        // URL comes back.
                        widgetMode = SearchChannelAct4.this.getIntent().getAction();
                        if ((widgetMode != null) && (widgetMode.equals("FROM_WIDGET") == true)) {
                            intent_ADD_URL.setAction(widgetMode);
                        }
                        startActivityForResult(intent_ADD_URL, Const.ADD_URL);
                        break;
    
                    default:
                        NewsReaderUtil.myLog("test inner");
                        break;
                }
            }
        } else {
            if (isSearchFinished) {
                CheckedTextView checkView = (CheckedTextView) view.findViewById(R.id.checkbox);
                NewsReaderUtil.myLog("click " + checkView.isChecked() );
                if (!checkView.isChecked()) {
                    offset = mNewsManager.getChannelNumber();
                    // The same limit rule as for catalog ticks, counting ticked search results
                    // instead of catalog channels.
                    if (Const.MAX_FEEDS < (offset + selectsearch + 1)) {
                        NewsReaderUtil.myLog("offset " + offset);
                        showDialog(Const.MAX_ALERT);
                    } else {
                        selectsearch++;
                        setSelectBtnStatus();
                        NewsReaderUtil.myLog(String.valueOf(selectsearch));
                        checkView.setChecked(true);
                        // Subtracting the header count turns a list position into an index of
                        // searchResult and isSelectedSearch.
                        isSelectedSearch[position - searchListView.getHeaderViewsCount()] = true;
                        NewsReaderUtil.myLog("click "+ isSelectedSearch[position - searchListView.getHeaderViewsCount()]);
                    }
                } else {
                    selectsearch--;
                    setSelectBtnStatus();
                    NewsReaderUtil.myLog(String.valueOf(selectsearch));
                    checkView.setChecked(false);
                    isSelectedSearch[position - searchListView.getHeaderViewsCount()] = false;
                    NewsReaderUtil.myLog("click "+ isSelectedSearch[position - searchListView.getHeaderViewsCount()]);
                }
            }
        }
    }

    /**
     * Enables Add when anything is ticked and labels it with selectcount if that is nonzero, else
     * with selectsearch. With selectcount 0 and selectsearch 3, the label is the add text followed
     * by " (3)".
     */
    private void setSelectBtnStatus() {
        int showNumber = 0;
        NewsReaderUtil.myLog("counter " + showNumber);
        if (selectcount == 0 && selectsearch == 0) {
            NewsReaderUtil.myLog("No select");
            btnDone.setEnabled(false);
            btnDone.setText((getResources().getString(R.string.add)) + " (" + showNumber + ")");
        } else {
            btnDone.setEnabled(true);
            if (selectcount == 0) {
                showNumber += selectsearch;
                btnDone.setText((getResources().getString(R.string.add)) + " (" + showNumber + ")");
            } else {
                showNumber += selectcount;
                btnDone.setText((getResources().getString(R.string.add)) + " (" + showNumber + ")");
            }
        }
    }

    /**
     * In INNER mode it checks the limit again with the current channel count plus the ticked
     * catalog channels, or the ticked results when no catalog channel is ticked. In OUTER mode
     * boundary stays 0, so the alert never shows. With 45 channels and 3 ticked, a boundary of 48
     * passes a limit of 50.
     */
    private class btnDoneOnclicklistener implements View.OnClickListener {

        public void onClick(View v) {
           int boundary = 0; 
           if(mode == INNER){
               if(selectcount > 0)
                   boundary = mNewsManager.getChannelNumber()+selectcount;
               else if(selectsearch > 0)
                   boundary = mNewsManager.getChannelNumber() + selectsearch;
           }
           // Adding stops here with the alert, leaving every tick in place for the user to change.
           if(boundary > Const.MAX_FEEDS){
                // error dialog
                showDialog(Const.MAX_ALERT);
            }else{
                // setting when click OK
                if(SubscribeAct.newAddFeed == null)
                    SubscribeAct.newAddFeed = new ArrayList<String>();
                
                /** 处理pre-install*/
                if(!isSearchFeed){
                    // The shared list is cleared first, so SubscribeAct sees only the URLs added
                    // by this press.
                    SubscribeAct.newAddFeed.clear();
                    // isSelected is also true for rows that were already subscribed (see GET_SELECTED_VALUE).
                    // The id == -1 test below keeps those rows from being added again.
                    for (int index = 0; index < isSelected.length; index++) {
                        if (isSelected[index]) {
                            // Catalog rows count only if their channel id is -1; the URL of each
                            // added channel is recorded for SubscribeAct.
                            if (backUp.get(index).getChannelId() == -1) {
                                mNewsManager.addChannelFromPreinstall(
                                                backUp.get(index).getPreinstallID(), mode == OUTER 
                                                );
                                SubscribeAct.newAddFeed.add(backUp.get(index).getChannelURL());
                            }
                        }
                    }
                /** 处理search的情况 */    
                }else{
                    SubscribeAct.newAddFeed.clear();
                    // Each ticked result is added with its site name, URL and description; its URL
                    // goes into the same shared list.
                    for (int index = 0; index < isSelectedSearch.length; index++) {
                        if (isSelectedSearch[index]) {
                            SearchFeedResultItem feed = searchResult.get(index);
                            NewsReaderUtil.myLog(" add feed " +feed.getSite());
                            mNewsManager.addChannelInternal(feed.getSite(), feed.getUrl(), feed.getDescription(), mode == OUTER);
                            SubscribeAct.newAddFeed.add(feed.getUrl());
                        }
                    }
                }
                // notify widget
                NewsReaderUtil.updateSetting(context, "is_sync_widget", "true");
                // Finishes right after the add calls, without waiting for their results.
                finish();
            }
        }
    }

    /**
     * Caches the child views of a recycled search row so that getView skips repeated findViewById
     * calls.
     */
    static class PreInstallViewHolder {
        RelativeLayout layout = null;
        TextView item = null;
        CheckedTextView checkbox = null;
    }

    /**
     * Adapter for the flat search list. The row count comes from searchResult, row contents from
     * searchBackUp, and checkbox states from isSelectedSearch.
     */
    private class PreInstallAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        @Override
        public int getCount() {
            // A null result list shows as an empty list.
            return (searchResult == null) ? 0 : searchResult.size();
        }

        @Override
        public Object getItem(int position) {
            return searchBackUp.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public PreInstallAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            PreInstallViewHolder holder;
            // A new row is inflated only when there is none to reuse; reused rows carry their
            // holder in the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.preinstall2_item, searchListView, false);
                holder = new PreInstallViewHolder();

                holder.layout = (RelativeLayout) convertView.findViewById(R.id.text_part);
                holder.item = (TextView) convertView.findViewById(R.id.item_name);
                holder.checkbox = (CheckedTextView) convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);
            } else {
                holder = (PreInstallViewHolder) convertView.getTag();
            }

            holder.checkbox.setVisibility(View.VISIBLE);
            holder.item.setText(((SearchFeedResultItem) getItem(position)).getSite());
            holder.item.setGravity(Gravity.LEFT);
            holder.item.setTypeface(Typeface.DEFAULT);
            // Rows are recycled, so the checkbox is set from isSelectedSearch every time to avoid
            // keeping an earlier row's state.
            if (isSelectedSearch[position] == false) {
                holder.checkbox.setChecked(false);             
            } else {
                holder.checkbox.setChecked(true);
            }

            return convertView;
        }

    }

    /**
     * Expandable adapter for the catalog; groups are categories, and children are backUp rows
     * reached through cat_index.
     */
    private class PreInstallAdapter_EX extends SimpleExpandableListAdapter {
        private LayoutInflater inflater = null;

        public PreInstallAdapter_EX(Context context, List<? extends Map<String, ?>> groupData,
                int expandedGroupLayout, int collapsedGroupLayout, String[] groupFrom, int[] groupTo,
                List<? extends List<? extends Map<String, ?>>> childData, int childLayout, int lastChildLayout,
                String[] childFrom, int[] childTo) {
            super(context, groupData, expandedGroupLayout, collapsedGroupLayout, groupFrom, groupTo, childData,
                    childLayout, lastChildLayout, childFrom, childTo);
            inflater = LayoutInflater.from(context);
        }

        public PreInstallAdapter_EX(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
                String[] groupFrom, int[] groupTo,
                List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom,
                int[] childTo) {
            super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Only channels that are not yet subscribed, with channel id -1, can be selected.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            int list_position = cat_index[groupPosition] + childPosition + 1;
            return (backUp.get(list_position).getChannelId() == -1);
        }

        @Override
        public View getChildView(int gid, int cid, boolean is_lastChild, View convertview, ViewGroup parent) {
            Log.d("Brook","getChildView, gid = " + gid + "  cid = " + cid + 
                    " lastchild = " + is_lastChild + " converview = " + convertview + 
                    "  parent = " + parent);
            // The same group-and-child to backUp mapping as in onChildClick: the marker index plus
            // the child index plus 1.
            int list_position = cat_index[gid] + cid + 1;
            if (convertview == null) {
                convertview = inflater.inflate(R.layout.preinstall_item, feedListView, false);
            }
            
            RelativeLayout layout = (RelativeLayout) convertview.findViewById(R.id.text_part);
            TextView item = (TextView) convertview.findViewById(R.id.item_name);
            CheckedTextView checkbox = (CheckedTextView) convertview.findViewById(R.id.checkbox);

            // Recycled child views take their checked state from isSelected, so subscribed
            // channels appear ticked.
            if (isSelected[list_position] == true) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }	
            item.setText(backUp.get(list_position).getChannelName());            
            item.setMaxLines(2);
            item.setEllipsize(TextUtils.TruncateAt.END);    
            // Already subscribed channels are shown disabled
            if (backUp.get(list_position).getChannelId() != -1) {
                layout.setBackgroundColor(Color.WHITE);
                checkbox.setEnabled(false);
                item.setEnabled(false);
            } else {
                layout.setBackgroundColor(Color.TRANSPARENT);
                checkbox.setEnabled(true);
                item.setEnabled(true);
            }
            // In OUTER mode every child row gets a transparent background, subscribed or not.
            if(mode == OUTER){
            	layout.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertview;
        }

        /**
         * Builds or reuses the group row, sets the localized category name and picks one of two
         * indicator images depending on whether the group is expanded.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.add_feeds_view__group_layer, parent,
                        false);
                groupHolder = new GroupHolder();
                groupHolder.groupName = (TextView) convertView
                        .findViewById(R.id.add_feeds_view__group_layer__category_name);
                groupHolder.indicator = (ImageView) convertView.findViewById(R.id.add_feeds_view__group_layer__indicator);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.groupName.setText(groupData.get(groupPosition).get(NAME));
            if (!isExpanded) {
                groupHolder.indicator.setImageDrawable(getResources().getDrawable(33685827));
            } else {
                groupHolder.indicator.setImageDrawable(getResources().getDrawable(33685850));
            }
            return convertView;
        }

    }

    /**
     * Set by SEARCH_FEED_START and cleared by the final search callback; onPrepareOptionsMenu
     * disables the search item while it is true.
     */
    private boolean isOnSearchMore = false;
    /**
     * The callbacks turn NewsManager results into mHandler messages; only the channel-list, add
     * and search callbacks do anything.
     */
    private final NewsManager.NewsListener mNewsListener = new NewsManager.NewsListener() {
        
        // The channel list itself is not used; the callback only triggers the catalog check.
        public void onGetAllChannel(ArrayList<Channel> channelList) {
            NewsReaderUtil.myLog("onGetAllChannel");
            mHandler.sendMessage(mHandler.obtainMessage(Const.CHECK_PREINSTALL_STATUS));
        }

        // err 0 means the channel was added; any other code leads to the ADD_ERROR dialog through
        // ADD_ONE_CHANNEL_FAIL.
        public void onAddChannel(int cid, int err) {
            NewsReaderUtil.myLog("onAddChannel cid=" + cid + " ErrCode=" + err);
            if (err == 0) {
                mHandler.sendMessage(mHandler.obtainMessage(Const.ADD_ONE_CHANNEL_OK)); 
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(Const.ADD_ONE_CHANNEL_FAIL));
            }
            
        }

        public void onSearchResult(boolean complete,String siteName, String siteUrl, String description, int err ) {
            // One call arrives per found site with complete false, then a final call with complete
            // true; err 0 on that final call means success (SEARCH_FEED_OK), any other value means
            // failure (SEARCH_FEED_FAIL). Screen updates go through mHandler.
            if (complete) {
                if (err == 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(Const.SEARCH_FEED_OK));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(Const.SEARCH_FEED_FAIL));
                }
                isOnSearchMore = false;
            } else {
                NewsReaderUtil.myLog("test@@search feed");
                searchReturn++;
                // The array is created again for each result with length searchReturn, so every
                // flag starts false.
                isSelectedSearch = new boolean[searchReturn];
                for (int index = 0; index < isSelectedSearch.length; index++) {
                    isSelectedSearch[index] = false;
                }
                NewsReaderUtil.myLog(" GET FEED FROM SERVER " + searchReturn);
                // The same item object is appended to both result lists.
                SearchFeedResultItem item = new SearchFeedResultItem(siteName, siteUrl, description);
                searchResult.add(item);
                searchBackUp.add(item);
                // Drawing is left to mHandler, which refreshes the list once per result.
                mHandler.sendMessage(mHandler.obtainMessage(Const.UPDATE_SEARCH_LIST));
            }

        }

        public void onOPMLResult(int taskid, int Err) {
        }

        public void onRefreshIntervalUpdate(long waitTime) {
        }

        public void onLoadHeadline(int cid, String keyword, String tag, ArrayList<Headline> headlineList) {
        }

        public void onChannelRefresh(int cid, int Err) {
        }

        public void onDownloadHeadline(Headline mHL, int ErrCode) {
        }

    };

    /**
     * Created with no looper argument during activity construction, so it handles messages on the
     * main thread. Every view change in this class that follows a NewsManager callback goes
     * through it.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Const.UPDATE_LIST:
                    if (preinstallAdapter != null) {
                        preinstallAdapter.notifyDataSetChanged();
                        feedListView.invalidate();
                    }
                    break;
                // Starts adding feedURL and shows a cancelable progress dialog; the
                // ADD_ONE_CHANNEL_OK or ADD_ONE_CHANNEL_FAIL message later closes it.
                case Const.ADD_ONE_CHANNEL:
                    mNewsManager.addChannel(feedURL);
                    mDialog = HtcProgressDialog.show(context, getString(R.string.please_waiting),
                            getString(R.string.add_feed_from_network), true, true);
                    NewsReaderUtil.updateSetting(context, "is_sync_widget", "true");
                    break;
                case Const.CHECK_PREINSTALL_STATUS:
                    // The channel count is refreshed before the catalog is shown, for the limit
                    // checks that follow.
                    offset = mNewsManager.getChannelNumber();
                    NewsReaderUtil.myLog("offset " + offset);
                    ArrayList<Channel> preinstallChannels = mNewsManager.getPreinstallChannels();
                    if (preinstallChannels == null || preinstallChannels.size() == 0) {
                        isInstall = true;
                    } else {
                        isInstall = true;
                    }
                    NewsReaderUtil.myLog(" " + isInstall);
                    if (isInstall) {
                        mHandler.sendMessage(mHandler.obtainMessage(Const.SHOW_PREINSTALL_LIST));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(Const.GET_PREINSTALL_FROM_OPML));
                    }
                    break;
                case Const.GET_PREINSTALL_FROM_OPML:

                    // If the catalog cannot be loaded, no further message is sent and the list
                    // stays unbuilt.
                    if (mNewsManager.loadCustomizePreinstall()) {
                        NewsReaderUtil.updateSetting(context, "is_get_preinstall", "true");
                        mHandler.sendMessage(mHandler.obtainMessage(Const.SHOW_PREINSTALL_LIST));
                    }

                    break;
                case Const.SHOW_PREINSTALL_LIST:
                    NewsReaderUtil.myLog("Show List");
                    // The list data and adapters are built first; GET_SELECTED_VALUE then sizes isSelected
                    // to the grouped list, which getChildView and the Add button rely on.
                    createExpandableListView();

                    feedListView.setAdapter(preinstallAdapter);
                    // The search adapter is created here, so search messages that arrive earlier
                    // skip their refresh through the null check.
                    searchAdapter = new PreInstallAdapter(getApplicationContext());
                    searchListView.setAdapter(searchAdapter);

                    mHandler.sendMessage(mHandler.obtainMessage(Const.GET_SELECTED_VALUE));

                    break;
                case Const.GET_SELECTED_VALUE:
                    // Subscribed channels start as true, matching the disabled ticked rows. An
                    // empty catalog leaves isSelected as it was, which may be null or a leftover
                    // from an earlier instance because the field is static.
                    if (preInstall != null && preInstall.size() > 0) {
                        isSelected = new boolean[preInstall.size()];
                        NewsReaderUtil.myLog(" length " + isSelected.length);
                        for (int i = 0; i < isSelected.length; i++) {
                            if (preInstall.get(i).getChannelId() == -1) {
                                isSelected[i] = false;
                            } else {
                                isSelected[i] = true;
                            }
                        }

                    }

                    preinstallAdapter.notifyDataSetChanged();
                    feedListView.invalidate();
                    break;
                case Const.SEARCH_FEED_START:
                    isOnSearchMore = true;
                    pbar.setVisibility(View.VISIBLE);
                    pbar.invalidate();
                    // For the keyword news, the title becomes the search_result_of text followed
                    // by "news" in quotes.
                    String newTitle = context.getResources().getString(R.string.search_result_of) + " \""
                            + input_from_user + "\"";

                    title_up.setText(newTitle);
                    title_down.setText(newTitle);

                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                        searchListView.invalidate();
                    }
                    break;
                case Const.UPDATE_SEARCH_LIST:
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                        searchListView.invalidate();
                    }
                    break;
                // A failed search still lists the results received so far, and they can be ticked
                // once the flag is set.
                case Const.SEARCH_FEED_FAIL:
                    isSearchFinished = true;
                    pbar.setVisibility(View.INVISIBLE);
                    pbar.invalidate();
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                        searchListView.invalidate();
                    }
                    break;
                case Const.SEARCH_FEED_OK:
                    isSearchFinished = true;
                    NewsReaderUtil.myLog("Search Feed OK");
                    // searchBackUp is refilled with the complete result list, so getItem and
                    // getCount describe the same rows.
                    searchBackUp.clear();
                    searchBackUp.addAll(searchResult);
                    pbar.setVisibility(View.INVISIBLE);
                    pbar.invalidate();
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                        searchListView.invalidate();
                    }
                    break;
                // ADD_ONE_CHANNEL_OK has no break and falls through into ADD_ONE_CHANNEL_FAIL, so both
                // dismiss the progress dialog; the msg.what test below then tells success from failure.
                case Const.ADD_ONE_CHANNEL_OK:
                    if (mode == INNER) {
                        
                    } else if (mode == OUTER) {
                        
                    }
                case Const.ADD_ONE_CHANNEL_FAIL:
                    if (mDialog != null && mDialog.isShowing()) {
                        // Closing the dialog can throw, for example when it is no longer attached
                        // to a window; the error is printed and handling goes on.
                        try {
                            mDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // On success the activity finishes. On failure dialog ADD_ERROR shows the error and
                    // its button finishes the activity.
                    if (msg.what == Const.ADD_ONE_CHANNEL_OK) {
                        // Both branches end the activity; context is this activity.
                        if (mode == INNER) {
                            context.finish();
                        } else if (mode == OUTER) {
                            finish();
                        }
                    } else {
                        showDialog(Const.ADD_ERROR);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the dialogs requested through showDialog; Android keeps and reuses each dialog after
     * its first creation. Ids other than MAX_ALERT and ADD_ERROR give null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Dialog MAX_ALERT warns that the channel limit is reached; its positive button opens
            // MultiDeleteFeedAct so channels can be removed.
            case Const.MAX_ALERT:
                return new HtcAlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getResources().getString(R.string.warning))
                        .setMessage(getResources().getString(R.string.max_alert))
                        .setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {

                            // Opens MultiDeleteFeedAct so channels can be removed; this screen
                            // stays open underneath.
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent().setClass(SearchChannelAct4.this,
                                        MultiDeleteFeedAct.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();

            case Const.ADD_ERROR:
                return new HtcAlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.warning)).setMessage(getString(R.string.add_channel_error))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            // Closing the error dialog also ends the activity, since the channel
                            // was not added.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                context.finish();

                            }
                        }).create();

        }
        return null;
    }

    /**
     * Caches the name and indicator views of a recycled group row for getGroupView.
     */
    static class GroupHolder {
        TextView groupName = null;
        ImageView indicator = null;
    }

}
