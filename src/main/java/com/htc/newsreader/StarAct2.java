/*
 * Shows the channels that hold starred headlines. Each resume asks NewsManager for locked
 * headlines, collects the distinct channels they belong to, and orders those channels as
 * NewsManager lists them. The list adapter puts a fixed all-stories row at position 0 before the
 * channel rows, and each row shows an icon, a name and a count of locked headlines. Clicking a row
 * records a "come_from" setting and opens Glance_Page_SwitchAct, adding the channel id when a
 * single channel was chosen.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

public class StarAct2 extends Activity implements HtcAdapterView.OnItemClickListener ,HtcAdapterView.OnItemLongClickListener{
	StarAct2 context = this;
	NewsManager mNewsManager;
	/**
	 * Every callback body is empty, so NewsManager events change nothing on this screen, although
	 * the listener is registered on each resume.
	 */
	private NewsManager.NewsListener mNewsListener = new NewsManager.NewsListener() {
		
		@Override
		public void onSearchResult(boolean complete, String siteName, String siteUrl, String description,
				int Err) {
			
		}
		
		@Override
		public void onRefreshIntervalUpdate(long waitTime) {
			
		}
		
		@Override
		public void onOPMLResult(int taskid, int Err) {
			
		}
		
		@Override
		public void onLoadHeadline(int cid, String keyword, String tag,
				ArrayList<Headline> hList) {
			
		}
		
		@Override
		public void onGetAllChannel(ArrayList<Channel> cList) {
			
		}
		
		@Override
		public void onDownloadHeadline(Headline hd, int Err) {
			
		}
		
		@Override
		public void onChannelRefresh(int cid, int Err) {
			
		}
		
		@Override
		public void onAddChannel(int cid, int Err) {
			
		}
	};
	TextView title_up = null;
	TextView title_down = null;
	ImageView image_1 = null;
	HtcListView subscriptionListView = null;
	SubscriptionAdapter subscriptionAdapter = null;
	/**
	 * Channels with starred headlines in NewsManager's channel order; list position p above 0 maps
	 * to starChannel.get(p - 1).
	 */
	ArrayList<Channel> starChannel = null;
	/**
	 * Distinct channels of the starred headlines, in the order those headlines came back.
	 */
	ArrayList<Channel> starChannelUnsorted = null;
	ArrayList<Headline> starHeadline = null;
    
	private final int ALL = 0;	
	
	
	/**
	 * Exactly one of these two layouts is visible after each resume, depending on whether any
	 * channel has starred headlines.
	 */
	RelativeLayout news_common__gps__gps__no_content_layout = null;
	RelativeLayout news_common__gps__gps__glance_layout = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed so nothing else acts on it; back and every other key go to
		// the default handling.
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				NewsReaderUtil.myLog("SEARCH in Starred");
				handled = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				 NewsReaderUtil.myLog("BACK in Starred");
				 handled = super.onKeyDown(keyCode, event);
				 break;	
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;

	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.subscribeview);
        // The manager must exist before onResume, which reads it on every return to this screen.
        this.mNewsManager = new NewsManager(this);
        init();
    }
	@Override
	public void onDestroy() {
		// The manager is released before the activity is torn down by super.onDestroy.
		mNewsManager.release();
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Lists are rebuilt on every resume, so starring changes made on other screens show up on
		// return.
		mNewsManager.setNewsListener(mNewsListener);
		starChannel = new ArrayList<Channel>();
		starChannelUnsorted = new ArrayList<Channel>();
		starHeadline = new ArrayList<Headline>();
		starHeadline=mNewsManager.getLockedHeadlineList();
		// starChannelUnsorted collects each channel of a starred headline once and skips duplicates.
		for(Headline h:starHeadline){
			int cid=h.getChannelId();
			Channel c=mNewsManager.getChannelById(cid);
			if(starChannelUnsorted.contains(c)==false){
				starChannelUnsorted.add(c);
			}
		}
		// The second pass follows NewsManager's channel positions. If positions 0 to 2 hold A, B
		// and C and the starred headlines come from C and then A, starChannelUnsorted is [C, A]
		// and starChannel is [A, C].
		for(int index = 0; index < mNewsManager.getChannelNumber(); index++) {
			Channel c = mNewsManager.getChannelByPosition(index);
			if(starChannelUnsorted.contains(c)==true){
				starChannel.add(c);
			}
		}
		// A new adapter is created each time; it reads starChannel directly, so that list must be
		// complete first.
		subscriptionAdapter = new SubscriptionAdapter(this);
		subscriptionListView.setAdapter(subscriptionAdapter);
		setTitle();
		
		// With no starred channel the adapter also reports zero rows, and the no-content layout
		// replaces the list.
		if (starChannel.size()>0)
        {
        	news_common__gps__gps__no_content_layout.setVisibility(View.GONE);
        	news_common__gps__gps__glance_layout.setVisibility(View.VISIBLE);
        }
        else
        {
        	news_common__gps__gps__no_content_layout.setVisibility(View.VISIBLE);
        	news_common__gps__gps__glance_layout.setVisibility(View.GONE);
        }
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	private void init(){
		
		// title bar text views of the HTC framework layout
		title_up = (TextView)findViewById(34406749);
		title_down = (TextView)findViewById(34406748);
		
		subscriptionListView = (HtcListView)findViewById(R.id.content_htclist);
		// Long clicks are registered too, but onItemLongClick does not consume them.
		subscriptionListView.setOnItemClickListener(this);
		subscriptionListView.setOnItemLongClickListener(this);
		subscriptionListView.setHeaderDividersEnabled(true);
		subscriptionListView.setCacheColorHint(0);
		// The borderHeight string resource must hold a plain integer, because Integer.parseInt
		// reads it for both borders.
		subscriptionListView.setTopBorderHeight(Integer.parseInt(
				getResources().getString(R.string.borderHeight)));
		subscriptionListView.setBottomBorderHeight(Integer.parseInt(
		getResources().getString(R.string.borderHeight)));
		subscriptionListView.setFastScrollEnabled(false);
		subscriptionListView.setVerticalScrollBarEnabled(true);
		subscriptionListView.setFocusableInTouchMode(false);
		
		
		news_common__gps__gps__no_content_layout = (RelativeLayout)findViewById( R.id.news_common__gps__gps__no_content_layout );
        news_common__gps__gps__glance_layout = (RelativeLayout)findViewById( R.id.news_common__gps__gps__glance_layout );

	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open. The ids must match the cases in
		// onOptionsItemSelected.
		menu.clear();
		// The item ids here are the ones onOptionsItemSelected switches on.
		menu.add(Menu.NONE, Const.MENU_ALL, Menu.NONE, context.getResources().getString(R.string.all_story)).setIcon(R.drawable.icon_menu_all_stories);
		menu.add(Menu.NONE, Const.MENU_SETTINGS, Menu.NONE, getString(R.string.settings)).setIcon(33686731);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent = null;
		switch (item.getItemId()) {
				
				case Const.MENU_ALL:
					// The come_from value is stored before Glance_Page_SwitchAct starts, so it is
					// in place when that screen opens.
					NewsReaderUtil.updateSetting(context, "come_from", "from all channels");
					intent = new Intent().setClass(this,
							Glance_Page_SwitchAct.class);
					startActivity(intent);
					
					handled = true;
					break;
	          case Const.MENU_SETTINGS:
	            intent = new Intent().setClass(this,
							SettingsAct.class);
	            startActivity(intent);
	            handled = true;
	            break;
	          default :
	          		handled = super.onOptionsItemSelected(item);
	          		break;
	      }
	      return handled;
	}
	private void setTitle(){
		title_up.setText(getString(R.string.starred_news));
		title_down.setText(getString(R.string.starred_news));
	}
	
	private void goToAll() {
		// Same target as the all-stories menu item, but with a different come_from value.
		NewsReaderUtil.updateSetting(context, "come_from", "from all lock");
		Intent alltoGPIntent = new Intent().setClass(context, Glance_Page_SwitchAct.class);
		startActivity(alltoGPIntent);
	}
	
	private void goToOne(int position) {
		NewsReaderUtil.updateSetting(context, "come_from", "from one lock");
		Intent onetoGPIntent = new Intent().setClass(context, Glance_Page_SwitchAct.class);
		// Position 0 is the all-stories row, so position 3 reads starChannel.get(2); the extra's
		// key is the same string as the come_from value.
		onetoGPIntent.putExtra("from one lock", starChannel.get(position-1).getChannelId());
		startActivity(onetoGPIntent);
	}

	@Override
	public void onItemClick(HtcAdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 opens all starred headlines, and any other row opens the one channel at that
		// position.
		switch (position) {

		case 0:
			goToAll();
			break;

		default :
			goToOne(position);			
			break;

		}
	}
	@Override
	public boolean onItemLongClick(HtcAdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}
	
	//
	//Custom adapter
	//
	private class SubscriptionAdapter extends BaseAdapter{
		
		private LayoutInflater inflater = null;
        
		public SubscriptionAdapter(Context mContext){
			inflater = LayoutInflater.from(mContext);
		}
		
        @Override
		public int getCount() {
			// Zero starred channels give zero rows, which hides the all-stories row as well; three
			// channels give four rows.
			int counter = starChannel.size();
	        return counter == 0 ? 0 : counter + 1;
		}

		@Override
		public Channel getItem(int position) {
			// A new placeholder Channel named with the all_story string is built on every call,
			// even when a real channel is returned.
			Channel c = new Channel(getString(R.string.all_story));
			return position == 0 ? c : starChannel.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
            return position;
		}
		public int getChannelId(int position) {
		    return getItem(position).getChannelId();
		}

		public String getChannelName(int position) {
		    return getItem(position).getChannelName();
		}
        

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Channel c = this.getItem(position);
            // The row holder type is the one SubscribeAct defines, so subscription_item rows share
            // one holder layout.
            SubscribeAct.SubscriptionHolder holder;
            if(convertView == null) {
				convertView = inflater.inflate(
		                    R.layout.subscription_item, subscriptionListView, false);
                holder = new SubscribeAct.SubscriptionHolder();
                holder.titleIcon = (ImageView)convertView.findViewById(R.id.title_icon);
                holder.itemName = (TextView)convertView.findViewById(R.id.item_name);
                holder.counter = (TextView)convertView.findViewById(R.id.item_counter);
                holder.pBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
                holder.pIcon = (ImageView)convertView.findViewById(R.id.progress_bar_hold);
                convertView.setTag(holder);
            }else {
                holder = (SubscribeAct.SubscriptionHolder)convertView.getTag();
            }
            
            Bitmap iconBmp = null;
            String iconPath = c.getIcon();
            // Only icon files under Const.ROOT plus "feed_icon/" are decoded; any other path, or a
            // file that fails to decode, gets the default icon.
            if(iconPath != null && iconPath.startsWith(Const.ROOT + "feed_icon/"))
                iconBmp = BitmapFactory.decodeFile(iconPath);
            if(iconBmp != null) {
                // The background is cleared so a recycled row does not keep the default icon
                // behind the bitmap.
                holder.titleIcon.setBackgroundResource(0);
                holder.titleIcon.setImageBitmap(iconBmp);
            }else {
                // default feed icon from the HTC framework resources
                holder.titleIcon.setBackgroundResource(33685943);
                holder.titleIcon.setImageBitmap(null);
            }
            String channelName = getChannelName(position);
            int counter = 0;
            int id = c.getChannelId();
            // Ids above zero count that channel's locked headlines; zero or below counts all
            // locked headlines.
            if(id > 0) {
                counter = mNewsManager.getLockedHeadlineCounterByChannelId(id);
            } else {
                counter = mNewsManager.getAllLockedHeadlineCounter();
            }
			holder.itemName.setText(channelName);
            holder.counter.setText(" (" + counter + ")");
            // The progress bar is set invisible on every row of this screen.
            holder.pBar.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}
}
