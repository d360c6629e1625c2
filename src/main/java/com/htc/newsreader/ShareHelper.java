/*
 * Collects the activities that accept an image send intent, using two PackageManager queries, into
 * three parallel lists of activity info, label and icon that share one index per entry.
 * getAllPackageNameList and getAllLabelArray rebuild package names and labels from those lists,
 * while getLabelArray and getIconList pick entries by the indices held in orderList.
 * getShareAdapterInstance wraps a label array and icon list in ShareAdapter for a chooser list.
 * ShareListener maps a clicked position through shareMethods to a package name and sends the
 * headline to that package, so shareMethods must list package names in the same order as the shown
 * entries.
 */
package com.htc.newsreader;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.roseclient.Headline;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

	/**
	 * Dispatches a dialog click by the item's position and keeps the context used to start
	 * activities and the headline that is shared.
	 */
	public class ShareListener implements DialogInterface.OnClickListener{


		Context userContext = null;
		Headline clickedHeadline = null;
		
		public ShareListener(Context context, Headline headline){
			this.userContext = context;
			this.clickedHeadline = headline;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int clickedItem) {
			// Each branch compares the package name at the clicked position in shareMethods with
			// one constant, and a name matching none goes to onNewItemClick. The position must be
			// a valid index into shareMethods, so that list has to be filled in dialog order
			// before the dialog is shown.
			if(shareMethods.get(clickedItem).equals(DefaultPackageNames.MESSAGE))
				onMessageClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.MAIL))
				onMailClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.GMAIL))
				onGMailClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.PEEP))
				onPeepClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.PLURK))
				onPlurkClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.HTCFACEBOOK))
				onHtcFacebookClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.PICASA))
				onPicasaClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.BLUETOOTH))
				onBlueToothClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.FACEBOOK))
				onFacebookClick();
			
			else if(shareMethods.get(clickedItem).equals(DefaultPackageNames.FLICKER))
				onFlickerClick();
			
			else
				onNewItemClick(shareMethods.get(clickedItem));
			
			// The dialog is dismissed after whichever branch ran, including branches that start no
			// activity.
			dialog.dismiss();
			
		}

		public void onMessageClick(){
			// The headline is only sent while NewsManager still reports it by id; otherwise the
			// click just closes the dialog.
			if(NewsManager.isHeadlineExist(clickedHeadline.getId())){
				Intent intent = new Intent();
				// setPackage limits resolution of the send intent to activities of that one
				// package.
				intent.setPackage(DefaultPackageNames.MESSAGE);
				intent.setAction(android.content.Intent.ACTION_SEND);
				// The message text is the title, a newline and the URL, passed in the sms_body
				// extra rather than EXTRA_TEXT.
				intent.putExtra("sms_body", clickedHeadline.getTitle() + "\n" + clickedHeadline.getHeadlineURL());
				intent.setType("text/plain");
				this.userContext.startActivity(intent);
			}
		}
		
		public void onMailClick(){
			// Same existence check as onMessageClick.
			if(NewsManager.isHeadlineExist(clickedHeadline.getId())){
				Intent intent = new Intent();
				intent.setPackage(DefaultPackageNames.MAIL);
				intent.setAction(android.content.Intent.ACTION_SEND);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The stream at Const.SHARE_URI is attached with type image/png, while the subject
				// carries the title and the text carries the URL followed by the description.
				Uri uri = Uri.parse(Const.SHARE_URI);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, clickedHeadline.getTitle());
				String content = clickedHeadline.getHeadlineURL() + "\n" + clickedHeadline.getDescription();
				intent.putExtra(Intent.EXTRA_TEXT, content);
	            intent.setType("image/png");
				this.userContext.startActivity(intent);
			}
			
		}
		
		public void onGMailClick(){
			if(NewsManager.isHeadlineExist(clickedHeadline.getId())){
				Intent intent = new Intent();
				intent.setPackage(DefaultPackageNames.GMAIL);
				intent.setAction(android.content.Intent.ACTION_SEND);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Same payload as onMailClick, addressed to the other mail package.
				Uri uriGMail = Uri.parse(Const.SHARE_URI);
				intent.putExtra(Intent.EXTRA_STREAM, uriGMail);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, clickedHeadline.getTitle());
				String contentGMail = clickedHeadline.getHeadlineURL() + "\n" + clickedHeadline.getDescription();
				intent.putExtra(Intent.EXTRA_TEXT, contentGMail);
	            intent.setType("image/png");
				this.userContext.startActivity(intent);
			}
		}
		
		public void onPeepClick(){
		}
		
		public void onPlurkClick(){
		}
		
		public void onHtcFacebookClick(){
			// Package names come back in the same order as mAllActivityInfoList, so the index
			// where the name matches picks the matching ActivityInfo. For names [a, HTCFACEBOOK,
			// b] the loop stops with count 1 and uses entry 1. The package must be among the
			// queried activities, since activityInfo is read after the loop without a check.
			ActivityInfo activityInfo = null; 
			int count = 0;
			for(String packageName:getAllPackageNameList()){
				if(packageName.equals(DefaultPackageNames.HTCFACEBOOK)){
					activityInfo = mAllActivityInfoList.get(count);
					break;
				}
				count++;
			}
			Uri uriFacebook = Uri.parse(Const.SHARE_URI);
			Intent intent = new Intent();
	        // setComponent targets the exact activity found. Unlike the mail and message handlers,
	        // this one skips the headline existence check and sends only the image stream, with no
	        // text.
	        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,activityInfo.name));
	        intent.setAction(android.content.Intent.ACTION_SEND);
	        intent.putExtra(Intent.EXTRA_STREAM, uriFacebook);
	        intent.setType("image/png");
	        this.userContext.startActivity(intent);
		}
		
		public void onPicasaClick(){
		}
		
		public void onBlueToothClick(){
		}
		
		public void onFacebookClick(){
		}
		
		public void onFlickerClick(){
		}
		
		public void onNewItemClick(String newItem){
		}
		
		
	}
	
	
	/**
	 * Used both for the two queries and for loading each entry's label and icon.
	 */
	private PackageManager mPackageManager = null;
	
	/**
	 * Holds the most recent query result; both constructor queries reuse it.
	 */
	private List<ResolveInfo> applicationInfoList = null;
	/**
	 * The three mAll lists are filled together in the constructor, so index i in each describes
	 * the same activity.
	 */
	private ArrayList<ActivityInfo> mAllActivityInfoList = null;
	private ArrayList<CharSequence> mAllLabelList = null;
	private ArrayList<Drawable> mAllIconList = null;
	
	
	public ShareAdapter shareAdapter = null;
	public ShareListener shareListener = null;
	
	
	/**
	 * Indices into the mAll lists that choose which entries getLabelArray and getIconList return,
	 * and in what order.
	 */
	ArrayList<Integer> orderList = null;
	/**
	 * Package names indexed by dialog position, read by ShareListener.onClick.
	 */
	ArrayList<String>  shareMethods = null;
	
	
	/**
	 * Queries run only here, so activities installed later appear only in a newly built
	 * ShareHelper.
	 */
	public ShareHelper(Context context) {
		mPackageManager = context.getPackageManager();
		mAllLabelList = new ArrayList<CharSequence>();
		mAllActivityInfoList = new ArrayList<ActivityInfo>();
		mAllIconList = new ArrayList<Drawable>();
		
		orderList = new ArrayList<Integer>();
		shareMethods = new ArrayList<String>();
		
		
		//get the first part of user share to phone
		Intent share = new Intent(Intent.ACTION_SEND);
        // Any activity that accepts ACTION_SEND for an image type is collected.
        share.setType("image/*");
        
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, the ones an
        // implicit startActivity can reach.
        applicationInfoList = mPackageManager.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        
        
        // Labels and icons are loaded once here rather than on each display.
        for(ResolveInfo info: applicationInfoList){
        	mAllActivityInfoList.add(info.activityInfo);
            mAllLabelList.add(info.loadLabel(mPackageManager));
            mAllIconList.add(info.loadIcon(mPackageManager));
        }
        
		//get the second part of user share to phone
		Intent share2 = new Intent("android.intent.action.SEND_MSG");
        share2.setType("image/*");
        applicationInfoList = null;
        // Results of the SEND_MSG query are appended after the first batch without deduplication,
        // so an activity matching both actions gets two entries.
        applicationInfoList = mPackageManager.queryIntentActivities(share2, PackageManager.MATCH_DEFAULT_ONLY);
        
        for(ResolveInfo info: applicationInfoList){
        	mAllActivityInfoList.add(info.activityInfo);
            mAllLabelList.add(info.loadLabel(mPackageManager));
            mAllIconList.add(info.loadIcon(mPackageManager));
        }
        
	}
	
	/**
	 * Builds a fresh list of package names in mAll order; it returns null, not an empty list, when
	 * no activity was found.
	 */
	public ArrayList<String> getAllPackageNameList(){
		
		ArrayList<String> tmpPackageNameList = null;
		
		if(mAllActivityInfoList.size() > 0){
			
			tmpPackageNameList = new ArrayList<String>();
			
			for(ActivityInfo tmpActivityInfo:mAllActivityInfoList){
				tmpPackageNameList.add(tmpActivityInfo.packageName);
			}
			
		}
		
		return tmpPackageNameList;
		
	}
	
	/**
	 * Copies the labels into a new array in mAll order, or returns null when the list is empty.
	 */
	public CharSequence[] getAllLabelArray(){
		
		CharSequence[] tmpLabelArray = null;
		
		if(mAllLabelList.size() > 0){
			
			tmpLabelArray = new CharSequence[mAllLabelList.size()];
			int count = 0;
			for(CharSequence tmpLabel:mAllLabelList){
				tmpLabelArray[count] = tmpLabel;
				count++;
			}
		}
		
		return tmpLabelArray;
		
	}
	
	public ArrayList<Drawable> getAllIconList(){
		// Returns the internal list itself, so changes made by the caller change this helper's
		// icons.
		return mAllIconList;
	}
	
	/**
	 * Logs every package name and then every label, numbered by index, with userName as the log
	 * tag.
	 */
	public void printAllInfo(String userName){
		
		Log.i(userName, "===========================");
		Log.i(userName, "Print Infomation...");
		
		int count = 0;
		Log.i(userName, "<Package names>");
		for(String tmpPackageName:getAllPackageNameList()){
			Log.i(userName, "num_" + count + ": " + tmpPackageName);
			count++;
		}
		
		count = 0;
		Log.i(userName, "\n<Labels>");
		for(CharSequence tmpLabel:getAllLabelArray()){
			Log.i(userName, "num_" + count + ": " + tmpLabel.toString());
			count++;
		}
		
		Log.i(userName, "===========================");
		
	}
	
	
	public void setShareMethods(){
	}
	
	//labels of the entries listed in orderList
	public CharSequence[] getLabelArray(){
		CharSequence[] tmpLabelArray = null;
		if(orderList.size() > 0){
			tmpLabelArray = new CharSequence[orderList.size()];
			
			int count = 0;
			for(int order:orderList){
				// getAllLabelArray rebuilds the full array on each iteration, and every value in
				// orderList must be a valid index into it. With orderList [2, 0], the result holds
				// the labels of entries 2 and 0.
				tmpLabelArray[count] = getAllLabelArray()[order];
				count++;
			}
		}
		
		return tmpLabelArray;
		
	}
	
	//icons of the entries listed in orderList
	public ArrayList<Drawable> getIconList(){
		ArrayList<Drawable> tmpIconList = null;
		
		if(orderList.size() > 0){
			tmpIconList = new ArrayList<Drawable>();
			
			int count = 0;
			for(int order:orderList){
				// Icons are picked by the same indices, so with one orderList label k and icon k
				// describe the same activity.
				tmpIconList.add(getAllIconList().get(order));
				count++;
			}
		}
		
		return tmpIconList;
		
	}
	
	/**
	 * Replaces shareAdapter with a new adapter; labels and icons must match in length and order,
	 * because getView reads both at one position.
	 */
	public void getShareAdapterInstance(Context context, CharSequence[] labels, ArrayList<Drawable> icons){
		
		shareAdapter = new ShareAdapter(context, labels, icons);
		
	}
	
	//for Custom Adapter - ShareAdapter
	public class ShareAdapter extends BaseAdapter{

		/**
		 * The adapter does not copy labelArray or iconList; it keeps the references it is given.
		 */
		LayoutInflater inflater = null;
		CharSequence[] labelArray = null;
		ArrayList<Drawable> iconList = null;
		
		public ShareAdapter(Context context, CharSequence[] labels, ArrayList<Drawable> icons){
			inflater = LayoutInflater.from(context);
			labelArray = labels;
			iconList = icons;
		}
		
		@Override
		public int getCount() {
			// A null label array yields an empty list.
			return labelArray == null ? 0:labelArray.length;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are both just the position; callers map positions back to entries
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Looks up the three framework views once for each newly inflated row.
		 */
		private void findShareHolderViews(View convertView, ShareHolder shareHolder){
			shareHolder.label = (TextView)convertView.findViewById(android.R.id.text1);
			shareHolder.hidePart = (TextView)convertView.findViewById(android.R.id.text2);
			shareHolder.icon = (ImageView)convertView.findViewById(android.R.id.icon);
		}
		/**
		 * Stored in the row's tag so recycled rows skip the view lookups.
		 */
		class ShareHolder {
			TextView label = null;
			TextView hidePart = null;
			ImageView icon = null;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareHolder shareHolder;
			if(convertView == null){
				// framework list item layout with text1, text2 and icon
				convertView = inflater.inflate(17367122, parent, false);
				shareHolder = new ShareHolder();
				findShareHolderViews(convertView, shareHolder);
				convertView.setTag(shareHolder);
			}else{
				shareHolder = (ShareHolder)convertView.getTag();
			}

			shareHolder.label.setText(labelArray[position]);
			// The second text line is hidden on every bind, so each row shows only label and icon.
			shareHolder.hidePart.setVisibility(View.GONE);
			shareHolder.icon.setImageDrawable(iconList.get(position));
			
			return convertView;
		}


	}
	
	/**
	 * Package names that onClick compares against; a package not listed here goes to
	 * onNewItemClick.
	 */
	public static class DefaultPackageNames{
		public static final String MESSAGE = "com.android.mms";
		public static final String MAIL = "com.htc.android.mail";
		public static final String GMAIL = "com.google.android.gm";
		public static final String PEEP = "com.htc.htctwitter";
		public static final String PLURK = "com.htc.socialnetwork.plurk";
		public static final String HTCFACEBOOK = "com.htc.socialnetwork.facebook";
		public static final String PICASA = "com.google.android.apps.uploader"; 
		public static final String BLUETOOTH = "com.android.bluetooth";
		public static final String FACEBOOK = "com.facebook.katana";
		public static final String FLICKER = "com.htc.socialnetwork.flickr";	
	}
	
}
