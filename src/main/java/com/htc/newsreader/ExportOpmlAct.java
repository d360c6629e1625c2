/*
 * Lets the user pick feed channels and passes their ids to InputAct for OPML export. On each
 * resume it registers a listener with the NewsManager and requests all channels. The channel
 * callback sizes the selection flags and posts UPDATE_LIST, so the handler refreshes the button
 * and list instead of the callback touching views. Row taps toggle a flag and a running count, and
 * the count sets the Done button's label and enabled state. Done collects the flagged channels'
 * ids and starts InputAct; any OPML result callback closes this screen, whether the export
 * succeeded or failed.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

public class ExportOpmlAct extends Activity implements HtcAdapterView.OnItemClickListener {
	
	/**
	 * Created in onCreate and released in onDestroy; it serves channels by list position and
	 * delivers callbacks to mNewsListener.
	 */
	private NewsManager mNewsManager;
	ExportOpmlAct context = this;
	//use customized title bar
    Button btnDone = null;
    Button btnCancel = null;
    TextView title_up = null; 
    TextView title_down = null;
    ImageView image_1 = null;
    HtcListView exportListView = null;
    ExportAdapter exportAdapter = null;//corresponding listView
    /**
     * Count of true entries in isSelected, kept in step by onItemClick and reset to 0 whenever
     * isSelected is rebuilt.
     */
    private int selectCount = 0;
    /**
     * Indexed by list position, so entry i matches getChannelByPosition(i); it stays null until
     * the first onGetAllChannel.
     */
    private boolean[] isSelected = null;//save the already selected items.
    /**
     * Rebuilt on each Done press with one channel id per selected row, in list order.
     */
    private int[] exportId = null;
    InputMethodManager imm = null;//to control default input method, hidden or shown
    
    //key event: swallow the search key
    @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		
 		// Returning true marks the search key as handled, so its default action never runs; other
 		// keys get the default handling.
 		switch (keyCode) {
 		case KeyEvent.KEYCODE_SEARCH:
 		
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 		
 	}
    
    /**
     * Only onGetAllChannel and onOPMLResult act; the other callbacks are left empty.
     */
    private NewsManager.NewsListener mNewsListener = new NewsManager.NewsListener() {
		
		@Override
		public void onGetAllChannel(ArrayList<Channel> channelList) {
			// Example: with 5 flags and two of them set, a reply of 6 channels rebuilds the array
			// and zeroes the count, while a reply of 5 keeps both selections.
			final int size = channelList.size();
			// The array is sized from the channel list; later callbacks keep the current
			// selections unless the number of channels changed, which clears them.
			if (isSelected == null || isSelected.length != size) {
				selectCount = 0;
				isSelected = new boolean[size];// init boolean[]
				for (int i = 0; i < isSelected.length; i++) {
					isSelected[i] = false;
				}
			}
			mHandler.sendEmptyMessage(Const.UPDATE_LIST);
		}
		
		@Override
		public void onAddChannel(int cid, int err) {
		}
		
		@Override
		public void onDownloadHeadline(Headline headline, int Err) {
			
		}

		@Override
		public void onLoadHeadline(int cid, String keyword, String tag,
				ArrayList<Headline> headlineList) {
		}
		
		@Override
		public void onSearchResult(boolean completed, String siteName, String siteUrl,
				String description, int Err) {
			
		}

		@Override
		public void onRefreshIntervalUpdate(long interval) {
			
		}

		@Override
		public void onOPMLResult(int taskid, int Err) {
			NewsReaderUtil.myLog(" Callback Error Code "+Err);
			// Both branches finish the activity; only the log line differs.
			switch(Err){
			case Const.SUCCESS:
				NewsReaderUtil.myLog("Export finish");
				finish();
				break;
			default:
				NewsReaderUtil.myLog("Export fail");
				finish();
				break;
			}
		}

		@Override
		public void onChannelRefresh(final int channelId, int Err) {

		}
    };
    
