/*
 * Shows the saved keywords, each with its headline count, below a header row that adds a new
 * keyword. onCreate builds the list, its header and the adapter. onResume reloads the static
 * keywordList from NewsManager, which the adapter reads, and registers a listener. When channels
 * or headlines change, that listener reloads the list and posts message 0 to mHandler, which
 * refreshes the adapter. Tapping the header starts InputAct for a result, and the returned keyword
 * goes to NewsManager.addKeyword; tapping a keyword opens the glance page for it. callNum counts
 * live instances so that only the last onDestroy clears the shared list.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

public class AddKeyWordAct extends Activity implements HtcAdapterView.OnItemClickListener{
	
	private static final boolean LOG = false;
	/**
	 * Static, so it is shared by every instance of this activity and read by AddKeyAdapter. It is
	 * reassigned in onResume and in the listener callbacks, and it is cleared and set to null in
	 * onDestroy once callNum returns to zero.
	 */
	public static ArrayList<String> keywordList = null;
	AddKeyWordAct context = this;
	TextView title_up = null;
	TextView title_down = null;
	ImageView image_1 = null;
	HtcListView mAddKeyListView = null;
	AddKeyAdapter mAddKeyAdapter = null;
	/**
	 * Counts instances that have run init. With two instances open it is 2, and only the second
	 * onDestroy, which brings it to 0, clears keywordList.
	 */
	static int callNum = 0;
	TextView add_text =null;
	private NewsManager mNewsManager;
	/**
	 * Sum of the headline counts of all keywords, recomputed in onResume and in both data
	 * callbacks; for example, keywords with 3 and 5 headlines give 8.
	 */
	private int AllCounter     = 0;
	InputMethodManager imm = null;
	/*===================================================
	 * onCreate
	 =====================================================*/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addkeywordview);
		// Created per instance and released in onDestroy, after which it must not be used.
		mNewsManager = new NewsManager(this);
		init();
		
	}
	private void init(){
        title_up = (TextView) findViewById(R.id.htcHeader_title_ex_1_text_up);
        title_down = (TextView) findViewById(R.id.htcHeader_title_ex_1_text_down); 

        // Gives the adapter an empty list, so getCount returns 0 until onResume loads the real
        // keywords.
        if(keywordList == null){
        	keywordList = new ArrayList<String>();
        }

		// Paired with the decrement in onDestroy; the two must stay balanced or the shared list is
		// cleared too early or never.
		callNum++;
		mAddKeyListView = (HtcListView)findViewById(R.id.content_htclist);
		mAddKeyListView.setOnItemClickListener(this);

		mAddKeyListView.setHeaderDividersEnabled(true);
		mAddKeyListView.setCacheColorHint(0);
        // The border height is stored as a string resource and parsed here, so a non-numeric value
        // would throw NumberFormatException while the activity is being created.
        mAddKeyListView.setTopBorderHeight(Integer.parseInt(getResources().getString(R.string.borderHeight)));
        mAddKeyListView.setBottomBorderHeight(Integer.parseInt(getResources().getString(R.string.borderHeight)));
        
        
    	LayoutInflater inflater = LayoutInflater.from(context);
        // The header is inflated without being attached and then added with addHeaderView, so it
        // takes list position 0, which onItemClick compares with Const.DEFAULTACT.
        View add_Layout = inflater.inflate(R.layout.add_header_view, mAddKeyListView, false);
        HtcListItemSectionItem sectionItem_0 = new HtcListItemSectionItem(-1);
        add_Layout.setTag(sectionItem_0);
        ImageView addimg = (ImageView) add_Layout.findViewById(R.id.add_icon);
        addimg.setImageResource(33685701);
    	add_text =(TextView) add_Layout.findViewById(R.id.add_text);
        add_text.setText(getResources().getString(R.string.add_a_keyword));
        add_text.setGravity(Gravity.CENTER_VERTICAL);
        mAddKeyListView.addHeaderView(add_Layout);
        // The application context is used only to get the inflater for the keyword rows.
        mAddKeyAdapter = new AddKeyAdapter(getApplicationContext());
        mAddKeyListView.setAdapter(mAddKeyAdapter);
        mAddKeyListView.setFastScrollEnabled(false);
        mAddKeyListView.setVerticalScrollBarEnabled(true);
        mAddKeyListView.setFocusableInTouchMode(false);
        mAddKeyAdapter.notifyDataSetChanged();
        mAddKeyListView.invalidate();
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
	}
	/**
	 * The keywords are reloaded on every resume, so changes made in InputAct, which arrive through
	 * onActivityResult just before this, or in DeleteKeyWordAct show up when the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AllCounter = 0;
    	keywordList = mNewsManager.getAllKeyword();
		AllCounter = 0;
		for(String keyword: keywordList){
			AllCounter += mNewsManager.getKeywordHeadlineCount(keyword);
		}
		mAddKeyAdapter.notifyDataSetChanged();
		mAddKeyListView.invalidate();
		// Writes 3 into a static field of TabSwitchAct so that it knows which tab is showing.
		TabSwitchAct.tabIndex = 3;
		setTitle();
		// The listener is registered again on each resume; its callbacks keep the list current
		// while the screen is visible.
		mNewsManager.setNewsListener(mNewsListener);
	}

	@Override
	public void onPause() {
		NewsReaderUtil.myLog("AddKeyWordAct onPause");
		super.onPause();
	}
	@Override
	public void onStop() {
		NewsReaderUtil.myLog("AddKeyWordAct onStop");
		super.onStop();
	}
	/**
	 * The counter is decremented only while keywordList is non-null; the instance that brings it
	 * to zero empties and drops the list for all instances.
	 */
	@Override
	public void onDestroy() {
		NewsReaderUtil.myLog("AddKeyWordAct onDestroy");
		if (keywordList != null){
			callNum--;
			if (callNum == 0){
				keywordList.clear();
				keywordList = null;
			}
		}
		mNewsManager.release();
		super.onDestroy();
		
	}
	/**
	 * The search key is consumed by returning true. Back and every other key fall through to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOK = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			isOK = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			isOK = super.onKeyDown(keyCode, event);
			break;
		default:
			isOK = super.onKeyDown(keyCode, event);
			break;
		}
		return isOK;
	}
	
	/**
	 * Only a result code equal to Const.RESULT_OK (101) is acted on, not Activity.RESULT_OK. The
	 * new keyword is stored through NewsManager, and the list is refreshed when onResume or the
	 * listener reloads it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Const.RESULT_OK){
			switch (requestCode) {
			
			case Const.ADD_KEYWORD:
				final String keyWord = data.getStringExtra(Const.ADDKEYWORD);
				mNewsManager.addKeyword(keyWord);
				break;
			default:
				break;
			}
		}
	}

	public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id){
		// Computed only for the log line; the branches below work from position.
		int arrayListIndex = position - mAddKeyListView.getHeaderViewsCount();
	
		NewsReaderUtil.myLog(" " + arrayListIndex);
		// Position 0 is the header row, and tapping it asks InputAct for a new keyword, tagging
		// the request with ADD_KEYWORD.
		if(position == Const.DEFAULTACT){
			Intent inputIntent = new Intent();
			inputIntent.setClass(this, InputAct.class);
			inputIntent.putExtra(Const.CHARGEWORD, Const.ADD_KEYWORD);
			startActivityForResult(inputIntent, Const.ADD_KEYWORD);
		}else if(position >= mAddKeyListView.getHeaderViewsCount()){
	    	// Stores the source in settings so that the glance page shows keyword headlines.
	    	NewsReaderUtil.updateSetting(context, "come_from", Const.FROM_KEYWORD);
	    	Intent intent = new Intent().setClass(AddKeyWordAct.this, Glance_Page_SwitchAct.class);
    		intent.putExtra(Const.FROM_KEYWORD,mNewsManager.getAllKeyword().get(position - mAddKeyListView.getHeaderViewsCount()));
    		this.startActivity(intent);
		}	
	}
	/**
	 * The menu is cleared and rebuilt each time it opens, so Delete is enabled only while at least
	 * one keyword exists.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean enable = true;
		if(keywordList == null || keywordList.size() == 0 ){
			enable = false;
		}
		menu.clear();
		menu.add(Menu.NONE, Const.MENU_ALL, Menu.NONE, context.getResources().getString(R.string.all_story)).setIcon(R.drawable.icon_menu_all_stories);
		menu.add(Menu.NONE, Const.MENU_DELETE, Menu.NONE, getResources().getString(R.string.delete)).setEnabled(enable).setIcon(R.drawable.icon_menu_delete);
		menu.add(Menu.NONE, Const.MENU_SETTINGS, Menu.NONE, getString(R.string.settings)).setIcon(33686731);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOK = false;
		Intent i;
		switch(item.getItemId()){
		case Const.MENU_ALL:
	    	// Marks the glance page as opened for all channels before starting it.
	    	NewsReaderUtil.updateSetting(context, "come_from", Const.FROM_ALL_CHANNEL);
	    	Intent alltoGPIntent =new Intent().setClass(AddKeyWordAct.this, Glance_Page_SwitchAct.class);
			startActivity(alltoGPIntent);
			isOK = true;
			break;
	    case Const.MENU_DELETE:
	    	
	    	i = new Intent().setClass(AddKeyWordAct.this, DeleteKeyWordAct.class);
			startActivity(i);
			isOK = true;
			break;
	    case Const.MENU_SETTINGS:
	    	final Intent SettingsIntent = new Intent().setClass(AddKeyWordAct.this, SettingsAct.class);
			startActivity(SettingsIntent);
			isOK = true;
			break;
		default:
			isOK =super.onOptionsItemSelected(item);
			break;
		}
		return isOK;
	}


	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	static class AddKeyViewHolder{
		TextView item = null;
	}

	private class AddKeyAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
		public AddKeyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Guards against the null that onDestroy can leave in the shared list.
			return keywordList == null?0:keywordList.size();
		}

		public String getItem(int position) {
			return keywordList == null?null:keywordList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * New rows are inflated and tagged with a holder, while recycled rows reuse theirs. The
		 * text is rebuilt on every bind, for example "news (4)".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			AddKeyViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.addkey_item, mAddKeyListView, false);
				holder = new AddKeyViewHolder();
				
				holder.item = (TextView)convertView.findViewById(R.id.item_name);
				
				convertView.setTag(holder);
			}else{
				holder = (AddKeyViewHolder)convertView.getTag();
			}
			String itemName = getItem(position);
			
			// The count is queried from NewsManager each time a row is bound, so it reflects the
			// latest headlines.
			int counter = mNewsManager.getKeywordHeadlineCount(itemName);
			holder.item.setText(itemName + " (" + counter + ")");
	
			return convertView;
		}

	}
	
	private void setTitle(){
		title_up.setText(getString(R.string.keywords));
		title_down.setText(getString(R.string.keywords));	
	}
	/**
	 * Both data callbacks reload the keywords and the total, then post message 0 rather than
	 * touching views, so the adapter is notified on mHandler's thread. The other callbacks ignore
	 * their events.
	 */
	private NewsManager.NewsListener mNewsListener = new NewsManager.NewsListener(){

		@Override
		public void onAddChannel(final int cid, int err) {
				keywordList = mNewsManager.getAllKeyword();
				AllCounter = 0;
				for(String keyword: keywordList){
					AllCounter += mNewsManager.getKeywordHeadlineCount(keyword);
				}
			mHandler.sendEmptyMessage(0);		
		}
		
		@Override
		public void onRefreshIntervalUpdate(long timeInterval) {
			
		}
		
		@Override
		public void onLoadHeadline(int cid, String keyword, String tag,
				ArrayList<Headline> headlines) {
				keywordList = mNewsManager.getAllKeyword();
				AllCounter = 0;
				for(String keyword1: keywordList){
					AllCounter += mNewsManager.getKeywordHeadlineCount(keyword1);
				}
			mHandler.sendEmptyMessage(0);		
		}

		
		@Override
		public void onGetAllChannel(ArrayList<Channel> chs) {
		}
		
		@Override
		public void onDownloadHeadline(Headline headline, int status) {
		}
		
		@Override
		public void onChannelRefresh(int cid, int status) {
		}

		@Override
		public void onOPMLResult(int type, int error) {
			
		}

		@Override
		public void onSearchResult(boolean completed, String siteName, String siteUrl,
				String description, int error) {
			
		}

		
	};

	/**
	 * Created when the activity is constructed and bound to that thread's looper; message 0, the
	 * only one handled, redraws the list.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mAddKeyAdapter.notifyDataSetChanged();
				mAddKeyListView.invalidate();

			}
		}
	};



}
