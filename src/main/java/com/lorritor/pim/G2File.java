/*
 * Counts regular files under a DCIM folder on external storage, descending into subfolders, and
 * offers a static helper for used space on that storage; adding and deleting items do nothing and
 * return 0.
 */
package com.lorritor.pim;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.lorritor.config.Logger;
import com.lorritor.publicobj.Item;

import java.io.File;

public class G2File extends CPim {

	public G2File(Context context) {
		super(context);
	}

	@Override
	public int DeleteAll() {
		return 0;
	}

	@Override
	public int addnewItem(Item objItem, boolean bLast) {
		return 0;
	}

	@Override
	public int getCounts() {
		
		String Strfilepath;
		int count = 0;
		
		// An empty sCfgPhoneInfo returns 0 without touching storage; otherwise the path is the
		// storage root, "/", sCfgPhoneInfo without commas and "DCIM", with all spaces then
		// removed.
		if(sCfgPhoneInfo.length()>0){
			Strfilepath = Environment.getExternalStorageDirectory().getPath()+"/"+sCfgPhoneInfo.replace(",", "")+"DCIM";
		
			Strfilepath = Strfilepath.replace(" ", "");
			
			count = getFileCount(Strfilepath);
			
			Logger.pli("[file query]", String.format("file count:%d", count));
		}
		return count;
	}

	
	/**
	 * Adds one per regular file and recurses into each subdirectory by its path; a missing or
	 * non-directory path, or a null listing, contributes 0.
	 */
	private int getFileCount(String spath){
		File dir = new File(spath);
		int count = 0;
		if(dir!=null && dir.exists() && dir.isDirectory())
		{
			File[] files = dir.listFiles();
			if(files!=null)
			{
				for(int i = 0; i<files.length;i++)
				{
					File file = files[i];
					if(file.isFile())
						count++;
					else 
						
					if(file.isDirectory())
					{
						count = count + getFileCount(spath+"/"+file.getName());
					}
				}
			}		
		}
		else 
		{
			Logger.pli("G2File", spath+" does not exist.");
			return count;
		}
		return count;
	}
	/**
	 * When mounted, returns (total blocks − available blocks) × block size, the bytes in use: 1000
	 * blocks with 400 available at 4096 bytes give 2,457,600. Any other state returns 0.
	 */
	static long getSDfreesize() {
		File path;
		String sdstring = Environment.getExternalStorageState();
		long lfreesize = 0;
		long lTotalBlock;
		long lAvailaBlock;
		long blockSize;
		if (sdstring.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			blockSize = statfs.getBlockSize();
			lTotalBlock = statfs.getBlockCount();
			lAvailaBlock = statfs.getAvailableBlocks(); 
			lfreesize = (lTotalBlock-lAvailaBlock)*blockSize;
		} else
			if (sdstring.equals(Environment.MEDIA_REMOVED)) {

			}
		return lfreesize;
	}
}
