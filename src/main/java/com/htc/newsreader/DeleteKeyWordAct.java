/*
 * Lets the user tick keywords in the shared static AddKeyWordAct.keywordList and delete the ticked
 * ones. The boolean array isSelected runs parallel to that list by position, and deletecount
 * mirrors how many of its entries are true. Item clicks and the select-all and deselect-all menu
 * entries update both values; the adapter then redraws rows from the array, and btnDone shows the
 * count. Pressing btnDone removes the chosen names from the shared list and passes each one to
 * NewsManager before closing the screen. getView indexes into isSelected, and onResume is where
 * the array is allocated.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

public class DeleteKeyWordAct extends Activity implements
		HtcAdapterView.OnItemClickListener {
	private NewsManager mNewsManager;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Returning true consumes the search key, so no system search opens from this screen.
		case KeyEvent.KEYCODE_SEARCH:
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	DeleteKeyWordAct context = this;
	HtcListView deleteListView = null;
	DeleteAdapter deleteAdapter = null;
	Button btnDone = null;
	Button btnCancel = null;
	TextView title_up = null;
	TextView title_down = null;
	ImageView image_1 = null;
	/**
	 * Number of ticked rows. It must match the count of true entries in isSelected, because the
	 * button and the menu read the two values separately.
	 */
	int deletecount = 0;
	/**
	 * Holds one flag per keywordList position; it stays null until the first onResume.
	 */
	boolean[] isSelected = null;

	/**
	 * Return codes for getSelectedState.
	 */
	class SelectedState {
		public static final int allUnselected = 0;
		public static final int allSelected = 1;
		public static final int someSelected = -1;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deletekeyview);
		// init runs before mNewsManager exists; the manager is first used by the btnDone click and
		// by onDestroy, both of which come later.
		init();
		mNewsManager = new NewsManager(this);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the NewsManager created in onCreate.
		mNewsManager.release();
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
		if (NewsReaderUtil.isEnoughInternalStorage(0L) == false) {// if storage is full, toast message and go back
			Toast.makeText(this, R.string.storage_full, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Rows are rebuilt from the shared list each time the screen returns to the
			// foreground.
			deleteAdapter.notifyDataSetChanged();
			deleteListView.invalidate();
			int size = AddKeyWordAct.keywordList.size();
			// An empty list leaves nothing to delete, so the screen closes at once.
			if (size == 0) {
				finish();
			} else {
				// The array is allocated only once, so ticks and deletecount survive a pause and
				// resume; its size is fixed at the list size seen on the first resume.
				if (isSelected == null) {
					isSelected = new boolean[size];
					for (int i = 0; i < isSelected.length; i++) {
						isSelected[i] = false;
					}
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void init() {
		title_up = (TextView) this.findViewById(R.id.title_up);
		title_down = (TextView) this.findViewById(R.id.title_down);
		image_1 = (ImageView) this.findViewById(R.id.image_1);
		title_up.setText(getString(R.string.deletekeys));
		title_down.setText(getString(R.string.deletekeys));
		image_1.setVisibility(View.INVISIBLE);
		btnDone = (Button) findViewById(R.id.alert_button_left);
		btnDone.setText(R.string.delete);
		btnDone.setOnClickListener(new btnDoneOnclicklistener());
		btnCancel = (Button) findViewById(R.id.alert_button_right);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Runs while deletecount is still 0, so btnDone starts out disabled.
		setDeleteBtnStatus();
		deleteListView = (HtcListView) findViewById(R.id.add_delete_htclist);
		deleteListView.setOnItemClickListener(this);
		deleteListView.setFastScrollEnabled(false);
		deleteListView.setVerticalScrollBarEnabled(false);
		deleteListView.setFocusableInTouchMode(false);
		// A cache color hint of 0 is transparent, so the list draws over the window background
		// while scrolling.
		deleteListView.setCacheColorHint(0);
		deleteListView.setTopBorderHeight(0);
		deleteListView.setBottomBorderHeight(0);
		deleteAdapter = new DeleteAdapter(getApplicationContext());
		deleteListView.setAdapter(deleteAdapter);
		deleteAdapter.notifyDataSetChanged();
		deleteListView.invalidate();
	}
	private void setDeleteBtnStatus(){
		// The label always reads the done string with the count in brackets, for example "(2)";
		// with zero ticked rows the button is disabled, so an empty delete cannot run.
		if(deletecount == 0){
			btnDone.setEnabled(false);
			btnDone.setText(getResources().getString(R.string.done) + " (" + deletecount + ")");
		}else{
			btnDone.setEnabled(true);
			btnDone.setText(getResources().getString(R.string.done) + " (" + deletecount + ")");
		}
	}
	
	// Delete Adapter
	private class DeleteAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		
		public DeleteAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// The shared list is read on every call, so the count and the items follow changes
			// made to it elsewhere.
			return AddKeyWordAct.keywordList == null ? 0
					: AddKeyWordAct.keywordList.size();
		}
		
		@Override
		public String getItem(int position) {
			return AddKeyWordAct.keywordList == null ? null
					: AddKeyWordAct.keywordList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A fresh row is inflated for each position; deleteListView serves as the layout
			// parent, but the row is not attached to it.
			view = inflater.inflate(R.layout.deletetag_item, deleteListView,
					false);
			
			TextView item = (TextView) view.findViewById(R.id.item_name);
			CheckedTextView checkbox = (CheckedTextView) view
					.findViewById(R.id.checkbox);
			item.setText(getItem(position));

			item.setTextColor(Color.BLACK);
			// The tick state comes from isSelected, so rows show the right ticks each time they
			// are rebuilt.
			checkbox.setChecked(isSelected[position]);
			// framework checkbox drawables: unchecked / checked
			if (!isSelected[position]) {
				checkbox.setBackgroundResource(33685830);
			} else {
				checkbox.setBackgroundResource(33685832);
			}
			return view;
		}
	}

	private class btnDoneOnclicklistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Names are collected first and removed by value afterwards, because removing by index
			// inside this loop would shift later positions out of line with isSelected.
			ArrayList<String> deleteKeyWord = new ArrayList<String>();
			for (int i = 0; i < isSelected.length; i++) {
				if (isSelected[i] == true) {
					deleteKeyWord.add(AddKeyWordAct.keywordList.get(i));
				}
			}
			for (int i = 0; i < deleteKeyWord.size(); i++) {
				String name = deleteKeyWord.get(i);
				// remove(Object) drops the first equal entry, so two ticked rows with the same
				// text remove both copies, one per pass.
				AddKeyWordAct.keywordList.remove(name);
				mNewsManager.deleteKeyword(name);
			}
			finish();
		}
	}

	@Override
	public void onItemClick(HtcAdapterView<?> parent, View view, int position,
			long id) {
		NewsReaderUtil.myLog(" Click Item " + position + " " + id);

		CheckedTextView checkView = (CheckedTextView) view
				.findViewById(R.id.checkbox);
		// The toggle follows the clicked row's current check state. deletecount changes before
		// setDeleteBtnStatus runs, so ticking a third row makes the label read "(3)".
		if (!checkView.isChecked()) {
			deletecount++;
			setDeleteBtnStatus();
			isSelected[position] = true;
			NewsReaderUtil.myLog(String.valueOf(deletecount));
			checkView.setChecked(true);
			checkView.setCheckMarkDrawable(33685832);
		} else {
			deletecount--;
			setDeleteBtnStatus();
			isSelected[position] = false;
			NewsReaderUtil.myLog(String.valueOf(deletecount));
			checkView.setChecked(false);
			checkView.setCheckMarkDrawable(33685830);
		}
	}
	
	private int getSelectedState(){
		int selectedCount = 0;
		for (int i = 0; i < isSelected.length; i++) {
			if (isSelected[i]) {
				selectedCount++;
			}
		}
		// An empty array gives selectedCount 0, which equals the length 0; the first test wins and
		// allUnselected is returned.
		if(selectedCount == 0)
			return SelectedState.allUnselected;
		else if(selectedCount == isSelected.length)
			return SelectedState.allSelected;
		else
			return SelectedState.someSelected;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// remove all menu items first
		menu.clear();
		int selectedState = getSelectedState();
		// Select all is disabled when every row is ticked, and deselect all is disabled when none
		// are; when only some are ticked, both stay enabled.
		if(selectedState == SelectedState.allSelected){
			menu.add(Menu.NONE, Const.SELECT_ALL, Menu.NONE, R.string.select_all).setIcon(33685728)
					.setEnabled(false);
			menu.add(Menu.NONE, Const.DESELECT_ALL, Menu.NONE, R.string.deselect_all)
					.setIcon(33685729).setEnabled(true);
		}else if(selectedState == SelectedState.allUnselected){
			menu.add(Menu.NONE, Const.SELECT_ALL, Menu.NONE, R.string.select_all).setIcon(33685728)
					.setEnabled(true);
			menu.add(Menu.NONE, Const.DESELECT_ALL, Menu.NONE, R.string.deselect_all)
					.setIcon(33685729).setEnabled(false);			
		}else{
			menu.add(Menu.NONE, Const.SELECT_ALL, Menu.NONE, R.string.select_all).setIcon(33685728)
					.setEnabled(true);
			menu.add(Menu.NONE, Const.DESELECT_ALL, Menu.NONE, R.string.deselect_all)
					.setIcon(33685729).setEnabled(true);			
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Const.SELECT_ALL: {
				for (int i = 0; i < isSelected.length; i++) {
					isSelected[i] = true;
				}
				// Setting the count to the full length keeps it equal to the number of true flags
				// without recounting them.
				deletecount = isSelected.length;
				break;
			}
			case Const.DESELECT_ALL: {
				for (int i = 0; i < isSelected.length; i++) {
					isSelected[i] = false;
				}
				deletecount = 0;
				break;
			}
		}
		// The adapter rebuilds every row from isSelected, which is how the on-screen ticks change;
		// the button then picks up the new count.
		deleteAdapter.notifyDataSetChanged();
		deleteListView.invalidate();
		setDeleteBtnStatus();
		return super.onOptionsItemSelected(item);
	}
}
