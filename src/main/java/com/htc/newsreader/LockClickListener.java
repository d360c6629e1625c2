/*
 * Click handler that flips the lock flag of the starred headline at a fixed list position, swaps
 * the clicked icon, then asks the activity's handler to refresh the list.
 */
package com.htc.newsreader;

import android.view.View;
import android.widget.ImageView;

import com.htc.roseclient.Headline;

class LockClickListener implements View.OnClickListener {
	final StarAct.StarAdapter adapter;
	/**
	 * Index into StarAct.starList set at construction; it must still be in range when the click
	 * arrives.
	 */
	final int position; 
	LockClickListener(StarAct.StarAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		int headline_id = StarAct.starList.get(position).getId();
		Headline headline=StarAct.starList.get(position);
		adapter.activity.mNewsManager.setHeadlineLock(headline_id, !headline.isLocked());
		// icon chosen by the headline's lock state
		((ImageView) v).setImageResource(headline.isLocked() ? 33686424 : 33686425);
		// The list refresh is queued through the handler rather than done inline here.
		adapter.activity.mHandler.sendMessage(adapter.activity.mHandler
				.obtainMessage(Const.UPDATE_LIST));
		
	}
}
