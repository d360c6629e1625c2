/*
 * Lists the subscribed channels under an all-stories row, with headline counts and a progress bar
 * for each refreshing channel, and handles adding, refreshing, stopping, renaming and deleting
 * channels. onCreate and onResume hand NewsManager the listeners. Each callback only posts
 * UPDATE_LIST or ADD_ONE_CHANNEL_FAIL to mHandler, and updateList rebuilds channelList from the
 * manager and redraws. Static fields carry state across screens: a URL to add on resume, newly
 * subscribed URLs to refresh, the count-loading flag, and the long-pressed channel that the rename
 * and delete dialogs read. Tapping a row writes "come_from" before starting Glance_Page_SwitchAct.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

/**
 * The subscriptions tab: row 0 is "all stories", then one row per subscribed channel with its
 * headline count and a progress bar while it refreshes.
 */
public class SubscribeAct extends Activity implements HtcAdapterView.OnItemClickListener ,HtcAdapterView.OnItemLongClickListener{
	/** Set by NewsManager while the headline counts load; the counts then come from its quick cache. */
	public static boolean isLoadingHeadlineCount = false;
	/** A URL entered in InputAct (107), added on the next resume when isAddingURL is set. */
	public static String feedURL = null;
	public static boolean isAddingURL = false;
	/** URLs of channels just subscribed elsewhere; each is refreshed once it shows up here. */
	public static ArrayList<String> newAddFeed = null;
	/**
	 * Set just before the export screen starts; this class only writes it.
	 */
	public static boolean isFromExport = false;
	/** The channel of the last long press, read by the rename and delete buttons. */
	static Channel longClickChannel = null;

	/**
	 * Alias of this, used as the Context for settings calls, including from the static listener
	 * classes.
	 */
	SubscribeAct context = this;
	/**
	 * Created in onCreate and released in onDestroy; channels, counts and refresh state are all
	 * read from it.
	 */
	NewsManager mNewsManager;
	TextView title_up = null;
	TextView title_down = null;
	HtcListView subscriptionListView = null;
	SubscriptionAdapter subscriptionAdapter = null;
	/**
	 * Refilled by updateList; row n above 0 shows entry n-1, since row 0 is all stories.
	 */
	ArrayList<Channel> channelList = new ArrayList<Channel>();

	/**
	 * Row views are found once per inflated row and kept in its tag.
	 */
	static class SubscriptionHolder {
		ImageView titleIcon;
		TextView itemName;
		TextView counter;
		ProgressBar pBar;
		ImageView pIcon;
	}

	/**
	 * Callbacks come from NewsManager's threads; they only post to mHandler.
	 */
	private NewsManager.NewsListener mNewsListener = new NewsManager.NewsListener() {

		// Every callback that changes what the rows show becomes UPDATE_LIST, so the redraw
		// happens on the main thread.
		public void onGetAllChannel(ArrayList<Channel> cList) {
			mHandler.sendEmptyMessage(Const.UPDATE_LIST);
		}

		public void onChannelRefresh(int cid, int Err) {
			mHandler.sendEmptyMessage(Const.UPDATE_LIST);
		}

		public void onLoadHeadline(int cid, String keyword, String tag, ArrayList<Headline> hList) {
			// The all-headline load has finished: counts come from the loaded headlines again.
			if (cid == -1 && keyword == null && tag == null) {
				isLoadingHeadlineCount = false;
			}
			mHandler.sendEmptyMessage(Const.UPDATE_LIST);
		}

		public void onAddChannel(int cid, int Err) {
			// A cid of -1 or a nonzero error means the add failed and brings up the error dialog;
			// on success, the new channel appears on redraw.
			mHandler.sendEmptyMessage((cid == -1 || Err != 0) ? Const.ADD_ONE_CHANNEL_FAIL : Const.UPDATE_LIST);
		}

		public void onOPMLResult(int taskid, int Err) {
		}

		public void onSearchResult(boolean complete, String siteName, String siteUrl, String desc, int Err) {
		}

		public void onDownloadHeadline(Headline hd, int Err) {
		}

		public void onRefreshIntervalUpdate(long waitTime) {
		}
	};