//    implement click event listener
	private class btnDoneOnclicklistener implements View.OnClickListener{
		
		@Override
		public void onClick(View v){
			// The flags are walked in position order, so flags {true,false,true} export the
			// channels at positions 0 and 2, in that order.
			ArrayList<Channel> export = new ArrayList<Channel>();
			
			for(int i = 0 ; i < isSelected.length ; i++){//find out all the selected items.
	    		if(isSelected[i])
	    			export.add(mNewsManager.getChannelByPosition(i));
	    	}
			NewsReaderUtil.myLog("export size "+export.size());
			exportId = new int[export.size()];
			for(int j = 0 ; j < export.size() ; j++){
				exportId[j] = export.get(j).getChannelId();
			}
			
			// The activity does not finish here; it closes on Cancel or when onOPMLResult arrives.
			Intent intent = new Intent();
			intent.setClass(ExportOpmlAct.this, InputAct.class);
			intent.putExtra("chargeWord", Const.EXPORT_FEEDS);
			intent.putExtra("export_id",exportId);
			ExportOpmlAct.this.startActivity(intent);
	        
	    }
	}
    
    private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg){
    		switch(msg.what){
    			// UPDATE_LIST is sent from onGetAllChannel once the channel list is known.
    			case Const.UPDATE_LIST:
    				setExportBtnStatus();
    				exportAdapter.notifyDataSetChanged();
    				exportListView.invalidate();
    				break;
    		
    		}
    	}
    };
    
	//override: lifecycle 
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android throws if
        // it is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exportview);
        // The manager must exist before init, because the adapter's getCount reads from it.
        mNewsManager = new NewsManager(this);
        init();
        
    }
	//set property of the controls
    private void init(){
    	btnDone = (Button)findViewById(R.id.right_Button);
        btnDone.setText(R.string.export);
        btnDone.setOnClickListener(new btnDoneOnclicklistener());     
        btnCancel = (Button)findViewById(R.id.left_Button);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		finish();
        	}
        });
        // selectCount is still 0 here, so the button starts disabled with "(0)" after its label.
        setExportBtnStatus();//set done btn's status and number.
        title_up = (TextView)findViewById(R.id.title_up);
        title_down = (TextView)findViewById(R.id.title_down);
        image_1 = (ImageView)findViewById(R.id.image_1);  	
        title_up.setText(getString(R.string.export_opml));
        title_down.setText(getString(R.string.export_opml));
        image_1.setVisibility(View.INVISIBLE);
        
        exportListView = (HtcListView)findViewById(R.id.add_delete_htclist);
        exportListView.setHeaderDividersEnabled(true);
        exportListView.setTopBorderHeight(0);
        exportListView.setOnItemClickListener(this);
        exportAdapter = new ExportAdapter(this.getApplicationContext());
        exportListView.setAdapter(exportAdapter);
        
        exportListView.setFastScrollEnabled(false);
        exportListView.setVerticalScrollBarEnabled(true);
        exportListView.setFocusableInTouchMode(false);
        exportListView.setCacheColorHint(0x00000000);
    }
    //override: onResume
    @Override
    public void onResume(){
        super.onResume();
        // The listener is set before the channel request, so that request's callback reaches this
        // screen.
        mNewsManager.setNewsListener(mNewsListener);
        mNewsManager.getAllChannel();//necessary to retrieve channel list.
        // Redraws the rows with the current flags; the row count comes from NewsManager.
        exportAdapter.notifyDataSetChanged();
        exportListView.invalidate();
        NewsReaderUtil.myLog("");
    }
    @Override
    public void onDestroy() {
        // The NewsManager made in onCreate is released, as every other screen does.
        mNewsManager.release();
        super.onDestroy();
    }
    
    private void setExportBtnStatus(){   
        // Example: with two rows checked the button is enabled and reads the export string
        // followed by " (2)".
        btnDone.setEnabled(selectCount != 0);
        btnDone.setText(getString(R.string.export)+" ("+selectCount+")");
    }

    //implement adpter click event listener
    @Override
	public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {

    	// The tapped row's check state decides the toggle direction; getView sets that state from
    	// isSelected, so the view and the flag agree.
    	CheckedTextView checkbox = (CheckedTextView)view.findViewById(R.id.checkbox);
    	//set button's text and its status
    	if(!checkbox.isChecked()){//item being checked now
    		selectCount++;
        	setExportBtnStatus();
    		isSelected[position] = true;//set boolean[] selected status
    		checkbox.setChecked(true);//set check status
    		// This is the same value getView uses for a selected row.
    		checkbox.setCheckMarkDrawable(33685820);//set check sign
    	}else{//item being unchecked now
    		selectCount--;
		    setExportBtnStatus();
			isSelected[position] = false;
    		checkbox.setChecked(false);
    		checkbox.setCheckMarkDrawable(33685818);
    	}
	
    }
    /*
     * holder class, not used.
     */    
    static class ExportHolder{
        TextView item = null;
        CheckedTextView checkbox = null;
    }
    /***************************
     * extends base adapter
     *
     */
    private class ExportAdapter extends BaseAdapter {

    	private LayoutInflater inflater = null;
    	
    	public ExportAdapter(Context mContext) {
    		this.inflater = LayoutInflater.from(mContext);
    	}
    	
    	// get total number of channels
    	public int getCount() {
    		// Rows follow NewsManager's channel order, which is the same indexing that isSelected
    		// and the Done handler use.
    		return mNewsManager.getChannelNumber();
    	}

    	// get the item by the specific position 
    	public String getItem(int position) {
            return mNewsManager.getChannelByPosition(position).getChannelName();
    	}

    	public long getItemId(int position) {
    		return position;
    	}
    	public int getChannelId(int position){
    		return mNewsManager.getChannelByPosition(position).getChannelId(); 
    	}
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		View view = inflater.inflate(R.layout.export_item, exportListView, false);
            TextView item = (TextView)view.findViewById(R.id.title);
            CheckedTextView checkbox = (CheckedTextView)view.findViewById(R.id.checkbox);
			item.setText(getItem(position));
			checkbox.setChecked(isSelected[position]);
			// The check mark is chosen from the same flag as the check state, as onItemClick does.
			if(!isSelected[position]){
				checkbox.setCheckMarkDrawable(33685818);
			}else{
				checkbox.setCheckMarkDrawable(33685820);
			}
            return view;   		
   		} 		   	
    } 	
}
