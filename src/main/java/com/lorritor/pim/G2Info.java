/*
 * Presents a single info record: the count is always 1, reading goes to an FDInfoRead created by
 * InitRead, and adds and deletes do nothing and return 0.
 */
package com.lorritor.pim;

import android.content.Context;

import com.lorritor.pim.read.FDInfoRead;
import com.lorritor.publicobj.Item;

import org.json.JSONObject;

public class G2Info extends CPim {
	
	private FDInfoRead infoRead = null;
	
	public G2Info(Context context) {
		super(context);
	}

	@Override
	public int getCounts() {
		return 1;
	}

	@Override
	public int InitRead() {
		// InitRead must precede UnInitRead and ReadItem, which both use this reader.
		infoRead = new FDInfoRead(context);
		return infoRead.InitRead();
	}

	@Override
	public int UnInitRead() {
		return infoRead.UnInitRead();
	}

	@Override
	public int ReadItem(JSONObject job) {
		return infoRead.ReadItem(job);
	}

	@Override
	public int addnewItem(Item objItem, boolean bLast) {
		return 0;
	}

	@Override
	public int DeleteAll() {
		return 0;
	}

}