	/**
	 * The counts are ready, so the rows are redrawn with them.
	 */
	private NewsManager.HeadlineNumberListener mHeadlineNumberListener = new NewsManager.HeadlineNumberListener() {
		public void onAllHeadlineNumberReady() {
			mHandler.sendEmptyMessage(Const.UPDATE_LIST);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.UPDATE_LIST:
				updateList();
				break;
			case Const.ADD_ONE_CHANNEL_FAIL:
				showAlert(Const.ADD_ERROR);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscribeview);
		this.mNewsManager = new NewsManager(this);
		// init runs before any request, so the adapter exists when the first UPDATE_LIST arrives.
		init();
		// first launch: default settings; then the channels and, after them, the headline counts
		mNewsManager.checkSettings();
		// The listeners are set before the requests below, so their callbacks reach this screen.
		mNewsManager.setNewsListener(mNewsListener);
		mNewsManager.setHeadlineNumberListener(mHeadlineNumberListener);
		mNewsManager.getAllChannel();
		mNewsManager.getAllHeadlineList();
	}

	@Override
	public void onDestroy() {
		mNewsManager.release();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set again on each resume, so this screen receives the callbacks.
		mNewsManager.setNewsListener(mNewsListener);
		mNewsManager.setHeadlineNumberListener(mHeadlineNumberListener);
		// a load that ended while another screen held the listener left the flag set
		if (!NewsManager.isLoadAllHeadlineTaskRunning) {
			isLoadingHeadlineCount = false;
		}
		// a URL entered in InputAct is added now; the list follows onAddChannel
		if (isAddingURL) {
			// Cleared first, so the URL is tried once even when the channel limit or a failed
			// check stops it.
			isAddingURL = false;
			// The channel limit is checked before network and storage.
			if (mNewsManager.getChannelNumber() >= Const.MAX_FEEDS) {
				showAlert(Const.MAX_ALERT);
			} else if (canRefresh()) {
				mNewsManager.addChannel(feedURL);
			}
		}
		// Redraws on each resume, so changes made on other screens show.
		updateList();
	}

	private void init() {
		// title bar text views of the HTC framework layout
		title_up = (TextView)findViewById(34406749);
		// Both title views get the same text.
		title_down = (TextView)findViewById(34406748);
		title_up.setText(getString(R.string.subscription));
		title_down.setText(getString(R.string.subscription));

		subscriptionListView = (HtcListView)findViewById(R.id.content_htclist);
		subscriptionListView.setOnItemClickListener(this);
		subscriptionListView.setOnItemLongClickListener(this);
		subscriptionListView.setHeaderDividersEnabled(true);
		subscriptionListView.setCacheColorHint(0);
		// The border height is stored as a string resource and must parse as an integer.
		subscriptionListView.setTopBorderHeight(Integer.parseInt(
				getResources().getString(R.string.borderHeight)));
		subscriptionListView.setBottomBorderHeight(Integer.parseInt(
				getResources().getString(R.string.borderHeight)));
		subscriptionListView.setFastScrollEnabled(false);
		subscriptionListView.setVerticalScrollBarEnabled(true);
		subscriptionListView.setFocusableInTouchMode(false);
		subscriptionAdapter = new SubscriptionAdapter(this);
		subscriptionListView.setAdapter(subscriptionAdapter);
	}

	/**
	 * Reloads the rows from NewsManager and refreshes the channels listed in newAddFeed that have
	 * arrived.
	 */
	private void updateList() {
		// The same list object is cleared and refilled, since the adapter reads channelList
		// directly; the notify call follows so the rows match.
		channelList.clear();
		for (int index = 0; index < mNewsManager.getChannelNumber(); index++) {
			channelList.add(mNewsManager.getChannelByPosition(index));
		}
		subscriptionAdapter.notifyDataSetChanged();

		// Example: with URLs A and B in newAddFeed and only A in channelList, A is removed and its
		// channel refreshed, while B waits for a later call. Arrived URLs leave newAddFeed inside
		// the loop, before canRefresh, so a refused refresh is not retried here.
		if (newAddFeed != null && newAddFeed.size() > 0) {
			ArrayList<Integer> arrived = new ArrayList<Integer>();
			for (Channel c : channelList) {
				if (newAddFeed.remove(c.getChannelURL())) {
					arrived.add(c.getChannelId());
				}
			}
			// canRefresh is asked only when a channel has arrived, so its dialogs show only then.
			if (arrived.size() > 0 && canRefresh()) {
				for (int cid : arrived) {
					mNewsManager.refreshChannel(cid);
				}
				NewsReaderUtil.updateSetting(context, "refresh_status", "refreshing");
			}
		}
	}

