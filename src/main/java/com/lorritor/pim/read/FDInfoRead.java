/*
 * Reports device build details and this app's version code as a single JSONObject. No cursor is
 * used, so InitRead and UnInitRead do nothing. Each ReadItem call writes the same fields again.
 */
package com.lorritor.pim.read;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorritor.config.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FDInfoRead extends BasePimRead {
	
	public FDInfoRead(Context context){
		super(context);
		
		TAG = "FDInfoRead";
	}

	@Override
	public int InitRead(){
		int nRet = 0;
		
		return nRet;
	}
	
	@Override
	public int UnInitRead(){
		int nRet = 0;

		return nRet;
	}
	
	@Override
	public int ReadItem(JSONObject jo){
		Logger.pld(TAG, "ReadItem in");
		int nRet = 1;
		
		do{
			if (jo == null)
			{
				break;
			}
			
			mJSONObject = jo;

			// read the value to JSON object.
			ReadOneItem();
		
			nRet = 0;
		}while(false);
		
		Logger.pld(TAG, "ReadItem out");
		return nRet;
	}
	
	@Override
	protected int ReadOneItem(){
		Logger.pld(TAG, "ReadOneItem in");
		int nRet = 0;
		
		try{
			mJSONObject.put("model", Build.MODEL);
			mJSONObject.put("product", Build.PRODUCT);
			mJSONObject.put("manufacture", Build.MANUFACTURER);
			mJSONObject.put("device", Build.DEVICE);
			mJSONObject.put("brand", Build.BRAND);
			// Stored as the integer SDK level, not the release name.
			mJSONObject.put("version", Build.VERSION.SDK_INT);
			try{
				// A missing package is caught here, so the remaining fields are still written.
				mJSONObject.put("transferver", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
			}
			catch (PackageManager.NameNotFoundException ne)
			{
				ne.printStackTrace();
			}
			mJSONObject.put("platform", "android");
		
		} catch (JSONException e) {
			Logger.pld(TAG,"ReadOneItem json exception");
			nRet = 1;
			e.printStackTrace();
		}
		catch (Exception e) {
			Logger.pld(TAG,"ReadOneItem exception");
			nRet = 1;
			e.printStackTrace();
		}
		
		Logger.pld(TAG, "ReadOneItem out");
		return nRet;
	}
}
