/*
 * Lets the user tick any number of subscribed channels in a list and delete them in one step. A
 * boolean array indexed by list position holds the ticks, and a counter tracks how many are set.
 * Item clicks, the select-all and deselect-all menu, and the adapter's row views all read or write
 * these two, and setDeleteBtnStatus shows the count on the Delete button. Pressing Delete posts a
 * start message to the handler, which collects the ticked channel ids, stops any running refresh,
 * asks the manager to delete each channel and shows a progress dialog. The screen closes shortly
 * after the manager reports the last id deleted, or after a two-minute fallback delay.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.app.HtcProgressDialog;
import com.htc.roseclient.Channel;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

public class MultiDeleteFeedAct extends Activity implements
		HtcAdapterView.OnItemClickListener,NewsManager.DeleteChannelListener {

	/**
	 * Supplies the channel count and channels by position or id, performs the deletes and calls
	 * back through DeleteChannelListener. It is created in onCreate and released in onDestroy.
	 */
	private NewsManager mNewsManager;

	private final boolean LOG = false;
	MultiDeleteFeedAct context = this;
	TextView title = null;
	HtcListView multiDeleteListView = null;
	MultiDeleteAdapter multiDeleteAdapter = null;

	Button btnDone = null;
	Button btnCancel = null;

	TextView title_up = null;
	TextView title_down = null;
	ImageView image_1 = null;

	/**
	 * Number of ticked rows, kept in step with isSelected by onItemClick and
	 * onOptionsItemSelected. setDeleteBtnStatus disables the Delete button while it is zero or
	 * below.
	 */
	int deletecount = 0;
	/**
	 * Holds one flag per channel position. Its length is set from the channel count in init and
	 * checked against the adapter count in onResume.
	 */
	boolean[] isSelected = null;
	/**
	 * Id of the last channel passed to deleteChannel; only the finish callback for this id closes
	 * the screen early. It stays -99 until a deletion runs.
	 */
	int check_Lastcid = -99;
	/**
	 * Set once deletion starts; from then on Back does nothing and getView stops filling rows.
	 */
	private boolean isDeleteStart = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;

		switch (keyCode) {
		// Returning true marks the Search key as handled, so it goes no further.
		case KeyEvent.KEYCODE_SEARCH:
			res = true;
			break;

		// Back is ignored while deleting, so the screen only closes through DELETE_CHANNEL_OK.
		case KeyEvent.KEYCODE_BACK:
			if (isDeleteStart == true) {
				res = true;
			} else {
				res = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			res = super.onKeyDown(keyCode, event);

			break;
		}
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.multideleteview);
		// The manager has to exist before init, which reads the channel count from it to size
		// isSelected.
		mNewsManager = new NewsManager(this);
		mNewsManager.setDeleteChannelListener(this);
        init();

	}

	@Override
	public void onDestroy() {

		NewsReaderUtil.myLog(" MultiDeleteAct onDestroy");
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

        // With no internal storage to spare, the screen shows a short notice and closes straight
        // away.
        if (!NewsReaderUtil.isEnoughInternalStorage(0L)) {
            Toast.makeText(this, R.string.storage_full, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A new adapter is attached on every resume, so the list shows the manager's current
            // channels.
            multiDeleteAdapter = new MultiDeleteAdapter(
                    getApplicationContext());
            this.multiDeleteListView.setAdapter(multiDeleteAdapter);

            multiDeleteAdapter.notifyDataSetChanged();
            multiDeleteListView.invalidate();
            // If the channel count changed while paused, the selection array is rebuilt so its
            // positions match the adapter again. This clears every selection and the count.
            if (isSelected.length != multiDeleteAdapter.getCount()) {
                init();
            }
        }
	}


	@Override
	public void onPause() {
		NewsReaderUtil.myLog(" MultiDeleteAct onPause ");

		super.onPause();
	}

	/**
	 * Finds the views, wires the two buttons and the list, and resets the selection. deletecount
	 * goes to zero and isSelected is recreated with one false entry per channel. It runs from
	 * onCreate and again from onResume when the channel count has changed.
	 */
	private void init() {

		deletecount = 0;
		title_up = (TextView) this.findViewById(R.id.title_up);
		title_down = (TextView) this.findViewById(R.id.title_down);
		image_1 = (ImageView) this.findViewById(R.id.image_1);

		title_up.setText(getString(R.string.delete_subscription));
		title_down.setText(getString(R.string.delete_subscription));
		image_1.setVisibility(View.INVISIBLE);

		btnDone = (Button) this.findViewById(R.id.done);
		btnDone.setText(R.string.delete);
		btnDone.setOnClickListener(new btnDoneOnclicklistener());

		btnCancel = (Button) this.findViewById(R.id.cancel);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MultiDeleteFeedAct.this.finish();
			}
		});

		// deletecount is zero at this point, so Delete starts disabled with a count of 0 in its
		// label.
		setDeleteBtnStatus();

		multiDeleteListView = (HtcListView) this
				.findViewById(R.id.add_delete_htclist);
		multiDeleteListView.setOnItemClickListener(this);

		multiDeleteListView.setHeaderDividersEnabled(true);
		multiDeleteListView.setCacheColorHint(Color.TRANSPARENT);

		// The border height is stored as a string resource and parsed to an int here.
		multiDeleteListView.setTopBorderHeight(Integer
				.parseInt(getResources().getString(R.string.borderHeight)));
		multiDeleteListView.setBottomBorderHeight(Integer
				.parseInt(getResources().getString(R.string.borderHeight)));

		multiDeleteListView.setFastScrollEnabled(false);
		multiDeleteListView.setVerticalScrollBarEnabled(true);

		multiDeleteListView.setFocusableInTouchMode(false);

		int size = mNewsManager.getChannelNumber();

		isSelected = null;
		isSelected = new boolean[size];
		for (int i = 0; i < isSelected.length; i++) {
			isSelected[i] = false;
		}


	}

	/**
	 * Toggles the clicked row based on its check view's current state, then updates the flag at
	 * the same position, the counter and the Delete button. For example, with three channels and
	 * none ticked, clicking row 1 sets isSelected[1] to true and the label shows (1).
	 */
	public void onItemClick(HtcAdapterView<?> parent, View view, int position,
			long id) {

		NewsReaderUtil.myLog(" Click Item " + position + " " + id);
		final CheckedTextView chktxt = (CheckedTextView) view
				.findViewById(R.id.checkbox);

		if (!chktxt.isChecked()) {
			deletecount += 1;
			setDeleteBtnStatus();
			isSelected[position] = true;
			NewsReaderUtil.myLog(String.valueOf(deletecount));

			chktxt.setChecked(true);
			// The check-mark drawable is switched together with the checked state.
			chktxt.setCheckMarkDrawable(33685832);

		} else {
			deletecount -= 1;
			setDeleteBtnStatus();
			isSelected[position] = false;
			NewsReaderUtil.myLog(String.valueOf(deletecount));

			chktxt.setChecked(false);
			chktxt.setCheckMarkDrawable(33685830);
		}


	}

	/**
	 * Both branches write the same label: the delete string followed by the count in brackets,
	 * such as "(2)". Only the enabled state differs.
	 */
	private void setDeleteBtnStatus() {
		if (deletecount <= 0) {
			btnDone.setEnabled(false);
			btnDone.setText(getResources().getString(R.string.delete) + " (" + deletecount + ")");
		} else {
			btnDone.setEnabled(true);
			btnDone.setText(getResources().getString(R.string.delete) + " (" + deletecount + ")");
		}
	}

	/**
	 * Created together with the activity, so its messages run on the activity's thread, where
	 * showDialog, removeDialog and finish are called.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// DELETE_CHANNEL_START starts the deletion and DELETE_CHANNEL_OK closes the screen.
			// DELETING is the progress dialog id used in onCreateDialog.
			case Const.DELETE_CHANNEL_START:
				// Set before deleting, so Back and row filling are blocked for the rest of the
				// run.
				isDeleteStart = true;
				deleteSelectedChannel();
				showDialog(Const.DELETING);

				break;
			case Const.DELETE_CHANNEL_OK:
				removeDialog(Const.DELETING);
				context.finish();
				break;

			}
		}
	};

	/**
	 * A first pass turns ticked positions into channel ids. The second pass then works only with
	 * ids.
	 */
	private void deleteSelectedChannel() {

		ArrayList<Integer> seletedArray = new ArrayList<Integer>();

		for (int i = 0; i < isSelected.length; i++) {

			if (isSelected[i]) {
				seletedArray
						.add(mNewsManager.getChannelByPosition(i).getChannelId());
			}
		}

		for (int i = 0 ; i < seletedArray.size() ; i++) {

			Integer cid = seletedArray.get(i);
			Channel c = mNewsManager.getChannelById(cid);
			// A channel that is still refreshing has its refresh stopped before it is deleted.
			if(c.getChannelRefreshing() != 0)
				mNewsManager.stopRefreshChannel(cid);
			// Records the last id so that onDeleteSingleChannelFinish can tell when the final
			// delete has reported back.
			if(i==seletedArray.size()-1) {
				check_Lastcid = cid;
			}
			mNewsManager.deleteChannel(cid);
		}

		NewsReaderUtil.updateSetting(context, "is_sync_widget", "true");

		// fallback: close the screen if the last delete callback never arrives
		mHandler.sendEmptyMessageDelayed(Const.DELETE_CHANNEL_OK, 120000L);

	}

	/**
	 * Called by showDialog the first time the DELETING id is used, and removeDialog discards it.
	 * Any other id returns null, so no dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		HtcProgressDialog mProgressDialog;
		switch (id) {
		case Const.DELETING:// progress while deleting
			mProgressDialog = new HtcProgressDialog(this);

			mProgressDialog.setIcon(android.R.drawable.ic_dialog_alert);

			mProgressDialog.setTitle(R.string.please_waiting);
			mProgressDialog.setMessage(getString(R.string.delete_channels));
			mProgressDialog.setInverseBackgroundForced(false);


			dialog = mProgressDialog;
			break;
		default:
			break;

		}

		return dialog;
	}


	/**
	 * The three results of getSelectedState; they are only compared with each other.
	 */
	class SelectedState {
		public final static int someSelected = -1;
		public final static int allSelected = 1;
		public final static int allUnselected = 0;
	}

	/**
	 * Counts the ticked flags. A count of zero gives allUnselected, a full count gives
	 * allSelected, and anything between gives someSelected. With no channels the count is 0, so
	 * the result is allUnselected.
	 */
	private int getSelectedState()// indicates whether none, all or some items are checked
	{
		int select_count = 0;
		for (int i = 0; i < isSelected.length; i++) {
			if (isSelected[i])
				select_count++;
		}

		return select_count == 0 ? SelectedState.allUnselected
				: (select_count == isSelected.length) ? SelectedState.allSelected
						: SelectedState.someSelected;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens so that its enabled items follow the current
		// selection. Select all is disabled when every row is ticked, and Deselect all is disabled
		// when none is.
		menu.clear();
		int selectstate = this.getSelectedState();

		if (selectstate == SelectedState.allSelected) {
			MenuItem menuitem = menu.add(Menu.NONE, Const.SELECT_ALL, Menu.NONE, R.string.select_all)
					.setIcon(33685728);
			menuitem.setEnabled(false);
			menu.add(Menu.NONE, Const.DESELECT_ALL, Menu.NONE, R.string.deselect_all).setIcon(
					33685729)
					.setEnabled(true);
		} else if (selectstate == SelectedState.allUnselected) {
			menu.add(Menu.NONE, Const.SELECT_ALL, Menu.NONE, R.string.select_all).setIcon(
					33685728).setEnabled(true);
			menu.add(Menu.NONE, Const.DESELECT_ALL, Menu.NONE, R.string.deselect_all).setIcon(
					33685729).setEnabled(false);
		} else {
			menu.add(Menu.NONE, Const.SELECT_ALL, Menu.NONE, R.string.select_all).setIcon(
					33685728).setEnabled(true);
			menu.add(Menu.NONE, Const.DESELECT_ALL, Menu.NONE, R.string.deselect_all).setIcon(
					33685729).setEnabled(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets every flag and the counter together so the two agree, then redraws the rows, which read
	 * isSelected in getView. Other item ids leave the selection as it is but still refresh the
	 * list.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean select;
		switch (item.getItemId()) {

		case Const.SELECT_ALL:
			select = true;
			for (int i = 0; i < isSelected.length; i++) {
				isSelected[i] = select;
			}
			deletecount = isSelected.length;

			break;
		case Const.DESELECT_ALL:
			select = false;

			for (int i = 0; i < isSelected.length; i++) {
				isSelected[i] = select;
			}
			deletecount = 0;
			break;

		}

		multiDeleteAdapter.notifyDataSetChanged();
		multiDeleteListView.invalidate();
		setDeleteBtnStatus();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Disables both buttons, so deletion cannot start twice or be cancelled midway. The actual
	 * work runs when the handler takes the start message.
	 */
	private class btnDoneOnclicklistener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			NewsReaderUtil.myLog("starting deleting");
			btnCancel.setEnabled(false);
			mHandler.sendMessage(mHandler.obtainMessage(Const.DELETE_CHANNEL_START));
			btnDone.setEnabled(false);
		}

	}

	/**
	 * Queries the manager on every call, so the count and rows follow its current channel list.
	 */
	private class MultiDeleteAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		public MultiDeleteAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {


			return mNewsManager.getChannelNumber();
		}

		public Channel getItem(int position) {
			return mNewsManager.getChannelByPosition(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getChannelId(int position) {

			Channel channel = mNewsManager.getChannelByPosition(position);
			// Returns -1 when the manager has no channel at that position.
			return (channel != null ? channel.getChannelId() : -1);
		}

		public String getChannelName(int position) {
			Channel channel = mNewsManager.getChannelByPosition(position);
			return (channel != null ? channel.getChannelName() : null);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call.
			convertView = inflater.inflate(R.layout.multidelete_item, multiDeleteListView, false);


			final TextView itemName;
			final CheckedTextView chktxt;
			// Once deletion has started, the row is returned without text or check state.
			if(!isDeleteStart) {
				itemName = (TextView) convertView.findViewById(R.id.item_name);
				chktxt = (CheckedTextView) convertView.findViewById(R.id.checkbox);

				String Channelname = getChannelName(position);
				int id = getChannelId(position);
				NewsReaderUtil.myLog("begin" + Channelname + " " + position +
						" id "+ id );

				itemName.setText(Channelname);
				itemName.setTextColor(Color.BLACK);
				// The tick comes from isSelected, so rows redrawn after scrolling or select-all
				// show the right state.
				chktxt.setChecked(isSelected[position]);

				if (isSelected[position] == false) {
					chktxt.setBackgroundResource(33685830);
				} else {
					chktxt.setBackgroundResource(33685832);
				}
			}

			return convertView;
		}

	}


	/**
	 * Called once for each deleted channel, and only the last selected id matters. It replaces the
	 * two-minute fallback with a close 500 ms later.
	 */
	@Override
	public void onDeleteSingleChannelFinish(int channelId, boolean result) {
		if(channelId==check_Lastcid) {
			mHandler.removeMessages(Const.DELETE_CHANNEL_OK);
			mHandler.sendEmptyMessageDelayed(Const.DELETE_CHANNEL_OK,500);
		}
	}


	}