	/**
	 * True when a refresh can run; otherwise shows the network or storage dialog.
	 */
	private boolean canRefresh() {
		// Network is checked before storage, so without a network only the network dialog shows.
		if (!NewsReaderUtil.isRefreshable(context)) {
			showAlert(Const.NO_NETWORK);
			return false;
		}
		if (!NewsReaderUtil.isEnoughInternalStorage(0L)) {
			showAlert(Const.NO_PHONESTORAGE);
			return false;
		}
		return true;
	}

	private void showAlert(int id) {
		// rebuilt on each show, so the rename and delete dialogs name the current channel
		removeDialog(id);
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case Const.MAX_ALERT:
			return alert(getString(R.string.warning), getString(R.string.max_alert), R.string.ok,
					new DismissListener(this), new DismissListener(this));
		case Const.NO_PHONESTORAGE:
			return alert(getString(R.string.warning), getString(R.string.storage_full), R.string.ok,
					new DismissListener(this), new DismissListener(this));
		case Const.ADD_ERROR:
			// Both buttons of the add-error dialog use IgnoreClickListener.
			return alert(getString(R.string.warning), getString(R.string.add_channel_error), R.string.ok,
					new IgnoreClickListener(this), new IgnoreClickListener(this));
		case Const.NO_NETWORK:
			return alert(getString(R.string.network_fail), getString(R.string.network_fail_msg), R.string.settings,
					new WirelessSettingsListener(this), new DismissListener(this));
		case Const.CONFIRM_DELETE:
			return alert(longClickChannel.getChannelName(), getString(R.string.confirm_delete), R.string.ok,
					new DeleteChannelListener(this), new DismissListener(this));
		case Const.RENAME_DIALOG:
			// Prefilled with the current name; RenameChannelListener reads its text when OK is
			// tapped.
			EditText edit = new EditText(this);
			edit.setSingleLine(true);
			edit.setText(longClickChannel.getChannelName());
			return new HtcAlertDialog.Builder(this)
					.setTitle(getString(R.string.rename))
					.setView(edit)
					.setPositiveButton(getString(R.string.ok), new RenameChannelListener(this, edit))
					.setNegativeButton(getString(R.string.cancel), new DismissListener(this))
					.create();
		}
		return null;
	}

	/**
	 * Builds the shared alert: the positive label comes from the resource id given, and the
	 * negative button is always cancel.
	 */
	private Dialog alert(String title, String message, int positive,
			DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		return new HtcAlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(positive), yes)
				.setNegativeButton(getString(R.string.cancel), no)
				.create();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (mNewsManager.hasChannelRefreshing()) {
			menu.add(Menu.NONE, Const.MENU_STOP, Menu.NONE, getString(R.string.stop)).setIcon(R.drawable.icon_menu_stop);
		} else {
			menu.add(Menu.NONE, Const.MENU_REFRESH, Menu.NONE, getString(R.string.refresh_all)).setIcon(R.drawable.icon_menu_refresh)
					.setEnabled(channelList.size() > 0);
		}
		menu.add(Menu.NONE, Const.MENU_ADD_URL, Menu.NONE, getString(R.string.add)).setIcon(33685701);
		menu.add(Menu.NONE, Const.MENU_DELETE, Menu.NONE, getString(R.string.delete_feeds)).setIcon(R.drawable.icon_menu_delete)
				.setEnabled(channelList.size() > 0);
		menu.add(Menu.NONE, Const.MENU_EXPORT, Menu.NONE, getString(R.string.export)).setIcon(R.drawable.icon_menu_export)
				.setEnabled(channelList.size() > 0);
		menu.add(Menu.NONE, Const.MENU_SETTINGS, Menu.NONE, getString(R.string.settings)).setIcon(33686731);
		menu.add(Menu.NONE, Const.MENU_ALL, Menu.NONE, getString(R.string.all_story)).setIcon(R.drawable.icon_menu_all_stories);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Const.MENU_REFRESH:
			if (canRefresh()) {
				// Only after the checks pass are all refreshes started, the status setting written
				// and the rows redrawn.
				mNewsManager.refreshAllChannel();
				NewsReaderUtil.updateSetting(context, "refresh_status", "refreshing");
				updateList();
			}
			return true;
		case Const.MENU_STOP:
			mNewsManager.stopRefreshAllChannel();
			return true;
		case Const.MENU_ADD_URL:
			startActivity(new Intent().setClass(this, SearchChannelAct4.class));
			return true;
		case Const.MENU_DELETE:
			startActivity(new Intent().setClass(this, MultiDeleteFeedAct.class));
			return true;
		case Const.MENU_EXPORT:
			isFromExport = true;
			startActivity(new Intent().setClass(this, ExportOpmlAct.class));
			return true;
		case Const.MENU_SETTINGS:
			startActivity(new Intent().setClass(this, SettingsAct.class));
			return true;
		case Const.MENU_ALL:
			goToAll();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void goToAll() {
		// The setting is written before the start, since Glance_Page_SwitchAct reads it in
		// onCreate.
		NewsReaderUtil.updateSetting(context, "come_from", Const.FROM_ALL_CHANNEL);
		startActivity(new Intent().setClass(context, Glance_Page_SwitchAct.class));
	}

	public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the "all stories" row, and every other row is one channel.
		if (position == 0) {
			goToAll();
		} else {
			NewsReaderUtil.updateSetting(context, "come_from", Const.FROM_ONE_CHANNEL);
			Intent intent = new Intent().setClass(context, Glance_Page_SwitchAct.class);
			// Row 3, for example, opens channelList entry 2; the channel id travels as the extra
			// named FROM_ONE_CHANNEL.
			intent.putExtra(Const.FROM_ONE_CHANNEL, channelList.get(position - 1).getChannelId());
			startActivity(intent);
		}
	}

	public boolean onItemLongClick(HtcAdapterView<?> parent, View view, int position, long id) {
		// The all-stories row has no menu; returning false leaves the press unhandled.
		if (position == 0) {
			return false;
		}
		longClickChannel = channelList.get(position - 1);
		// Captured at the press, so item 0 says and does stop or refresh to match the state the
		// menu showed.
		final boolean refreshing = longClickChannel.getChannelRefreshing() != 0;
		String[] items = { getString(refreshing ? R.string.stop : R.string.refresh),
				getString(R.string.rename), getString(R.string.delete) };
		new HtcAlertDialog.Builder(this).setTitle(longClickChannel.getChannelName())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// longClickChannel is read again at the tap, and it stays set for the
						// rename and delete dialogs.
						int cid = longClickChannel.getChannelId();
						switch (which) {
						case 0:
							if (refreshing) {
								mNewsManager.stopRefreshChannel(cid);
							} else if (canRefresh()) {
								mNewsManager.refreshChannel(cid);
								NewsReaderUtil.updateSetting(context, "refresh_status", "refreshing");
								updateList();
							}
							break;
						case 1:
							showAlert(Const.RENAME_DIALOG);
							break;
						case 2:
							showAlert(Const.CONFIRM_DELETE);
							break;
						}
					}
				}).create().show();
		return true;
	}

	/**
	 * Drops trailing spaces; the string must hold a non-space character.
	 */
	String clear_space(String aString) {
		// Example: "Tech  " becomes "Tech"; leading spaces stay.
		while (aString.charAt(aString.length() - 1) == ' ') {
			aString = aString.substring(0, aString.length() - 1);
		}
		return aString;
	}

	//
	//Custom adapter
	//
	private class SubscriptionAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public SubscriptionAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// One more than the channel count, for the all-stories row; with 4 channels there are
			// 5 rows.
			return channelList.size() + 1;
		}

		@Override
		public Channel getItem(int position) {
			// Row 0 gets a new Channel named with the all-stories label on each call.
			return position == 0 ? new Channel(getString(R.string.all_story)) : channelList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Channel c = this.getItem(position);
			SubscriptionHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.subscription_item, subscriptionListView, false);
				holder = new SubscriptionHolder();
				holder.titleIcon = (ImageView)convertView.findViewById(R.id.title_icon);
				holder.itemName = (TextView)convertView.findViewById(R.id.item_name);
				holder.counter = (TextView)convertView.findViewById(R.id.item_counter);
				holder.pBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
				holder.pIcon = (ImageView)convertView.findViewById(R.id.progress_bar_hold);
				convertView.setTag(holder);
			} else {
				holder = (SubscriptionHolder)convertView.getTag();
			}

			Bitmap iconBmp = null;
			String iconPath = c.getIcon();
			// Only icons stored under Const.ROOT + "feed_icon/" are decoded; otherwise, or if
			// decoding fails, the default shows.
			if (iconPath != null && iconPath.startsWith(Const.ROOT + "feed_icon/"))
				iconBmp = BitmapFactory.decodeFile(iconPath);
			if (iconBmp != null) {
				// The background is cleared so the default icon does not show behind the bitmap,
				// and the else branch clears any bitmap left on a recycled row.
				holder.titleIcon.setBackgroundResource(0);
				holder.titleIcon.setImageBitmap(iconBmp);
			} else {
				// default feed icon from the HTC framework resources
				holder.titleIcon.setBackgroundResource(33685943);
				holder.titleIcon.setImageBitmap(null);
			}

			int counter;
			boolean refreshing;
			// Row 0 counts all headlines, asking the quick cache with -1 while counts load, and
			// shows the progress bar when any channel refreshes.
			if (position == 0) {
				counter = isLoadingHeadlineCount ? mNewsManager.getChannelHeadlineNumberFromQuicklyCache(-1)
						: mNewsManager.getAllHeadlineNumber();
				refreshing = mNewsManager.hasChannelRefreshing();
			} else {
				int id = c.getChannelId();
				counter = isLoadingHeadlineCount ? mNewsManager.getChannelHeadlineNumberFromQuicklyCache(id)
						: mNewsManager.getChannelHeadlineNumber(id);
				refreshing = c.getChannelRefreshing() != 0;
			}
			holder.itemName.setText(c.getChannelName());
			// Shown as, for example, " (5)".
			holder.counter.setText(" (" + counter + ")");
			// INVISIBLE rather than GONE keeps the row layout still as the bar and the hold icon
			// swap.
			holder.pBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
			holder.pIcon.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
	}

	static class DismissListener implements DialogInterface.OnClickListener {
		final SubscribeAct act;

		DismissListener(SubscribeAct act) {
			this.act = act;
		}

		/**
		 * Only closes the dialog; no other state is touched.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class IgnoreClickListener implements DialogInterface.OnClickListener {
		final SubscribeAct act;

		IgnoreClickListener(SubscribeAct act) {
			this.act = act;
		}

		/**
		 * The click is ignored; this listener changes nothing.
		 */
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	static class WirelessSettingsListener implements DialogInterface.OnClickListener {
		final SubscribeAct act;

		WirelessSettingsListener(SubscribeAct act) {
			this.act = act;
		}

		/**
		 * Opens the system wireless settings screen with request code 0.
		 */
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// If the settings activity cannot be started, the error is only logged.
			try {
				this.act.startActivityForResult(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Confirms deletion of the long-pressed channel held in SubscribeAct.longClickChannel.
	 */
	static class DeleteChannelListener implements DialogInterface.OnClickListener {
		final SubscribeAct act;

		DeleteChannelListener(SubscribeAct act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The channel comes from the static longClickChannel, set by the last long press.
			int id = SubscribeAct.longClickChannel.getChannelId();
			// Any refresh still running for the channel is stopped before it is deleted.
			if(SubscribeAct.longClickChannel.getChannelRefreshing() != 0) {
				this.act.mNewsManager.stopRefreshChannel(id);
			}

			// The widget sync flag is written after the delete. The redraw is posted rather than
			// run, so it follows this click handler.
			this.act.mNewsManager.deleteChannel(id);
			NewsReaderUtil.updateSetting(this.act.context, "is_sync_widget", "true");
			this.act.mHandler.sendMessage(this.act.mHandler.obtainMessage(Const.UPDATE_LIST));
		}
	}

	/**
	 * Holds the dialog's text field, which is read only when OK is tapped.
	 */
	static class RenameChannelListener implements DialogInterface.OnClickListener {
		final SubscribeAct act;
		final EditText edit;

		RenameChannelListener(SubscribeAct act, EditText edit) {
			this.act = act;
			this.edit = edit;
		}

		/**
		 * Renames the long-pressed channel to the text entered in the dialog.
		 */
		public void onClick(DialogInterface dialog, int which) {
			String channelName = this.edit.getText().toString();
			// Blank or whitespace-only input is ignored, so the old name stays and no message is sent.
			if(!TextUtils.isEmpty(channelName.trim())) {
				// The trim check guarantees a non-space character, which clear_space needs in
				// order to stop; "  News " is saved as "  News".
				channelName = this.act.clear_space(channelName);
				this.act.mNewsManager.setChannelName(SubscribeAct.longClickChannel.getChannelId(), channelName);
				this.act.mHandler.sendMessage(this.act.mHandler.obtainMessage(Const.UPDATE_LIST));
			}

		}
	}
}
