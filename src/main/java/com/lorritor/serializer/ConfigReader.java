/*
 * Reads protobuf-encoded configuration from the app's assets and picks one entry by name.
 * GetSettingType reads phonesetting.dat and turns a name into an index through a tag string, while
 * the other three read vxxconfig.dat and scan its vCard, vCalendar or vMessage policy list. Every
 * call opens and parses the asset afresh, so nothing is cached and repeated calls repeat the I/O.
 * On an IOException, or when nothing matches, each method returns null, which callers must check.
 */
package com.lorritor.serializer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ConfigReader {
	public static PhoneSetting.SettingType GetSettingType(Context context,String strPolicy) {

		try (InputStream is = context.getAssets().open("phonesetting.dat"))
		{
			PhoneSetting.Setting.Builder psBuilder = PhoneSetting.Setting.newBuilder();
			psBuilder.mergeFrom(is);
			
			String strTypeMapToIndex = psBuilder.getTypeMapToIndex();
			
			// The tag includes the colon, so policy "a" matches "<a:" but not "<ab:". With map
			// "<a:0><b:2>" and policy "b", findStart is 5 and findEnd is 9, so the substring from
			// 8 to 9 gives "2".
			String strTag ="<" + strPolicy + ":";
			
			int findStart = strTypeMapToIndex.indexOf(strTag);
			
			if (findStart != -1 ) {
				int findEnd = strTypeMapToIndex.indexOf(">", findStart);
				
				if (findEnd  != -1) {
					String indexStr = strTypeMapToIndex.substring(findStart + strTag.length(),findEnd);
					
					// Integer.valueOf throws NumberFormatException on a non-numeric index, and the
					// catch below handles only IOException.
					int index = Integer.valueOf(indexStr).intValue();
					
					// An index at or past the number of setting types falls through to the null
					// return.
					if (index < psBuilder.getSettingTypesCount()) {
						return psBuilder.getSettingTypes(index);
					}
				}
			}
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static VxxConfigPB.VCardPolicy GetVCardSpec(Context context,String strPolicyID) {

		try (InputStream is = context.getAssets().open("vxxconfig.dat"))
		{
		
			VxxConfigPB.VxxSpec.Builder vxxspecBuilder = VxxConfigPB.VxxSpec.newBuilder();
		
			vxxspecBuilder.mergeFrom(is);
			
			// Returns the first policy whose name equals the ID exactly, so a later entry with the
			// same name is never reached.
			for( int i = 0; i < vxxspecBuilder.getVcardPolicyCount(); i ++) {
				VxxConfigPB.VCardPolicy vcardPolicy = vxxspecBuilder.getVcardPolicy(i);
				
				if ( vcardPolicy.getPolicyName().equals(strPolicyID) ) {
					return vcardPolicy;
				}
			}
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	public static VxxConfigPB.VCalendarPolicy GetVCalendarSpec(Context context,String strPolicyID) {

		try (InputStream is = context.getAssets().open("vxxconfig.dat"))
		{
		
			VxxConfigPB.VxxSpec.Builder vxxspecBuilder = VxxConfigPB.VxxSpec.newBuilder();
		
			vxxspecBuilder.mergeFrom(is);
			
			for( int i = 0; i < vxxspecBuilder.getVcalendarPolicyCount(); i ++) {
				VxxConfigPB.VCalendarPolicy vcalendarPolicy = vxxspecBuilder.getVcalendarPolicy(i);
				
				if ( vcalendarPolicy.getPolicyName().equals(strPolicyID) ) {
					return vcalendarPolicy;
				}
			}
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	public static VxxConfigPB.VMessagePolicy GetVMessageSpec(Context context,String strPolicyID) {

		try (InputStream is = context.getAssets().open("vxxconfig.dat"))
		{
		
			VxxConfigPB.VxxSpec.Builder vxxspecBuilder = VxxConfigPB.VxxSpec.newBuilder();
		
			vxxspecBuilder.mergeFrom(is);
			
			for( int i = 0; i < vxxspecBuilder.getVmessagePolicyCount(); i ++) {
				VxxConfigPB.VMessagePolicy vmessagePolicy = vxxspecBuilder.getVmessagePolicy(i);
				
				if ( vmessagePolicy.getPolicyName().equals(strPolicyID) ) {
					return vmessagePolicy;
				}
			}
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

}
