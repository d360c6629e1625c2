/*
 * Shows the headlines that NewsManager reports as locked, which are the starred stories, in a list
 * with a live count in both title bars. onCreate builds the views through init(), and onResume
 * then reloads the static starList, which the adapter reads for every row. Download callbacks from
 * the manager post messages to mHandler, which refreshes the list and the count on the UI thread.
 * Scrolling marks headlines as read, and the back key returns to TabSwitchAct instead of
 * finishing.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

public class StarAct  extends  Activity 
implements HtcAdapterView.OnItemClickListener, HtcAdapterView.OnItemLongClickListener,HtcAbsListView.OnScrollListener
{

	public static int starPos = -1;
	public static Headline starTarget = null;
	private StarAct context = this;
	int headlineID = 0;
	
	//For set all star list
	public static ArrayList<Headline> starList = null;
	 
	/**
	 * Created in onCreate and released in onDestroy, so it is valid only between those two calls.
	 */
	NewsManager mNewsManager = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed and ignored. Back resets the tab index to 0 and brings
		// TabSwitchAct forward with CLEAR_TOP rather than letting the default back action finish
		// this activity.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_SEARCH: 
			return true;		
		case KeyEvent.KEYCODE_BACK:
			TabSwitchAct.tabIndex =0;
			Intent intent  = new Intent();					
			intent.setClass(StarAct.this, TabSwitchAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.starview);	
		mNewsManager = new NewsManager(StarAct.this)	;	
		// init() looks views up by id, so it must run after the layout is set.
		init();	
	}
	
	@Override
	public void onDestroy()
	{ 
		NewsReaderUtil.myLog("onDESTROY in StarAct");	
		 
		// starList is static and shared with the adapter, so it is emptied and nulled here, which
		// makes getCount return 0.
		if(starList!=null)		
			   starList.clear();
		starList = null; 
		mNewsManager.release();
		super.onDestroy();
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();	
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The listener is set again on every resume, so download callbacks reach this instance.
		mNewsManager.setNewsListener(mNewsListener);			
		
		if(starList==null)
		   starList = new ArrayList<Headline>();
		starList.clear(); 
		// The list built above is thrown away; the manager's locked-headline list becomes the list
		// the adapter reads.
		starList = mNewsManager.getLockedHeadlineList();	
		NewsReaderUtil.myLog("star size "+starList.size());
		
		// This condition is true only when the list is non-null and has at least one entry.
		if(  ( starList!=null ) && ( (starList==null)  || ((starList!=null)&&(starList.size()>0)) ) )
		{ 
			noStarMsg.setVisibility(View.GONE);
		}
		else
		{
			noStarMsg.setVisibility(View.VISIBLE);
		}
		
		// Both title bars show the same text, for example the starred string followed by " (3)"
		// for three locked headlines.
		title_up.setText(getString(R.string.starred_news)+" ("+starList.size()+")");	
		title_down.setText(getString(R.string.starred_news)+" ("+starList.size()+")");
		starAdapter.notifyDataSetChanged();
		starListView.invalidate();
		// Records this screen as tab 4 while it is in front.
		TabSwitchAct.tabIndex =4;
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
 
	
	TextView title_up = null;	
	TextView title_down = null;		 
	ImageView image_1 = null;		
	int defaultFontSize = 0;
	String[] temp_fontSizeArray=null;
	int[] fontSizeArray=null;
	HtcListView starListView = null ;
	StarAdapter starAdapter = null ;
	private int timer = 0;
 	TextView  noStarMsg = null;
	private void init()
	{
		noStarMsg = (TextView)findViewById(R.id.no_content_text);			 		
		noStarMsg.setText(R.string.no_starred_stories);
		
    	title_up = (TextView)findViewById(R.id.titlename);   
    	title_down = (TextView)findViewById(R.id.titlename_down);	
    	image_1 = (ImageView)findViewById(R.id.back_image);		 
    	// The back arrow is hidden because this screen uses the back key instead.
    	image_1.setVisibility(View.INVISIBLE);			
		starListView = (HtcListView)findViewById(R.id.content_exit_htclist);	 		 
		starListView.setHeaderDividersEnabled(true);
		starListView.setBottomBorderHeight(0);
 		
	  
 		starAdapter= new StarAdapter(getApplicationContext());
		starListView.setAdapter(starAdapter);
		starListView.setFastScrollEnabled(false);	
		starListView.setVerticalScrollBarEnabled(true);
		starListView.setFocusableInTouchMode(false);
		
		starListView.setOnItemClickListener(this);
		starListView.setOnItemLongClickListener(this);
		starListView.setOnScrollListener(this);    	
		starListView.setTopBorderHeight(0);
		starListView.setBottomBorderHeight(0);
 		// A transparent cache colour hint lets the list background show through while scrolling.
 		starListView.setCacheColorHint(0x00000000);
		starAdapter.notifyDataSetChanged();
		starListView.invalidate();
		
		registerForContextMenu(starListView);     		
	}
	 
	public boolean onPrepareOptionsMenu(Menu menu) {
			// The menu is rebuilt every time it is prepared, so items never pile up. The ids
			// must match the cases in onOptionsItemSelected.
			menu.clear();
			menu.add(Menu.NONE, Const.MENU_ALL, Menu.NONE, getString(R.string.all_story)).setIcon(R.drawable.icon_menu_all_stories);
			menu.add(Menu.NONE, Const.MENU_SETTINGS,Menu.NONE , getString(R.string.settings)).setIcon(R.drawable.icon_menu_settings);
			return super.onPrepareOptionsMenu(menu);
		}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()){	
			case Const.MENU_ALL:
				 
				// The "come_from" setting is written before the glance page is started.
				NewsReaderUtil.updateSetting(StarAct.this.context, "come_from", "from all channels");
				Intent alltoGPIntent = new Intent().setClass(StarAct.this, Glance_Page_SwitchAct.class);														
				startActivity(alltoGPIntent);
				return true; 
			case Const.MENU_SETTINGS:			
				Intent settingIntent = new Intent().setClass(StarAct.this, SettingsAct.class);
				startActivity(settingIntent);	  	
				return true;
			}
			return super.onOptionsItemSelected(item);
	}
	 
	
	public void onItemClick(HtcAdapterView<?> parent, View view,
			int position, long id)  {
	 
		NewsReaderUtil.myLog(position+" ItemClick "+id);
		 
	}
	
	public boolean onItemLongClick(HtcAdapterView<?> parent, View view,
			int position, long id) {
 	 
		return false;
	}

	 
	// Marks the headlines that scroll into view as read
	public void onScroll(HtcAbsListView listview, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	 	
		// The adapter position is shifted down by one to index starList, so a first visible item
		// of 1 maps to index 0.
		firstVisibleItem--;
		if(totalItemCount==0) return;
		if(  firstVisibleItem<0 ) return;		
		 
		// Far from the end, only the top visible headline is marked read. When exactly four items
		// remain, all four are marked. For example, with 10 items, indices 0 to 5 mark one
		// headline, index 6 marks indices 6 to 9, and indices 7 to 9 mark nothing.
		if( firstVisibleItem <( totalItemCount -4 )  )
		{  
			Headline h = starList.get(firstVisibleItem);	
			if(  (h!=null) && ( !h.isReadMark()  )  )
			  mNewsManager.setHeadlineRead(h.getId(), true);
		}
		else if( firstVisibleItem==(totalItemCount-4) )
	 	{
			int offset = 0;
			for( offset=0; offset<4 ; offset++)
			{
				Headline h = starList.get(firstVisibleItem+offset);	
				if(  (h!=null) && ( !h.isReadMark() )  )
				  mNewsManager.setHeadlineRead(h.getId(), true);
			}			 
	
		}
		
	}


	 
	public void onScrollStateChanged(HtcAbsListView listview, int scrollState) {
		
	}

	
	/**
	 * Only onLoadHeadline and onDownloadHeadline do any work. Every other callback is left empty.
	 */
	private NewsManager.NewsListener mNewsListener = new NewsManager.NewsListener()
	{ 

		public void onSearchResult(boolean completed, String siteName,
				String siteUrl, String description, int err) {
			
		}
 
		public void onChannelRefresh( int channelId, int resultId ) {
			
		}
 
		public void onRefreshIntervalUpdate(long millisec) { 
			
		}

		public void onOPMLResult(int taskid, int Err) { 
			 
		}
		
		public void onLoadHeadline( int cid,String keyword, String tag,
									final ArrayList<Headline> headlineList ) {
			NewsReaderUtil.myLog("onLoadHeadline in starAct");		
			// Replaces the shared list without notifying the adapter, so the rows change on the
			// next refresh.
			starList = headlineList;
		}
		
		public void onGetAllChannel( ArrayList<Channel> channelList )
		{
			NewsReaderUtil.myLog("onGetAllChannel in starAct");		
		}
		
		public void onAddChannel( int c_id,  int ErrType ) {			
			 
		}
	 
		public void onDownloadHeadline( Headline h, int downType)
		{
			NewsReaderUtil.myLog("onDownloadHeadline downloadStatus="+downType);			 			 
			// For PREDOWNLOAD_OK the downloaded headline is locked and the list is reloaded before the
			// message is posted, so the handler's refresh sees the new entry.
			if(downType==Const.PREDOWNLOAD_OK)
			{
			   mNewsManager.setHeadlineLock( h.getId(), true);	
			   starList = mNewsManager.getLockedHeadlineList();				
			}
			mHandler.sendEmptyMessage(downType);					
		}
		
 
	};

	/**
	 * Only PREDOWNLOAD, PREDOWNLOAD_OK and UPDATE_LIST are handled; any other code passed through from
	 * onDownloadHeadline is ignored.
	 */
	Handler mHandler=new Handler(){
		// Runs on the thread that created the activity, so the view updates that come from
		// download callbacks happen here.
		public void handleMessage(Message msg)
		{
 			switch (msg.what)
			{
	 		case Const.PREDOWNLOAD: 
	 			// While a download is running, this message posts itself again every 500 ms and
	 			// keeps timer cycling from 0 to 6. For example, 6 becomes 7 and then 0. When no
	 			// download remains, the loop stops and timer is left incremented.
	 			timer++;
	 		 	if(mNewsManager.hasDownloadingHeadline())
	 		 	{
	 		 		timer = timer%7;
 	 		 	 	starAdapter.notifyDataSetChanged(); 
	 		 	 	starListView.invalidate();
		 			mHandler.sendMessageDelayed(mHandler.obtainMessage(Const.PREDOWNLOAD), 500) ;
	 		 	}
	 			break;	 			 
			case  Const.PREDOWNLOAD_OK:								
                starAdapter.notifyDataSetChanged();	
                starListView.invalidate();
                title_up.setText(getString(R.string.starred_news)+" ("+starList.size()+")");	
                title_down.setText(getString(R.string.starred_news)+" ("+starList.size()+")");						
				break; 
 			case Const.UPDATE_LIST:			     
	 		 	starList = mNewsManager.getLockedHeadlineList();	
	 		 	 
				// This branch only shows the empty message. Hiding it again happens in onResume.
				if(  ( starList==null ) || ((starList!=null)&&(starList.size()<=0)) )
				{
					noStarMsg.setVisibility(View.VISIBLE);
				}

				starAdapter.notifyDataSetChanged();  
				
				starListView.invalidate();
				title_up.setText(getString(R.string.starred_news)+" ("+starList.size()+")");
				title_down.setText(getString(R.string.starred_news)+" ("+starList.size()+")");  
				break;			 
			default: 
				break;		
			}		
		}				
	}; 


	 
	/**
	 * Reads the numeric "font_size" setting, which parseInt rejects if it is not a number. It
	 * picks the array for 14, 16, 18, 20 or 22. Any other value leaves the array from an earlier
	 * call in place. The first six entries are used in pairs of text size and maximum lines, for
	 * the title, the description and the time line in that order.
	 */
	private void setFontSize(StarHolder holder)
	{
		defaultFontSize = Integer.parseInt(NewsReaderUtil.getSettingValue(StarAct.this, "font_size")) ;
		 
		switch(defaultFontSize)
				{
					case  14:
					temp_fontSizeArray = getResources().getStringArray(R.array.FontSize_set_unit_new_samllest);
					break;
					case 16:
					temp_fontSizeArray = getResources().getStringArray(R.array.FontSize_set_unit_new_samll);
					break;
					case 18:
					temp_fontSizeArray = getResources().getStringArray(R.array.FontSize_set_unit_new_medium);
					break;
					case 20:
					temp_fontSizeArray = getResources().getStringArray(R.array.FontSize_set_unit_new_large);
					break;
					case 22:
					temp_fontSizeArray = getResources().getStringArray(R.array.FontSize_set_unit_new_largest);
					break;
			 
					default:
					break;
				}
		fontSizeArray =new int [temp_fontSizeArray.length];
		for(int count=0;count<temp_fontSizeArray.length;count++)
		{
			fontSizeArray[count]  = Integer.parseInt( temp_fontSizeArray[count] );
		}

		holder.title.setTextSize(fontSizeArray[0]);
		holder.title.setMaxLines(fontSizeArray[1]);
		holder.text1.setTextSize(fontSizeArray[2]);
		holder.text1.setMaxLines(fontSizeArray[3]);
		holder.updateTime.setTextSize(fontSizeArray[4]);		 
		holder.updateTime.setMaxLines(fontSizeArray[5]);
	 
	}
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class StarHolder
	{
		ImageView readTag = null;
		TextView title  = null;
		ImageView downBtn = null;
		ImageView image = null;
		TextView text1 = null;
		TextView updateTime = null;
		ImageView star = null;
	}
	 
	class StarAdapter extends BaseAdapter
	{
		final StarAct activity = StarAct.this;
		private LayoutInflater inflater = null;
	
		public StarAdapter(Context mContext)
		{
			inflater = LayoutInflater.from(mContext);
		}
		public int getCount()
		{
			return (starList==null)?0:starList.size() ;
		}

		public Object getItem(int position) {
			return (starList==null)?null:starList.get(position);
		}

		/**
		 * The id is simply the position, not a headline id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public int getChannelId(int position)
		{ 
			 return  (starList==null)?-1:starList.get(position).getChannelId();
		}
	
		
		public String getChannelName(int position)
		{
			 int c_Id = starList.get(position).getChannelId();
			 return  (starList==null)?"":mNewsManager.getChannelById(c_Id).getChannelName() ;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{   
			// Positions past the end of the list get a fresh, unbound row and do not touch the
			// recycled view.
			if(position>=starList.size())
			{
				return inflater.inflate(R.layout.news_common__unit_news_display, starListView, false);
			}
			final Headline selectHeadline =  starList.get(position);
			
			if(selectHeadline==null)
			{
				return inflater.inflate(R.layout.news_common__unit_news_display, starListView, false);
			}
			int channelId = getChannelId(position); 
			 
			NewsReaderUtil.hasExternalStorage();
			
			StarHolder holder = null;
					
			Bitmap bitmap = null;
		
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.news_common__unit_news_display, starListView, false);				
				holder = new StarHolder();
				holder.readTag = (ImageView)convertView.findViewById(R.id.read_tag);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.downBtn = (ImageView)convertView.findViewById(R.id.download);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.text1 = (TextView)convertView.findViewById(R.id.text1);				
				holder.updateTime = (TextView)convertView.findViewById(R.id.time);
				holder.star = (ImageView)convertView.findViewById(R.id.star);
				// Font sizes are applied only when a row is first inflated. Recycled rows keep the
				// sizes they were created with.
				setFontSize(holder); 
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (StarHolder) convertView.getTag();
			}
			
	 
			if (!selectHeadline.isReadMark()) 			 
					holder.readTag.setVisibility(View.VISIBLE);
			else
					holder.readTag.setVisibility(View.INVISIBLE);
					
	 
			holder.title.setText(selectHeadline.getTitle());
	 
			String filename = selectHeadline.getImg();
			// A thumbnail is shown only when the image path contains "imgT.jpg" and decodeFile
			// returns a bitmap. A failed decode falls back to the no-image layout.
			boolean isContainImage = filename.contains("imgT.jpg");
			 
			if(isContainImage)
			{
				if(bitmap!=null)
				{
					bitmap.recycle();					
				}
				bitmap = BitmapFactory.decodeFile(filename);
				if(  bitmap==null )
				{
					NewsReaderUtil.myLog("decode image null");
					isContainImage = false;
				}
			}
		 
			if(isContainImage  )
			{
				holder.image.setVisibility(View.VISIBLE);
				ImageView.ScaleType scaleStyle  = ImageView.ScaleType.FIT_XY;		
				holder.image.setScaleType(scaleStyle);				 
				 
				holder.image.setImageBitmap(bitmap);
		
			}
			else
			{
				 
				// GONE collapses the image slot, so the text takes its width.
				holder.image.setVisibility(View.GONE);
			}
		 
			String text = selectHeadline.getDescription();
			holder.text1.setText(text);
	 
					 
			String tmpChannelName =getString(R.string.from)+" "+mNewsManager.getChannelById(channelId).getChannelName();
			String tmpAuthor = "";
			// An empty author adds nothing, so the line reads as the update string, then the
			// "from" channel text, then a trailing space.
			if (selectHeadline.getAuthor().equals("")) {
				tmpAuthor = "";
			} else {
				tmpAuthor = getResources().getString(R.string.by) + " "+ selectHeadline.getAuthor();
			}
					 			 
		
			holder.updateTime.setText(DateTimeUtil.getUpdateString(getApplicationContext(),selectHeadline.getUpdateTime()) +" "+tmpChannelName+" "+tmpAuthor);
	 

			if(starList.get(position).isLocked())
			   holder.star.setImageResource(R.drawable.icon_list_favorite_android); 
	 		else
	 		   holder.star.setImageResource(R.drawable.icon_list_favorite_android_dim); 
	 		// A new listener is attached on each bind, carrying the current position, because
	 		// recycled rows change position.
	 		holder.star.setOnClickListener(new LockClickListener(this, position));
	 	
	 		// Unread headlines get a bold title as well as the visible read tag, and both clear
	 		// once the headline is marked read.
	 		if (!selectHeadline.isReadMark()) 			 
			    holder.title.setTypeface( Typeface.DEFAULT_BOLD);
	 	else
	 		    holder.title.setTypeface(Typeface.DEFAULT);

			return convertView;
		}
	
	}



}
