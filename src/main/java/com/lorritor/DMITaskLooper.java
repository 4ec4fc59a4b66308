/*
 * Starts a dedicated thread that prepares an Android Looper and then runs its message loop. The
 * constructor blocks on a shared lock until that thread has stored the looper, so getLooper never
 * returns null once construction has finished.
 */
package com.lorritor;

import android.os.Looper;

import com.lorritor.config.Logger;

public class DMITaskLooper implements Runnable
{
	private String TAG = "DMITaskHandler";

	private Looper mLooper;

	private final Object mLock = new Object();

	public DMITaskLooper()
	{
		Logger.pld(TAG, "Create Task Handler");
		new Thread(this, TAG).start();

		synchronized (mLock)
		{
			while (mLooper == null)
			{
				try
				{
					Logger.pld(TAG, "Looper Wait notify");
					mLock.wait();
				} catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	public Looper getLooper()
	{
		return mLooper;
	}

	@Override
	public void run()
	{
		Logger.pli(TAG, "enter run: " + this.toString());
		synchronized (mLock)
		{
			// The looper is prepared, stored and announced inside the lock, so the constructor
			// cannot miss the notify: it either finds mLooper already set or is waiting when
			// notifyAll fires.
			Looper.prepare();
			mLooper = Looper.myLooper();
			Logger.pld(TAG, "Looper notify | " + mLooper);
			mLock.notifyAll();
		}

		Looper.loop();
	}

}
