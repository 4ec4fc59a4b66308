/*
 * Looks up configuration entries in two protobuf-encoded app assets: setting types in
 * phonesetting.dat, and vCard, vCalendar and vMessage policies in vxxconfig.dat. Every call opens
 * and parses its asset again, keeps nothing cached, and returns null when the entry is absent or
 * reading fails.
 */
package com.lorritor.serializer;

import android.content.Context;

import com.lorritor.serializer.PhoneSetting.Setting;
import com.lorritor.serializer.PhoneSetting.SettingType;
import com.lorritor.serializer.VxxConfigPB.VCalendarPolicy;
import com.lorritor.serializer.VxxConfigPB.VCardPolicy;
import com.lorritor.serializer.VxxConfigPB.VMessagePolicy;
import com.lorritor.serializer.VxxConfigPB.VxxSpec;

import java.io.IOException;
import java.io.InputStream;

public class PolicyLoader 
{
	public static SettingType getSettingType(Context context, String name) 
	{
		try {
			InputStream inputStream = context.getAssets().open("phonesetting.dat");
			Setting.Builder builder = Setting.newBuilder();
			builder.mergeFrom(inputStream);
			// The index is a string of <name:id> entries, where id is a position in the
			// settingTypes list, e.g. in <Ring:2><Font:5> the name Font yields the substring 5 and
			// so entry 5.
			String index = builder.getTypeMapToIndex();
			String target = "<" + name + ":";
			int pos1 = index.indexOf(target);
			if (pos1 != -1) {
				int pos2 = index.indexOf(">", pos1);
				if (pos2 != -1) {
					int pos = pos1 + target.length();
					String str = index.substring(pos, pos2);
					int id = Integer.valueOf(str);
					// An id at or past the list size falls through to null, like a missing name.
					if (id < builder.getSettingTypesCount()) {
						inputStream.close();
						return builder.getSettingTypes(id);
					}
				}
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null covers a missing name, an out-of-range id and an IOException alike.
		return null;
	}
	
	public static VCardPolicy getVCardPolicy(Context context, String policyName) 
	{
		try {
			InputStream inputStream = context.getAssets().open("vxxconfig.dat");
			VxxSpec.Builder builder = VxxSpec.newBuilder();
			builder.mergeFrom(inputStream);
			int size = builder.getVcardPolicyCount();
			for (int i = 0; i < size; i++) {
				VCardPolicy policy = builder.getVcardPolicy(i);
				// Exact, case-sensitive match; the first policy with that name wins.
				if (policy.getPolicyName().equals(policyName)) 
				{
					inputStream.close();
					return policy;
				}
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static VCalendarPolicy getVCalendarPolicy(Context context, String policyName) 
	{
		try {
			InputStream inputStream = context.getAssets().open("vxxconfig.dat");
			VxxSpec.Builder builder = VxxSpec.newBuilder();
			builder.mergeFrom(inputStream);
			int size = builder.getVcalendarPolicyCount();
			for (int i = 0; i < size; i++) {
				// Same first-match lookup as getVCardPolicy, over the vCalendar list.
				VCalendarPolicy policy = builder.getVcalendarPolicy(i);
				if (policy.getPolicyName().equals(policyName)) 
				{
					inputStream.close();
					return policy;
				}
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static VMessagePolicy getVMessagePolicy(Context context, String policyName) 
	{
		try {
			InputStream inputStream = context.getAssets().open("vxxconfig.dat");
			VxxSpec.Builder builder = VxxSpec.newBuilder();
			builder.mergeFrom(inputStream);
			int size = builder.getVmessagePolicyCount();
			for (int i = 0; i < size; i++) {
				// Same first-match lookup, over the vMessage list.
				VMessagePolicy policy = builder.getVmessagePolicy(i);
				if (policy.getPolicyName().equals(policyName)) 
				{
					inputStream.close();
					return policy;
				}
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
