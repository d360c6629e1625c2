/*
 * Runs queued NewsTask jobs one at a time, in the order they were added, on a single thread below
 * normal priority. The thread object itself is the lock guarding the queue, the current task and
 * the run flag; addTask and exit notify it to wake the waiting loop.
 */
package com.htc.newsreader;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class NewsThread extends Thread {

	private static final String TAG = "NewsThread";
	private static final boolean LOG = true;

	private ArrayList<Task> mTaskQueue;
	private Task mCurrentTask;
	private long mPreviousTid;
	private Object mLock = this;
	private boolean mRun;

	public NewsThread() {
		mTaskQueue = new ArrayList<Task>();
		mCurrentTask = null;
		mPreviousTid = 0;
		mRun = true;
	}

	public long addTask(NewsTask newsTask, Bundle param) {
		synchronized (mLock) {
			Log.d(TAG, "addtask");
			// Ids are millisecond timestamps forced to increase: two adds at time 1000 get 1000
			// and 1001.
			long tid = System.currentTimeMillis();
			if (tid <= mPreviousTid) {
				tid = mPreviousTid + 1;
			}
			mPreviousTid = tid;

			Task task = new Task(tid, newsTask, param);
			mTaskQueue.add(task);
			mLock.notify();
			return tid;
		}
	}

	public boolean removeTask(long tid) {
		synchronized (mLock) {
			boolean removed = false;
			// Clearing the current task skips it only if it has not started yet; a running
			// performTask is not stopped.
			if (mCurrentTask != null && mCurrentTask.tid == tid) {
				mCurrentTask = null;
				removed = true;
				return removed;
			}
			for (Task task : mTaskQueue) {
				if (task.tid == tid) {
					mTaskQueue.remove(task);
					removed = true;
					break;
				}
			}
			return removed;
		}
	}

	public void exit() {
		synchronized (mLock) {
			Log.d(TAG, "exit");
			// The loop ends after any task in progress, and queued tasks are never run.
			mRun = false;
			mCurrentTask = null;
			mLock.notify();
		}
	}

	public interface NewsTask {
		public void performTask(Bundle param);
	}

	private static class Task {
		long tid;
		NewsTask task;
		Bundle param;

		public Task(long tid, NewsTask task, Bundle param) {
			this.tid = tid;
			this.task = task;
			this.param = param;
		}
	}

	public void run() {
		setPriority(Thread.NORM_PRIORITY - 1);
		
		while (mRun) {
			mCurrentTask = null;
			synchronized (mLock) {
				if (mTaskQueue.size() == 0) {
					try {
						mLock.wait();
					} catch (InterruptedException e) {
						Log.e(TAG, e.getMessage());
					}
					continue;
				}
				mCurrentTask = mTaskQueue.remove(0);
			}
			Task task;
			synchronized (mLock) {
				// removeTask and exit clear mCurrentTask under the lock; the task runs only if it
				// is still set here.
				task = mRun ? mCurrentTask : null;
			}
			if (task != null) {
				try {
					task.task.performTask(task.param);
				} catch (Exception e) {
					Log.e(TAG, "performTask exception", e);
				}
			}
		}
	}
}
