/*
 * Shows the headlines of the source picked by the "come_from" setting, either as a list or one
 * headline per page, and lets the user star, open, page through and delete them. onResume asks
 * NewsManager for all channels, and each NewsManager callback only posts a message. mHandler then
 * runs the chain: channels loaded, then all headlines, then the source's own list through
 * loadSource, after which updateViews copies the manager's current list into headlineList and
 * displayRightMode redraws. headlineList and pagePosition are shared by the list adapter, the
 * page, the menu and the buttons. clickedHeadline must be set before confirmDelete, since
 * DeleteHeadlineListener deletes whatever it holds.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

/**
 * Headlines of one source (the "come_from" setting written by the screen that starts it), shown
 * as a glance list (mode 0) or one headline per page (mode 1).
 */
public class Glance_Page_SwitchAct extends Activity
implements HtcAdapterView.OnItemClickListener, HtcAdapterView.OnItemLongClickListener
{
	/**
	 * Alias of this, used as the Context by views, dialogs and settings calls, including from
	 * DeleteHeadlineListener.
	 */
	Glance_Page_SwitchAct context = this;
	/**
	 * Created in onCreate and released in onDestroy; every channel and headline shown here is read
	 * from it, and it holds the sort order and current list that updateViews copies.
	 */
	NewsManager mNewsManager = null;
	/**
	 * The headline a confirmed delete removes; it is set by showPage, by a long press and by the
	 * delete menu item before the confirm dialog opens.
	 */
	Headline clickedHeadline = null;

	/**
	 * Codes that mNewsListener posts to mHandler: channels ready, a headline list loaded, a
	 * channel refreshed.
	 */
	private static final int MSG_CHANNELS = 1;
	private static final int MSG_LOADED = 2;
	private static final int MSG_CHANGED = 3;
	/**
	 * Item ids for the options menu, which offers them only in page mode.
	 */
	private static final int MENU_PREVIOUS = 1;
	private static final int MENU_NEXT = 2;
	private static final int MENU_BROWSE = 3;
	private static final int MENU_DELETE = 4;

	/**
	 * Picks both which list loadSource asks for and the label updateViews puts in the title; null
	 * or any value other than the ones checked means all headlines.
	 */
	private String comeFrom = null;
	/**
	 * Stays -1 unless the source is one channel or its starred headlines, where it comes from the
	 * intent extra, which itself defaults to -1.
	 */
	private int channelId = -1;
	private String keyword = null;
	// false until every headline is loaded once; only then is the source's own list asked for
	private boolean allLoaded = false;
	/**
	 * Replaced by updateViews, never changed in place; list row positions, pagePosition and the
	 * menu all index into it.
	 */
	private ArrayList<Headline> headlineList = new ArrayList<Headline>();
	/**
	 * 0 for the list, 1 for the page; kept so that mHandler redraws the same mode after a reload.
	 */
	private int displayMode = 0;
	/**
	 * Index of the headline in page mode; it can lie past the list end after a reload, and
	 * showPage clamps it before use.
	 */
	private int pagePosition = 0;

	TextView title = null;
	View noContentLayout = null;
	View glanceLayout = null;
	View pageLayout = null;
	HtcListView glanceListView = null;
	GlanceAdapter glanceAdapter = null;
	TextView pageChannel = null;
	TextView pageCounter = null;
	TextView pageTitle = null;
	TextView pageTime = null;
	ImageView pageImage = null;
	TextView pageContent = null;
	ImageView pageStar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.glance_page_switchview);
		mNewsManager = new NewsManager(context);

		// Only the source kind comes from the setting, which the starting screen writes before it
		// starts this one. The channel id or keyword comes from the matching intent extra, and the
		// all-headlines and all-starred sources need no extra.
		comeFrom = NewsReaderUtil.getSettingValue(context, "come_from");
		Intent intent = getIntent();
		if (Const.FROM_ONE_CHANNEL.equals(comeFrom))
			channelId = intent.getIntExtra(Const.FROM_ONE_CHANNEL, -1);
		else if (Const.FROM_ONE_LOCK.equals(comeFrom))
			channelId = intent.getIntExtra(Const.FROM_ONE_LOCK, -1);
		else if (Const.FROM_KEYWORD.equals(comeFrom))
			keyword = intent.getStringExtra(Const.FROM_KEYWORD);
		// The list is still empty here, so the first draw shows the no-content layout until the
		// load chain started in onResume fills it.
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.titleBar_layout);
		noContentLayout = findViewById(R.id.news_common__gps__gps__no_content_layout);
		glanceLayout = findViewById(R.id.news_common__gps__gps__glance_layout);
		pageLayout = findViewById(R.id.news_common__gps__gps__page_layout);

		glanceListView = (HtcListView) findViewById(R.id.news_common__glance_view__listview);
		glanceAdapter = new GlanceAdapter(context);
		glanceListView.setAdapter(glanceAdapter);
		glanceListView.setOnItemClickListener(this);
		glanceListView.setOnItemLongClickListener(this);

		// With attachToRoot true, inflate returns pageLayout itself, so the lookups below search
		// the page view just added to it.
		View page = LayoutInflater.from(context).inflate(R.layout.news_common__page_view, (ViewGroup) pageLayout, true);
		pageChannel = (TextView) page.findViewById(R.id.page_view2__header_channel);
		pageCounter = (TextView) page.findViewById(R.id.page_view2__header_counter);
		pageTitle = (TextView) page.findViewById(R.id.headline_title);
		pageTime = (TextView) page.findViewById(R.id.update_time);
		pageImage = (ImageView) page.findViewById(R.id.image_in_fullview);
		pageContent = (TextView) page.findViewById(R.id.content);
		pageStar = (ImageView) page.findViewById(R.id.star);
		// Both page buttons read pagePosition when clicked, so they act on the headline showPage
		// last displayed.
		pageStar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleLock(headlineList.get(pagePosition), (ImageView) v);
			}
		});
		page.findViewById(R.id.btn_webview).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLink(headlineList.get(pagePosition), new DismissListener(context));
			}
		});

		// the taskbar switches between the glance list and the page
		View taskbar = findViewById(R.id.news_common__gps__taskbar_layout);
		taskbar.findViewById(R.id.news_common__glance_view).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayRightMode(0);
			}
		});
		taskbar.findViewById(R.id.news_common__page_view).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayRightMode(1);
			}
		});
		displayRightMode(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on each resume before asking for channels, so the onGetAllChannel that starts the
		// load chain reaches this activity's handler.
		mNewsManager.setNewsListener(mNewsListener);
		// channels first, then all headlines, then the source's own list (see mHandler)
		allLoaded = false;
		mNewsManager.getAllChannel();
	}

	@Override
	public void onDestroy() {
		// Pending messages are dropped first, so no handler step touches the views or calls the
		// manager after release.
		mHandler.removeCallbacksAndMessages(null);
		mNewsManager.release();
		super.onDestroy();
	}

	/**
	 * Runs once per load chain, from mHandler after the all-headline load; its own onLoadHeadline
	 * then lets updateViews read the result. A keyword search passes channel -1.
	 */
	private void loadSource() {
		if (Const.FROM_ONE_CHANNEL.equals(comeFrom))
			mNewsManager.getHeadlineList(channelId, null, null);
		else if (Const.FROM_ALL_LOCK.equals(comeFrom))
			mNewsManager.getAllLockedHeadlineList();
		else if (Const.FROM_ONE_LOCK.equals(comeFrom))
			mNewsManager.getLockedHeadlineList(channelId);
		else if (Const.FROM_KEYWORD.equals(comeFrom))
			mNewsManager.getHeadlineList(-1, keyword, null);
		else
			mNewsManager.getAllHeadlineList();
	}

	/**
	 * Sorts the manager's current list as the "sort_order" setting says and copies it for the
	 * views; the title shows the source and the count.
	 */
	void updateViews() {
		// The order is set before the copy loop, so positions 0 to count-1 come out sorted; "old"
		// sorts increasing, and any other value, unset included, sorts decreasing.
		if ("old".equals(NewsReaderUtil.getSettingValue(context, "sort_order")))
			mNewsManager.setHeadlineOrder(NewsManager.ORDER_TYPE_INCREASE);
		else
			mNewsManager.setHeadlineOrder(NewsManager.ORDER_TYPE_DECREASE);
		// A fresh list each time; null entries from the manager are skipped, so the size can be
		// below getHeadlineNumber and the title counts only what is shown.
		headlineList = new ArrayList<Headline>();
		int count = mNewsManager.getHeadlineNumber();
		for (int i = 0; i < count; i++) {
			Headline h = mNewsManager.getHeadlineByPosition(i);
			if (h != null)
				headlineList.add(h);
		}
		String source;
		if (Const.FROM_ONE_CHANNEL.equals(comeFrom) || Const.FROM_ONE_LOCK.equals(comeFrom))
			source = getChannelName(channelId);
		else if (Const.FROM_ALL_LOCK.equals(comeFrom))
			source = getString(R.string.starred_news);
		else if (Const.FROM_KEYWORD.equals(comeFrom))
			source = keyword;
		else
			source = getString(R.string.all_story);
		// For a channel named Tech with 12 headlines, the title reads "Tech (12)"; an unknown
		// channel id gives " (12)".
		title.setText(source + " (" + headlineList.size() + ")");
		glanceAdapter.notifyDataSetChanged();
	}

	/**
	 * The no-content layout when the list is empty, else the glance list (0) or the page (1).
	 */
	void displayRightMode(int mode) {
		// The mode is stored even when the list is empty, so once content arrives mHandler shows
		// the mode last asked for.
		displayMode = mode;
		boolean empty = headlineList.size() == 0;
		noContentLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		glanceLayout.setVisibility(!empty && mode == 0 ? View.VISIBLE : View.GONE);
		pageLayout.setVisibility(!empty && mode == 1 ? View.VISIBLE : View.GONE);
		if (!empty && mode == 1)
			showPage();
		else
			glanceAdapter.notifyDataSetChanged(); // rows read or starred in the page show it
	}

	/**
	 * Called only with a non-empty list, from displayRightMode. If a reload shrinks the list to 3
	 * while pagePosition is 4, the clamp moves it to 2 and the counter reads "3/3".
	 */
	private void showPage() {
		if (pagePosition >= headlineList.size())
			pagePosition = headlineList.size() - 1;
		if (pagePosition < 0)
			pagePosition = 0;
		Headline h = headlineList.get(pagePosition);
		clickedHeadline = h;
		// Opening a page marks its headline read in the manager, and the list rows show that as a
		// normal-weight title without the read tag.
		if (!h.isReadMark())
			mNewsManager.setHeadlineRead(h.getId(), true);
		pageChannel.setText(getChannelName(h.getChannelId()));
		pageCounter.setText((pagePosition + 1) + "/" + headlineList.size());
		pageTitle.setText(h.getTitle());
		pageTime.setText(getTimeText(h));
		Bitmap bitmap = decodeImage(h);
		pageImage.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
		pageImage.setImageBitmap(bitmap);
		pageContent.setText(Html.fromHtml(h.getDescription()));
		// The star picks one of two resources by lock state; toggleLock and the list rows use the
		// same pair.
		pageStar.setImageResource(h.isLocked() ? 33686424 : 33686425);
	}

	private String getChannelName(int cid) {
		Channel channel = mNewsManager.getChannelById(cid);
		return channel == null ? "" : channel.getChannelName();
	}

	/**
	 * Builds "<update time> from <channel>" and adds " by <author>" only when the author text is
	 * not empty; getAuthor must not return null.
	 */
	private String getTimeText(Headline h) {
		String author = "";
		if (!h.getAuthor().equals(""))
			author = " " + getString(R.string.by) + " " + h.getAuthor();
		return DateTimeUtil.getUpdateString(getApplicationContext(), h.getUpdateTime())
				+ " " + getString(R.string.from) + " " + getChannelName(h.getChannelId()) + author;
	}

	// An image is shown only when its path names a stored "imgT.jpg" that decodes.
	private Bitmap decodeImage(Headline h) {
		// A missing path, or one without that file name in it, skips decoding. decodeFile gives
		// null for a file it cannot read, and the caller then hides the image too.
		String filename = h.getImg();
		if (filename == null || !filename.contains("imgT.jpg"))
			return null;
		return BitmapFactory.decodeFile(filename);
	}

	private void toggleLock(Headline h, ImageView star) {
		// The new state is the opposite of the one h reports, and the star is redrawn from h after
		// the manager call.
		mNewsManager.setHeadlineLock(h.getId(), !h.isLocked());
		star.setImageResource(h.isLocked() ? 33686424 : 33686425);
	}

	/**
	 * Opens the headline's link in the browser; a link that is no web address, or no usable
	 * network, shows a dialog instead.
	 */
	private void openLink(Headline h, DialogInterface.OnClickListener close) {
		// isNetworkUrl accepts http and https addresses, and anything else gets the bad-link
		// dialog. The network check comes second, so a bad link is reported even when offline.
		String url = h.getHeadlineURL();
		if (!URLUtil.isNetworkUrl(url)) {
			new HtcAlertDialog.Builder(context)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.error_url))
				.setNegativeButton(getString(R.string.cancel), new DismissListener(context))
				.create().show();
		} else if (!NewsReaderUtil.isRefreshable(context)) {
			// The settings button opens the wireless settings, and the cancel button runs the
			// listener the caller passes.
			new HtcAlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.network_fail))
				.setMessage(getString(R.string.network_fail_msg))
				.setPositiveButton(getString(R.string.settings), new WirelessSettingsListener(context))
				.setNegativeButton(getString(R.string.cancel), close)
				.create().show();
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * Deletes nothing itself; the OK button runs DeleteHeadlineListener on clickedHeadline, so
	 * callers set that first.
	 */
	private void confirmDelete() {
		new HtcAlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.delete_headline))
			.setMessage(getString(R.string.confirm_delete_headline))
			.setPositiveButton(getString(R.string.ok), new DeleteHeadlineListener(context))
			.setNegativeButton(getString(R.string.cancel), new DismissListener(context))
			.create().show();
	}

	/**
	 * Row positions match headlineList indexes, since the adapter reads headlineList directly.
	 */
	public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
		pagePosition = position;
		displayRightMode(1);
	}

	public boolean onItemLongClick(HtcAdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the press, so no item click and page switch follow it.
		clickedHeadline = headlineList.get(position);
		confirmDelete();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// previous, next, browse and delete act on the page, so the menu has items only there
		menu.clear();
		// The menu is rebuilt on each open. With 3 headlines and pagePosition 2, next is disabled;
		// at position 0, previous is.
		if (displayMode == 1 && headlineList.size() > 0) {
			menu.add(Menu.NONE, MENU_PREVIOUS, Menu.NONE, getString(R.string.previous_news)).setEnabled(pagePosition > 0);
			menu.add(Menu.NONE, MENU_NEXT, Menu.NONE, getString(R.string.next_news)).setEnabled(pagePosition < headlineList.size() - 1);
			menu.add(Menu.NONE, MENU_BROWSE, Menu.NONE, getString(R.string.browse));
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, getString(R.string.delete)).setIcon(R.drawable.icon_menu_delete);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PREVIOUS:
			// The bound is checked again before moving, and the page is redrawn even when the
			// position stays the same.
			if (pagePosition > 0)
				pagePosition--;
			displayRightMode(1);
			return true;
		case MENU_NEXT:
			if (pagePosition < headlineList.size() - 1)
				pagePosition++;
			displayRightMode(1);
			return true;
		case MENU_BROWSE:
			openLink(headlineList.get(pagePosition), new DismissListener(context));
			return true;
		case MENU_DELETE:
			// The headline on the page is the one the confirm dialog will delete.
			clickedHeadline = headlineList.get(pagePosition);
			confirmDelete();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The listener runs on the engine's thread (or at once when the data is cached), so it only
	 * posts to mHandler, which touches the views.
	 */
	private NewsManager.NewsListener mNewsListener = new NewsManager.NewsListener() {
		// Each callback that matters here maps to one message, and the rest do nothing on this
		// screen.
		public void onGetAllChannel(ArrayList<Channel> channelList) {
			mHandler.sendEmptyMessage(MSG_CHANNELS);
		}

		public void onLoadHeadline(int cid, String keyword, String tag, ArrayList<Headline> list) {
			mHandler.sendEmptyMessage(MSG_LOADED);
		}

		public void onChannelRefresh(int cid, int resultId) {
			mHandler.sendEmptyMessage(MSG_CHANGED);
		}

		public void onOPMLResult(int resultId, int err) {
		}

		public void onAddChannel(int cid, int err) {
		}

		public void onSearchResult(boolean completed, String siteName, String siteUrl, String description, int err) {
		}

		public void onDownloadHeadline(Headline headline, int resultId) {
		}

		public void onRefreshIntervalUpdate(long triggerTime) {
		}
	};

	/**
	 * Runs on the main thread and advances the load chain: channels lead to all headlines, the
	 * first load leads to loadSource, and later loads redraw. A channel refresh redraws only once
	 * allLoaded is set.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANNELS:
				mNewsManager.getAllHeadlineList();
				break;
			case MSG_LOADED:
				if (!allLoaded) {
					allLoaded = true;
					loadSource();
					// The break leaves the views as they are until the source's own list arrives
					// as the next MSG_LOADED.
					break;
				}
				updateViews();
				displayRightMode(displayMode);
				break;
			case MSG_CHANGED:
				if (allLoaded) {
					updateViews();
					displayRightMode(displayMode);
				}
				break;
			}
		}
	};

	private void setFontSize(GlanceHolder holder) {
		int arrayId;
		// The setting must hold a number, or parseInt throws; 14, 16, 20 and 22 pick their own
		// arrays, and any other number picks the medium one.
		switch (Integer.parseInt(NewsReaderUtil.getSettingValue(context, "font_size"))) {
		case 14: arrayId = R.array.FontSize_set_unit_new_samllest; break;
		case 16: arrayId = R.array.FontSize_set_unit_new_samll; break;
		case 20: arrayId = R.array.FontSize_set_unit_new_large; break;
		case 22: arrayId = R.array.FontSize_set_unit_new_largest; break;
		default: arrayId = R.array.FontSize_set_unit_new_medium; break;
		}
		// pairs of size and lines: title, description, time
		String[] sizes = getResources().getStringArray(arrayId);
		// The chosen array needs at least six numeric entries.
		holder.title.setTextSize(Integer.parseInt(sizes[0]));
		holder.title.setMaxLines(Integer.parseInt(sizes[1]));
		holder.text1.setTextSize(Integer.parseInt(sizes[2]));
		holder.text1.setMaxLines(Integer.parseInt(sizes[3]));
		holder.updateTime.setTextSize(Integer.parseInt(sizes[4]));
		holder.updateTime.setMaxLines(Integer.parseInt(sizes[5]));
	}

	/**
	 * Row views are found once per inflated row and kept in its tag.
	 */
	static class GlanceHolder {
		ImageView readTag = null;
		TextView title = null;
		ImageView image = null;
		TextView text1 = null;
		TextView updateTime = null;
		ImageView star = null;
	}

	private class GlanceAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public GlanceAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Follows whatever list headlineList holds, so after updateViews swaps it, the notify call
		 * shows the new rows.
		 */
		public int getCount() {
			return headlineList.size();
		}

		public Object getItem(int position) {
			return headlineList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GlanceHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_common__unit_news_display, parent, false);
				holder = new GlanceHolder();
				holder.readTag = (ImageView) convertView.findViewById(R.id.read_tag);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.updateTime = (TextView) convertView.findViewById(R.id.time);
				holder.star = (ImageView) convertView.findViewById(R.id.star);
				// Font sizes are set only when a row is inflated, so recycled rows keep the sizes
				// they were built with.
				setFontSize(holder);
				convertView.setTag(holder);
			} else {
				holder = (GlanceHolder) convertView.getTag();
			}
			final Headline h = headlineList.get(position);

			holder.readTag.setVisibility(h.isReadMark() ? View.INVISIBLE : View.VISIBLE);
			holder.title.setText(h.getTitle());
			holder.title.setTypeface(h.isReadMark() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
			Bitmap bitmap = decodeImage(h);
			if (bitmap != null) {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			holder.text1.setText(h.getDescription());
			holder.updateTime.setText(getTimeText(h));
			holder.star.setImageResource(h.isLocked() ? 33686424 : 33686425);
			// A new listener on each bind captures this row's headline, so a recycled row toggles
			// the headline it now shows.
			holder.star.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleLock(h, (ImageView) v);
				}
			});
			return convertView;
		}
	}

	static class DismissListener implements DialogInterface.OnClickListener {
		final Glance_Page_SwitchAct act;

		DismissListener(Glance_Page_SwitchAct act) {
			this.act = act;
		}

		/**
		 * Only closes the dialog; nothing else changes.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Positive button of the no-network dialog; a missing settings activity is only logged, and
	 * the dialog closes either way.
	 */
	static class WirelessSettingsListener implements DialogInterface.OnClickListener {
		final Glance_Page_SwitchAct act;

		WirelessSettingsListener(Glance_Page_SwitchAct act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Opens the system wireless settings screen in a new task.
			Intent it = new Intent(Intent.ACTION_MAIN);
			ComponentName com = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
			it.setComponent(com);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
				act.startActivity(it);
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	}

	static class DeleteHeadlineListener implements DialogInterface.OnClickListener {
		final Glance_Page_SwitchAct act;

		DeleteHeadlineListener(Glance_Page_SwitchAct act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Flags the widget for resync, deletes the clicked headline, then refreshes the views.
			NewsReaderUtil.updateSetting(act.context, "is_sync_widget", "true");
			act.mNewsManager.deleteHeadline(act.clickedHeadline.getId());
			act.updateViews();
			// The list mode follows each delete, whether it came from a long press or from the
			// page menu.
			act.displayRightMode(0);
		}
	}
}
