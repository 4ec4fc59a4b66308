/*
 * Maps sync Items onto calendar-provider events and reminders, counts and deletes existing events,
 * and hands reading to an FDCalendarRead. The constructor builds the account filter that
 * getPhoneMemCounts uses. SetAccount points ncal_id at the calendar owned by the chosen account,
 * either by finding it in GetCalendarID or by creating it in insertSyncAccount; until then,
 * inserts and DeleteAll use the default id 1. addnewItem either copies a JSON payload straight
 * into columns or walks the Item's numbered fields into ContentValues. It builds an RRULE through
 * getRecurrenceRule and populateEventRecurrence, derives dtend and duration, then inserts the
 * event and an optional reminder, recording each written Uri in WrittenUri. InitRead must come
 * before ReadItem and UnInitRead.
 */
package com.lorritor.pim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import com.lorritor.config.Logger;
import com.lorritor.pim.read.FDCalendarRead;
import com.lorritor.publicobj.Field;
import com.lorritor.publicobj.Item;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;

import org.json.JSONObject;

/****************************************************************************
 * 
 *  Class describe: reads and writes calendar events through the calendar provider
 *
****************************************************************************/
public class G2Calendar extends CPim
{
	private final static String TAG = "G2Calendar";
    /**
     * Calendar row id written as calendar_id by both insert paths and used as DeleteAll's filter;
     * GetCalendarID or insertSyncAccount replaces it.
     */
    private int ncal_id=1;//default is 1
    /**
     * Set by GetCalendarID when a calendar row matches both account name and type; SetAccount
     * clears it first and creates a calendar only if it stays false.
     */
    private  boolean bHasCalendarId = false;
    /**
     * Created by InitRead; UnInitRead and ReadItem call through it, so they depend on InitRead
     * having run.
     */
    private FDCalendarRead rdCalendar = null; 
    /**
     * Selection for getPhoneMemCounts: rows whose account type column is null, or rows of the
     * phone account's type when that type is not native; deleted rows are excluded in both forms.
     */
    private String queryCondition = null;
    /****************************************************************************
     * 
     * Function description: 构造函数
     * 
     * Input param: context 上下文
     * 
     * Output parmam:
     * 
     * Return value: 无
     * 
     ****************************************************************************/
    public G2Calendar(Context context)
	{
		super(context);
		// Fallback filter, kept when the phone account cannot be initialised or its type is
		// native.
		queryCondition = mAccountUtil.GetCalendarAccountTypeTag() + " is null and deleted = 0";
        if(mAccountUtil.InitPhoneAccount(context, 1)== false)
        {
        	Logger.ple(TAG, "Init phone account failed!");
        }
        else
        {
            sAccountName=mAccountUtil.GetPhoneAccountName(); 
            sAccountType=mAccountUtil.GetPhoneAccountType();
            // A non-native phone account type is quoted literally into the SQL selection in place
            // of the null-type test.
            if(!sAccountType.equalsIgnoreCase("native"))
            	queryCondition = mAccountUtil.GetCalendarAccountTypeTag() + " = '" + mAccountUtil.GetPhoneAccountType() + "' and deleted = 0";
            Logger.pli(TAG, queryCondition);
        }
	}
	
	/****************************************************************************
	 *
	 * Function description: 获取实例
	 * 
	 * Input param: context 上下文
	 * 
	 * Output parmam: 无
	 * 
	 * Return value: G2Calendar 实例
	 * 
	 ****************************************************************************/
    public G2Calendar getInstance(Context context)
    {
    	// Once m_pim is set it is returned as is, so the context passed to later calls is ignored;
    	// the cast expects m_pim to hold a G2Calendar.
    	if(m_pim != null)
    		return (G2Calendar)m_pim;
    	m_pim = new G2Calendar(context);
    	return (G2Calendar)m_pim;
    }
    
	/**
	 * 获得calendar的总数
	 * @return 返回日历事件的总数
	 */
    @Override
    public int getCounts()
	{
    	int count = 0;
    	Cursor cur = null;
    	
		try
		{
	    	// Counts every non-deleted event whatever its calendar or account, unlike
	    	// getPhoneMemCounts, which applies queryCondition.
	    	cur = cr.query(Calendar.Events.CONTENT_URI, null, "deleted= 0 " , null, null);
			if (cur != null)
			{
		    	count = cur.getCount();
				cur.close();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.ple(TAG, "Event Counts Exception.", e);
		    if(cur != null && !cur.isClosed())
		    {
		    	cur.close();
		    }
		    // A failed query reports zero events instead of passing the error on.
		    count = 0;
		}
		Logger.pli("[calendar query]", String.format("calendar count:%d", count));
		return count;
	}

    /**
	 * Count the phone memory calendar items
	 * Screen out the items of other accounts
	 * @return number of phone memory calendar items
	 */
	@Override
	public int getPhoneMemCounts()
	{
	    int Count = 0;
	    
	    Cursor cur =null;
	    try
		{
			// Applies the account filter prepared in the constructor, so only events of the phone
			// account's type are counted.
			cur = cr.query(Calendar.Events.CONTENT_URI, null , queryCondition, null, null);
	 
			Count = cur.getCount();
			cur.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.ple(TAG, "InquireCalendarNumbers Exception.", e);
	        if(cur != null && !cur.isClosed())
	        {
	        	cur.close(); 
	        }
		}
		Logger.pli("[calendar query]", String.format("calendar count in phonememory:%d", Count));
		return Count;
	}
	
	/**
	 * 删除Calendar所有项目
	 * @return 0:  success ; none 0: error num
	 */
	@Override
	public int DeleteAll()
	{
	   int nRet = 0;		
	   Cursor cur =null;
	   
       try
	   {
		   // Only events in calendar ncal_id are removed; events in other calendars are left
		   // alone.
		   cur = cr.query(Calendar.Events.CONTENT_URI, null,"calendar_id=" + ncal_id,null,null);
		   
		   int count=cur.getCount();
		   if(count>0)
		   {		 
		   		cur.moveToFirst();
		   		do{
				   String eventID = cur.getString(cur.getColumnIndex("_id"));
				   String hasAlarm = cur.getString(cur.getColumnIndex("hasAlarm")); 
				   // Reminder rows go first, and only for events whose hasAlarm is "1"; the event
				   // row is then deleted through its id Uri.
				   if(hasAlarm!=null && hasAlarm.equals("1"))
				   {				  
					   cr.delete(Calendar.Reminders.CONTENT_URI, "event_id=" + eventID, null);			   
				   }
				   Uri uriEvent = Uri.withAppendedPath(Calendar.Events.CONTENT_URI, eventID);
				   cr.delete(uriEvent, null, null);
	   		}while(cur.moveToNext());
		   }
		   cur.close();
       }
       catch (Exception e)
	   {
		    e.printStackTrace();
		    Logger.ple(TAG,"DeleteAllEvents Exception." ,e);
		    // Any exception yields 1, and deletions made before the failure stay applied.
		    nRet = 1;
		    if(cur != null && !cur.isClosed())
		    {
		    	cur.close();
		    }
	   }
       return nRet;
	}
    
    /****************************************************************************
     * 
     * Function description: 将一条 Item 插入到 Calendar
     * 
     * Input param: objItem-要插入Calendar 的项目 , bLast -是否是最后一条数据
     * 
     * Output parmam:
     * 
     * Return value: 错误码
     * 
     ****************************************************************************/
	@Override
	public int addnewItem( Item objItem, boolean bLast)
	{
		int nRet = 0;
		// Items carrying field 10000 hold a JSON payload and skip the field-by-field mapping
		// below.
		if(objItem != null && objItem.m_objFieldArray.containsKey(10000) )
		{
		    nRet = addNewItemFromAndroid(objItem, bLast);
		}
		else
		{
			try
			{
				// An item whose field 1 is non-zero is refused with 20004 before anything is
				// written.
				boolean bs = IsEvent(objItem);
				if(!bs)
				{
	    	    	return 20004; 
				}
				
		    	ContentValues values = new ContentValues();
		    	Field fld ;
		    	Time dtStart = null ,dtEnd = null, dtReminder = null ;
		    	int nRecurCount = 0;
		    	String sRecurUtil = null;
		    	boolean bHasAlarms = false ;
		    	// -1 means no reminder minutes; it changes only when an alarm property supplies
		    	// minutes directly or a reminder time is converted after the insert.
		    	long tmReminder = -1;
		    	boolean bReminderTime = false;
		    	// Optional zone from field 218, prefixed with GMT, used by each String2Time parse
		    	// below.
		    	String strTZone = getTimeZonefromFld(objItem);
		    	
		    	// Values that depend on other fields (start, recurrence count, until) are only
		    	// collected in this loop and combined after it, so the result does not depend on
		    	// the order the keys come out.
		    	Enumeration<Integer> enmkeys = objItem.m_objFieldArray.keys();
		    	while(enmkeys.hasMoreElements())
		    	{
		    		Integer nfldID = (Integer)enmkeys.nextElement();
		    		ArrayList<Field> fldArrVal = objItem.m_objFieldArray.get(nfldID);

		    		fld = new Field();
		    		// A field id with an empty value list aborts the whole item with 20019; for
		    		// every other field only the first value is used.
		    		if(fldArrVal.size() <=0)
		    		{
		    			Logger.plw(TAG,"ITEM NO DATA ,FIELDID :" + nfldID);
		    			return 20019;
		    		}
		    		fld = fldArrVal.get(0);
		    		
		    		if(nfldID == 1)
		    		{}
		    		else if(nfldID == 11 || nfldID == 16)
		    		{
						// Fields 11 and 16 both write title, so whichever is enumerated last wins;
						// CRLF line breaks are turned into LF.
						values.put("title", fld.m_strBuffer.replace("\r\n", "\n"));
		    		}
		    		else if(nfldID == 13)
		    		{
						values.put("eventLocation", fld.m_strBuffer.replace("\r\n", "\n"));
		    		}
		    		else if(nfldID == 12)
		    		{
						values.put("description", fld.m_strBuffer.replace("\r\n", "\n"));
		    		}
		    		else if(nfldID == 101)
		    		{		
		    			String strdtime = fld.m_strBuffer;
						dtStart = String2Time(strdtime, strTZone);
						if(dtStart==null) return 20019;	
						// Start is stored as epoch milliseconds, while the event's zone column is
						// always the device default, whatever field 218 holds.
						values.put("dtstart", dtStart.toMillis(false));   //dtstart
						values.put("eventTimezone", TimeZone.getDefault().getID());
			    	}
		    		else if(nfldID == 102)
		    		{		    			
		    			String strdtime = fld.m_strBuffer;
						dtEnd = String2Time(strdtime, strTZone);
						if(dtEnd==null) return 20019;
						values.put("dtend", dtEnd.toMillis(false)); 		    			
		    		}
		    		else if(nfldID == 204)
		    		{
		    			// A value already in P... form is stored as is. Otherwise the integer
		    			// counts minutes, so 90 becomes P5400S, and 0 writes nothing. Either value
		    			// is later replaced by computeDuration when start and end are both known.
		    			if(fld.m_strBuffer.matches("P.*"))
		    			{
		    				values.put("duration", fld.m_strBuffer); 
		    			}
		    			else
		    			{
		    				int nduration = fld.GetInt();
		    				if(nduration!=0)
		    				{
			    				String data = Integer.toString(nduration*60);
		        	    		String strValue = "P" + data +"S";
		        	    		values.put("duration", strValue);    			
		    				}
		    			}
		    		}
		    		else if(nfldID == 208)
		    		{
		    			// The recurrence count, and the until value from field 104, are only held
		    			// here and passed to getRecurrenceRule after the loop.
		    			nRecurCount = fld.GetInt();
		    		}
		    		else if(nfldID == 103)
		    		{}
		    		else if(nfldID == 104)
		    		{
		    			sRecurUtil = fld.m_strBuffer;
		    		}
		    		else if(nfldID == 201)
		    		{
		    			// An alarm needs a positive value. Its first property picks the form: 105
		    			// holds a reminder time that is turned into minutes after the insert, and
		    			// 230 holds the minutes themselves. hasAlarm is written only when one of
		    			// these is present.
		    			if( fld.GetInt() > 0)
		    			{
					    	bHasAlarms = true;		    			
		    				if(fld.m_property.size() > 0 )
		    				{
		    					Field proFld = fld.m_property.get(0);
		    					if(proFld.GetID() == 105)
		    					{
		    						values.put("hasAlarm", 1);
						    		String strdtime = proFld.m_strBuffer;
				    				dtReminder = String2Time( strdtime, strTZone);
					    			bReminderTime = true;
		    					}
		    					else if(proFld.GetID() == 230)
		    					{
		    						values.put("hasAlarm", 1);
		    						String strdtime = proFld.m_strBuffer;
		    						tmReminder = Long.parseLong(strdtime);
		    					}
		    				}
		    			}		    			
		    		}
		    		else if(nfldID == 221)
		    		{
		    	        // availability is written only on API 14 and above; a field value of 0
		    	        // maps to 1 and any other value maps to 0.
		    	        if(Build.VERSION.SDK_INT >=14)	    					    			
		    	        {
		    	        	int value=fld.GetInt();
		    	        	if(value==0)
		    	        	{
		        	    		values.put("availability", 1);
		    	        	}
		    	        	else
		    	        	{
		        	    		values.put("availability", 0);
		    	        	}
		    	        }
		    		}	    		
		    	}
		    	
		    	// Empty when field 211 is absent, its type is 0 or building the rule fails, and
		    	// then no rrule column is written.
		    	String strData = getRecurrenceRule(objItem, dtStart, nRecurCount, sRecurUtil);	
		    	if(strData !=null && strData.length()>0)
		    	{
		    		values.put("rrule", strData);
		    	}

		    	// A missing end, an end of -1 or an end earlier than the start collapses to the
		    	// start. For example, start 10:00 and end 09:00 both become 10:00, giving duration
		    	// P0S.
		    	if( (dtEnd == null) || dtEnd.toMillis(false)==-1||(dtStart.toMillis(false)>dtEnd.toMillis(false)))
		    	{
	    			dtEnd = dtStart;
	    			values.put("dtend", dtEnd.toMillis(false)); 		    			    		    		
		    	}
		    	
				if(dtStart !=null && dtEnd !=null)
				{
		    		// Seconds between start and end, so one hour gives P3600S; this replaces any
		    		// duration taken from field 204.
		    		String duration = computeDuration(dtStart, dtEnd);
		    		if(duration.length() >0 )
		    		{
			    		values.put("duration", duration);		  
		    		}	
		    	}
		
				values.put("calendar_id", ncal_id);
				// The visibility and extended-properties columns are fixed to 0 for every event
				// inserted here.
				values.put(FDUri.getCalVISIBILITY(), 0);
	    		values.put("hasExtendedProperties", 0);
				
				
				Uri uriins = Calendar.Events.CONTENT_URI;
				// From API 14 the insert carries the sync-adapter query parameter and dirty 0, and
				// for non-native accounts it also carries the account name and type, as the
				// provider expects for sync-adapter writes.
				if (android.os.Build.VERSION.SDK_INT >= 14)
				{
					values.put(FDUri.getDirty(),0);					
					Uri.Builder builder = Calendar.Events.CONTENT_URI.buildUpon()
				                .appendQueryParameter("caller_is_syncadapter","true");
					
					if(!sAccountType.equalsIgnoreCase("native"))
					{
	        			builder.appendQueryParameter(mAccountUtil.GetCalendarAccountNameTag(), sAccountName)
						.appendQueryParameter(mAccountUtil.GetCalendarAccountTypeTag(), sAccountType);
					}	
					uriins = builder.build();
				}
							
				Uri eventUri = cr.insert(uriins, values);
				Logger.pli(TAG,values.toString());
				if(eventUri != null)
				{				
					// Each Uri inserted successfully is added to WrittenUri, for the event and for
					// its reminder alike.
					WrittenUri.add(eventUri);
		    		if(bHasAlarms)
		    		{
						values.clear();
						values.put("event_id", eventUri.getLastPathSegment());
		    			if(bReminderTime)
		    			{
		    				// Minutes between reminder and start; for example, start 10:00 with
		    				// reminder 09:45 gives 15.
		    				tmReminder = computeReminderTime(dtStart,dtReminder);
		    			}
		    			if(tmReminder > 10080 )		// 提醒时间最大取 10080 分钟（一周）
		    			{
		    				tmReminder = 10080;
		    			}
		    			// When no minutes were obtained, no reminder row is inserted.
		    			if(tmReminder != -1 ) 
		    			{	
		    				values.put("minutes", tmReminder);
		    				Uri reminderUri = cr.insert(Calendar.Reminders.CONTENT_URI, values);
		    				Logger.pli(TAG,values.toString());
		    				if(reminderUri != null)
		    				{
		    					WrittenUri.add(reminderUri);
		    				}
		    				else
		    				{
		    					Logger.plw(TAG ,"INSERT Event  Reminder failed ,Event id :" + eventUri.getLastPathSegment());
		    					// A failed reminder insert keeps the event already written and
		    					// reports 20019.
		    					nRet =  20019;
		    				}
		    				
		    			}
		    		}
				}
				else
				{
					Logger.ple(TAG ,"INSERT ENVETN FAILED!");
					nRet = 20019;
				}
			}
			catch (Exception e)
			{
				Logger.ple(TAG, "addNewOneEvent Exception" + e.getMessage());
				e.printStackTrace();
				// Any exception, including an unparsable minutes string, yields 1, even if the
				// event row was already inserted.
				nRet = 1;
			}
			
		}
		return nRet;

	}
	
	/**
	 * Treats an item as an event unless the first value of field 1 is non-zero. A missing field 1
	 * or an empty list counts as an event, and an exception returns whatever bs held at that
	 * moment.
	 */
	public static boolean IsEvent(Item objItem)
	{
		boolean bs = true;
		try
		{
			bs = objItem.m_objFieldArray.containsKey(1);
			if(bs)
			{
				ArrayList<Field> fldArray = objItem.m_objFieldArray.get(1);
				if(fldArray.size()>0)
				{
					Field fld = fldArray.get(0);
					if(fld.GetInt() == 0)		// == 0 is Event
					{
						bs = true;
					}
					else
					{
						bs = false;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.ple(TAG,"isEvent exception"+e.getMessage());
		}

		return bs;
	}
	
	/**
	 * Returns the first value of field 218 as a GMT-prefixed zone id, so +08:00 becomes GMT+08:00
	 * and GMT+08:00 is kept unchanged. Returns null when the field is absent, its list is empty or
	 * its value makes the check throw.
	 */
	public static String getTimeZonefromFld(Item objItem)
	{
		String strTZ = null ;
		try
		{
			if(objItem.m_objFieldArray.containsKey(218))
			{
				ArrayList<Field> fldArray = objItem.m_objFieldArray.get(218);
				
				if(fldArray.size()>0)
				{
					Field fld = fldArray.get(0);
					strTZ = fld.m_strBuffer; 
					if(!strTZ.regionMatches(0, "GMT", 0, "GMT".length()))
					{
						strTZ = "GMT" + strTZ;
					}
				}
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.pld(TAG, "Cannot getTimefromFld:" + e.toString());
			strTZ = null;
		}
		
		return strTZ;
	}
	
	/**
	 * Turns a Time weekDay from 0 (Sunday) to 6 (Saturday) into the one-bit mask used by field
	 * 212, equal to 1 << nWeekDay; an out-of-range value is logged and gives 0.
	 */
	public static int WeekDay2GenerialWeekDay(int nWeekDay)
	{
		int nGWeekDay = 0;
		switch(nWeekDay)
		{
		    case 0:
		    	nGWeekDay = 1;
		    	break;
		    case 1:
		    	nGWeekDay = 2;
		    	break;
		    case 2:
		    	nGWeekDay = 4;
		    	break;
		    case 3:
		    	nGWeekDay = 8;
		    	break;
		    case 4:
		    	nGWeekDay = 16;
		    	break;
		    case 5:
		    	nGWeekDay = 32;
		    	break;
		    case 6:
		    	nGWeekDay = 64;
		    	break;
		    default:
		    	Logger.plw(TAG, "bad day of week: " + nWeekDay);	         
		}
		return nGWeekDay;
	}
	
	/**
	 * Fills evtRecur from recurrence field fld and its properties. Returns false for recurrence
	 * type 0 or on any exception, and true otherwise; a type above 4 gets only count, until and
	 * week start.
	 */
	public static boolean populateEventRecurrence(Field fld, EventRecurrence evtRecur, int nRecurCount, String sRecurUtil)
	{
		try
		{
		int nInstance = 0;		//0:内容； 1：位置
		
		int nDayOfMonth = 0;	//各种情况下的日期
		int nMonthOfYear = 0;
		int nWeekMask = 0;
				
		int nRecurtype = fld.GetInt();
		
		if(nRecurtype == 0)
		{
			Logger.pld(TAG ,"populateEventRecurrence,no recurrence type !");
			return false;
		}
		
		// Properties are scanned once, so a later duplicate id overwrites an earlier one; 223 is
		// matched but ignored.
		int nCount = fld.m_property.size();
		for(int i = 0; i < nCount; i++)
		{
			Field proFld = fld.m_property.get(i);
			
			// Day Instance
			if(proFld.m_nID == 216)
			{
				nInstance = proFld.GetInt();
			}
				
			else if(proFld.m_nID == 209)
			{
				nDayOfMonth = proFld.GetInt();
			}
				
			else if(proFld.m_nID == 210)
			{
				nMonthOfYear = proFld.GetInt();
			}
			else if(proFld.m_nID == 223)
			{}
			else if(proFld.m_nID == 212)
			{
				nWeekMask = proFld.GetInt();
			}
			else if(proFld.m_nID == 213)
			{
				evtRecur.interval = proFld.GetInt();		// Interval
			}
		}
		
		// A count of 0 leaves evtRecur.count untouched, while until is copied even when it is
		// null.
		if( nRecurCount != 0)
		{
			evtRecur.count = nRecurCount;
		}
		evtRecur.until = sRecurUtil;
		// Normalising computes weekDay and monthDay on startDate, and the defaults below read
		// both.
		evtRecur.startDate.normalize(true);	 
    	evtRecur.wkst = 65536;
    	
		if(nRecurtype == 1)
		{
			evtRecur.freq = 4;
			if(nWeekMask > 0)
			{
				// Bits are tested from the lowest up, so entries stay packed in mask order. For
				// example, mask 0x22 yields byday {131072, 2097152}, bydayNum {0, 0} and
				// bydayCount 2.
				int count = 0;
		    	evtRecur.bydayNum = new int[7];
		    	evtRecur.byday = new int[7];
		    	Logger.pli(TAG,"nWeekMask:"+nWeekMask);

				if(( nWeekMask & 1 ) == 1)			// 周日   x1
				{
					evtRecur.bydayNum[count] = 0;
					evtRecur.byday[count] = 65536;
	    			count++;
				}
				if(( nWeekMask & 2 ) == 2)			// 周一   x2
				{
					evtRecur.bydayNum[count] = 0;
					evtRecur.byday[count] = 131072;
	    			count++;
				}
				if(( nWeekMask & 4 ) == 4)			// 周二    x4
				{
					evtRecur.bydayNum[count] = 0;
					evtRecur.byday[count] = 262144;
	    			count++;
				}	
				if(( nWeekMask & 8 ) == 8)		//周三    x8
				{
					evtRecur.bydayNum[count] = 0;
					evtRecur.byday[count] = 524288;
	    			count++;
				}	
				if(( nWeekMask & 0x10 ) == 16)		//周四    x16
				{
					evtRecur.bydayNum[count] = 0;
					evtRecur.byday[count] = 1048576;
	    			count++;
				}
				if(( nWeekMask & 0x20 ) == 32)		//周五    x32
				{
					evtRecur.bydayNum[count] = 0;
					evtRecur.byday[count] = 2097152;
	    			count++;
				}
				if(( nWeekMask & 0x40 ) == 64)		//周六    x64	
				{
					evtRecur.bydayNum[count] = 0;
					evtRecur.byday[count] = 4194304;
	    			count++;
				}
				evtRecur.bydayCount = count;
			} 
		}
		else if(nRecurtype == 2)
		{
			evtRecur.freq = 5;
			int count = 0;
			evtRecur.bydayNum = new int[7];
    		evtRecur.byday = new int[7];

			// With no mask, type 2 uses the start's weekday, so a start with weekDay 3 gives mask
			// 8.
			if(nWeekMask == 0)
			{
				nWeekMask = WeekDay2GenerialWeekDay(evtRecur.startDate.weekDay);
			}
    		Logger.pli(TAG,"nWeekMask:"+nWeekMask);
			if(( nWeekMask & 1 ) == 1)			// 周日   x1
			{
				evtRecur.bydayNum[count] = 0;
				evtRecur.byday[count] = 65536;
    			count++;
			}
			if(( nWeekMask & 2 ) == 2)			// 周一   x2
			{
				evtRecur.bydayNum[count] = 0;
				evtRecur.byday[count] = 131072;
    			count++;
			}
			if(( nWeekMask & 4 ) == 4)			// 周二    x4
			{
				evtRecur.bydayNum[count] = 0;
				evtRecur.byday[count] = 262144;
    			count++;
			}	
			if(( nWeekMask & 8 ) == 8)		//周三    x8
			{
				evtRecur.bydayNum[count] = 0;
				evtRecur.byday[count] = 524288;
    			count++;
			}	
			if(( nWeekMask & 0x10 ) == 16)		//周四    x16
			{
				evtRecur.bydayNum[count] = 0;
				evtRecur.byday[count] = 1048576;
    			count++;
			}
			if(( nWeekMask & 0x20 ) == 32)		//周五    x32
			{
				evtRecur.bydayNum[count] = 0;
				evtRecur.byday[count] = 2097152;
    			count++;
			}
			if(( nWeekMask & 0x40 ) == 64)		//周六    x64	
			{
				evtRecur.bydayNum[count] = 0;
				evtRecur.byday[count] = 4194304;
    			count++;
			}
			evtRecur.bydayCount = count;
    		Logger.pli(TAG,"count:"+count);

		}
		else if(nRecurtype == 3)
		{
			evtRecur.freq = 6;
			
			// Type 3 defaults the day to the start's month day. Instance 0 repeats on that month
			// day; instance 1 turns it into a week ordinal paired with the start's weekday.
			if(nDayOfMonth == 0)
			{
				nDayOfMonth = evtRecur.startDate.monthDay;
			}
			//每月的某几号
			if(nInstance == 0)
			{
				evtRecur.bymonthdayCount = 1;
				evtRecur.bymonthday      = new int[1];
				evtRecur.bymonthday[0]   = nDayOfMonth; 
			}
			//第nDayOfMonth周的 某天
			else if(nInstance == 1)
			{
                evtRecur.bydayNum = new int[7];
		    	evtRecur.byday    = new int[7];
		    	// The ordinal is nDayOfMonth/7 rounded up, so 14 gives 2 and 15 gives 3.
		    	if(nDayOfMonth%7 == 0)
		    	{
		    		evtRecur.bydayNum[0] = nDayOfMonth/7;
		    	}
		    	else
		    	{
		    		evtRecur.bydayNum[0] = nDayOfMonth/7 + 1;
		    	}
		    	evtRecur.byday[0] = EventRecurrence.timeDay2Day(evtRecur.startDate.weekDay);
		    	evtRecur.bydayCount = 1;
			}
		}
		else if(nRecurtype == 4)
		{
			evtRecur.freq = 7;

			// Type 4 defaults day and month from the start date, then builds either a month plus
			// month-day rule or a month plus weekday-ordinal rule using the same rounding as type
			// 3.
			if(nDayOfMonth == 0)
			{
				nDayOfMonth = evtRecur.startDate.monthDay;
			}

			if(nMonthOfYear == 0)
			{
				nMonthOfYear = evtRecur.startDate.month + 1;			//Time month 0-11   ,Event month 1-12
			}
			// JULY，15    nDayOfMonth=15，nMonthOfYear=07(即7月)
			if(nInstance == 0)
			{
	 			evtRecur.bymonthdayCount = 1;
				evtRecur.bymonthday      = new int[1];
				evtRecur.bymonthday[0]   = nDayOfMonth;
				
				evtRecur.bymonthCount    = 1;
				evtRecur.bymonth         = new int[1];
				evtRecur.bymonth[0]      = nMonthOfYear;
			}
			else if(nInstance == 1)
			{
				evtRecur.bymonthCount    = 1;
				evtRecur.bymonth         = new int[1];
				evtRecur.bymonth[0]      = nMonthOfYear;
				
	 			evtRecur.bydayCount      = 1;
			    evtRecur.byday           = new int[1];
			    evtRecur.byday[0]        = EventRecurrence.timeDay2Day(evtRecur.startDate.weekDay);
			    evtRecur.bydayNum        = new int[1];
		    	if(nDayOfMonth%7 == 0)
		    	{
		    		evtRecur.bydayNum[0] = nDayOfMonth/7;
		    	}
		    	else
		    	{
		    		evtRecur.bydayNum[0] = nDayOfMonth/7 + 1;
		    	}			
			}
		}
		
		if(evtRecur.interval == 1)
		{
			evtRecur.interval = 0;
		}
		
		return true;
	}
	catch(Exception e)
	{
		Logger.ple(TAG,"populateEventRecurrence(),Exception");
		e.printStackTrace();
		return false;
	}
	}

	/**
	 * Builds the rule text for field 211 from a copy of dtStart. Returns an empty string when the
	 * field or its value list is missing, populateEventRecurrence returns false, or an exception
	 * occurs, for example a null dtStart.
	 */
	public static String getRecurrenceRule(Item objItem, Time dtStart, int nRecurCount, String sRecurUtil)
	{
		String strValue= "";
		try
		{
		boolean bRecur = objItem.m_objFieldArray.containsKey(211);
		if( bRecur)
		{
			ArrayList<Field> fldarr = objItem.m_objFieldArray.get(211);

			Field reurFld = new Field();
			
			if(fldarr.size()>0)
			{
				reurFld = fldarr.get(0);
		    	EventRecurrence evtRecur = new EventRecurrence();	
		    	
		    	Time st = new Time(dtStart);
		    	// The copy is shifted by TimeZoneOffset of its own zone before seeding the
		    	// recurrence, so weekday and month-day defaults come from the shifted time, not
		    	// from dtStart itself.
		    	st.set(st.toMillis(false) + TimeZoneOffset(st.timezone));
				
		    	evtRecur.setStartDate(st);
		    	
				if( populateEventRecurrence(reurFld, evtRecur, nRecurCount, sRecurUtil) == true)
				{
					strValue = evtRecur.toString();
				}
			}
		}
		
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"getRecurrenceRule(),Exception");
			e.printStackTrace();
		}

		return strValue;
	}
	
	/**
	 * Whole minutes from reminder to start, truncated toward zero; a reminder set after the start
	 * gives a negative value.
	 */
	public static long computeReminderTime(Time dtStart,Time dtReminder)
 	{
		return   (dtStart.toMillis(false) -  dtReminder.toMillis(false))/1000/60;//minutes   
	}


	/**
	 * Formats the gap from start to end as P<seconds>S; an end of -1 milliseconds gives P0S.
	 */
	private String computeDuration(Time dtstart,Time dtEnd)
	{ 	   
		long durationSeconds;

		if(dtEnd.toMillis(false)==-1)
		{
			durationSeconds =(dtstart.toMillis(false)-dtstart.toMillis(false))/1000;
		}
		else
		{
			durationSeconds =(dtEnd.toMillis(false)-dtstart.toMillis(false))/1000;
		}

		String data = Long.toString(durationSeconds);

		String strValue = "P" + data  +"S";
		return strValue;
	}
	
	@Override
	public void SetAccount(String sType, String sName)
    {
        super.SetAccount(sType,sName);//必须首先调用基类的SetAccount, 设置好sAccountType,sAccountName后,

        //下面动作才能执行. 
        bHasCalendarId = false;
        
        GetCalendarID();
        if(!bHasCalendarId)//把读到的全部循环一下，都没找到匹配的, 只有这种情况，才需要新插入一个
        {
        	insertSyncAccount();
        }
    }

	/**
	 * Scans every calendar row for one whose account name and type equal sAccountName and
	 * sAccountType exactly. A match sets ncal_id and bHasCalendarId; without one, both keep their
	 * earlier values.
	 */
	private void GetCalendarID()
	{  
   	    //允许重复调用
		String[] l_projection = new String[] {
		            "_id",
		            mAccountUtil.GetCalendarAccountNameTag(),
		            mAccountUtil.GetCalendarAccountTypeTag()
		};
		@SuppressWarnings("deprecation")
		Cursor managedCursor = null;
		try
		{
			managedCursor = cr.query(Calendar.Calendars.CONTENT_URI,
		            l_projection, 
		            null, /* selection  */
		            null, /* null means the default */
		            null);
		    if (managedCursor != null && managedCursor.moveToFirst()) 
		    {
	 	        Logger.pli(TAG, "Listing Selected Calendars Only");

	 	        do {	
	 	        	String calsyncaccount;
	 	        	String calsyncaccounttype;	 	               
	 	            String calId;
		            int nameColumn = managedCursor.getColumnIndex(mAccountUtil.GetCalendarAccountNameTag());
		            int typeColumn = managedCursor.getColumnIndex(mAccountUtil.GetCalendarAccountTypeTag());
		            int idColumn = managedCursor.getColumnIndex("_id");
	 	            
	 	            calsyncaccount = managedCursor.getString(nameColumn);
	 	            calsyncaccounttype = managedCursor.getString(typeColumn);
	 	            calId = managedCursor.getString(idColumn);
	 	            
	 	            // sAccountType and sAccountName are the receivers, so a null column value
	 	            // compares as no match instead of throwing.
	 	            if( sAccountType.equals(calsyncaccounttype) && sAccountName.equals(calsyncaccount))
	 	            {
	 	            	bHasCalendarId = true;
	 	            	ncal_id = Integer.parseInt(calId) ;
	 	            	break;
	 	            }
	 	        } while (managedCursor.moveToNext()); 

	 	      managedCursor.close();
		    }
		    else
		    {
		    	Logger.pli(TAG, "No Calendars");
		    }
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.ple(TAG,"GetCalendarID exception"+e.getMessage());
		}
		finally
		{
			// Closes the cursor on paths that skipped the close after the loop, such as an
			// exception inside it.
			if(managedCursor != null && !managedCursor.isClosed())
			{
				managedCursor.close();
			}
		}
	}

	

    /**
     * Creates a calendar row for the current account and stores its new id in ncal_id. Returns 0
     * on success and 1 on any exception, including a null insert result.
     */
    private synchronized int insertSyncAccount()
    {
    	int nRet = 0;		
        ContentValues values = new ContentValues();

        try
        {
	        // Native accounts get no account, name, display-name or owner columns; both kinds get
	        // visible, sync_events, access level, colour and a fixed time zone.
	        if(!sAccountType.equalsIgnoreCase("native"))
	        {
	            values.put(mAccountUtil.GetCalendarAccountNameTag(), sAccountName);
	            values.put(mAccountUtil.GetCalendarAccountTypeTag(), sAccountType);
	            values.put("name", sAccountName);
	            values.put(FDUri.getCalDisplayName(), sAccountName);
	            values.put("ownerAccount", sAccountName);
	        }
            values.put(FDUri.getVisible(), 1);
            values.put("sync_events", 1); 
            values.put(FDUri.getCalAccesslevel(), (500+200));//700 have edit auth 
            values.put(FDUri.getCalColor(), -15584170);
			values.put(FDUri.getTimezone(), "America/Los_Angeles");

            // Feed columns are set only for this account type: cal_sync1 to cal_sync3 from API 14,
            // and url below it, each built with the URL-encoded account name.
            if(sAccountType.equalsIgnoreCase("com.google"))
            {
                if (Build.VERSION.SDK_INT >= 14)
                {
                	values.put("cal_sync1", String.format("https://www.google.com/calendar/feeds/%s/private/full", URLEncoder.encode(sAccountName)));
                	values.put("cal_sync2", String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s", URLEncoder.encode(sAccountName)));
                	values.put("cal_sync3", String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s", URLEncoder.encode(sAccountName)));
                }
                else
                {
                     values.put("url", String.format("https://www.google.com/calendar/feeds/%s/private/full", URLEncoder.encode(sAccountName)));
                }

            }

		// The sync-adapter parameter, plus the account name and type for non-native accounts, lets
		// the new calendar be created under that account.
		Uri.Builder builder = Calendar.Calendars.CONTENT_URI.buildUpon()
		                .appendQueryParameter("caller_is_syncadapter","true");
		if(!sAccountType.equalsIgnoreCase("native"))
		{
			builder.appendQueryParameter(mAccountUtil.GetCalendarAccountNameTag(), sAccountName)
			.appendQueryParameter(mAccountUtil.GetCalendarAccountTypeTag(), sAccountType);
		}			
			Uri urisync = builder.build();		
			Uri uri_ret = cr.insert(urisync, values);	
		    String id = uri_ret.getLastPathSegment();
		    ncal_id = Integer.parseInt(id);//save cal_id
		    
		    Logger.pli(TAG,"insertSyncAccount:"+ uri_ret);
        }
        catch (Exception e)
        {
	        e.printStackTrace();
	        Logger.ple(TAG,"InsertSyncAccount exception"+e.getMessage());
	        nRet = 1;
        }
        
        return nRet;
    }
	
	/**
	 * Inserts an event built from the JSON text in the first value of field 10000. Returns 1 for a
	 * null item or any exception, 20019 if the event or reminder insert fails, and 0 otherwise,
	 * including when field 10000 is absent.
	 */
	public int addNewItemFromAndroid( Item objItem, boolean bLast)
	{
		int nRet = 0;		
		if (objItem == null)
		{
			nRet = 1;
		}
		else
		{
			try
			{
				ArrayList<Field> arrList = objItem.m_objFieldArray.get(10000);
				if (arrList != null)
				{
					String json_pb =  arrList.get(0).m_strBuffer;
					JSONObject jsonObject  = new JSONObject(json_pb);
					
					ContentValues values_event = new ContentValues();
				    // The device default zone is a fallback that a JSON eventTimezone replaces
				    // below.
				    values_event.put("eventTimezone", TimeZone.getDefault().getID());
					if ( jsonObject.has("title") )
					{
						// Each value is cast to String, so a numeric JSON value throws
						// ClassCastException and the item fails with 1.
						String value = (String) jsonObject.get("title");
				    	values_event.put("title", value);
					}
					if ( jsonObject.has("deleted") )
					{
						String value = (String) jsonObject.get("deleted");
				    	values_event.put("deleted", value);
					}
					if ( jsonObject.has("eventLocation") )
					{
						String value = (String) jsonObject.get("eventLocation");
				    	values_event.put("eventLocation", value);
					}
					if ( jsonObject.has("description") )
					{
						String value = (String) jsonObject.get("description");
				    	values_event.put("description", value);
					}
					if ( jsonObject.has("dtend") )
					{
						String value = (String) jsonObject.get("dtend");
				    	values_event.put("dtend", value);
				    	// When dtend is present, duration is dropped from the JSON, so only dtend
				    	// is written.
				    	jsonObject.remove("duration");
					}
					if ( jsonObject.has("dtstart") )
					{
						String value = (String) jsonObject.get("dtstart");
						values_event.put("dtstart", value);
					}					
					if ( jsonObject.has("duration") )
					{
						String value = (String) jsonObject.get("duration");
						values_event.put("duration", value);
					}
					if ( jsonObject.has("hasAlarm") )
					{
						String value = (String) jsonObject.get("hasAlarm");
						values_event.put("hasAlarm", value);
					}
					if ( jsonObject.has("rrule") )
					{
						String value = (String) jsonObject.get("rrule");
						values_event.put("rrule", value);
					}
					if ( jsonObject.has("eventTimezone") )
					{
						String value = (String) jsonObject.get("eventTimezone");
						values_event.put("eventTimezone", value);
					}
					if ( jsonObject.has("allDay") )
					{
						String value = (String) jsonObject.get("allDay");
				    	values_event.put("allDay", value);
					}
		        	
				    
			    	// calendar_id and hasExtendedProperties always override any JSON values.
			    	// Unlike addnewItem, this insert goes straight to the events Uri without
			    	// sync-adapter parameters.
			    	values_event.put("calendar_id", ncal_id);
		    		values_event.put("hasExtendedProperties", 0);
					Uri eventUri = cr.insert(Calendar.Events.CONTENT_URI, values_event);
					Logger.pli(TAG,values_event.toString());

					if(eventUri != null)
					{					
						WrittenUri.add(eventUri);
						// A reminder row is written only when the JSON has minutes, and it is
						// linked through the new event's id.
						if ( jsonObject.has("minutes") )
						{
				    		ContentValues values_reminder = new ContentValues();
				    		String value = (String) jsonObject.get("minutes");
				    		values_reminder.put("event_id", eventUri.getLastPathSegment());
				    		values_reminder.put("minutes", value);
				    		Uri reminderUri = cr.insert(Calendar.Reminders.CONTENT_URI, values_reminder);
				    		Logger.pli(TAG,values_reminder.toString());

				    		if(reminderUri != null)
		    				{
						        WrittenUri.add(reminderUri);
		    				}
		    				else
		    				{
		    					Logger.plw(TAG ,"INSERT Event  Reminder failed ,Event id :" + eventUri.getLastPathSegment());
		    					nRet =  20019;
		    				}
						}
					}
					else
					{
						Logger.ple(TAG ,"INSERT ENVETN FAILED!");
						nRet = 20019;
					}
					
				}
			}
			catch (Exception e)
			{
				Logger.ple(TAG, "addNewOneEvent Exception" + e.getMessage());
				e.printStackTrace();
				nRet = 1;
			}
		}
		return nRet;
	}

	@Override
	public int InitRead()
	{
		// Each call creates a new reader, replacing any earlier one.
		rdCalendar = new FDCalendarRead( context);
		return rdCalendar.InitRead();
	}
	
	@Override
	public int UnInitRead()
	{	
		// rdCalendar stays null until InitRead runs, so calling this earlier throws
		// NullPointerException.
		return rdCalendar.UnInitRead();
	}
	
	@Override
	public int ReadItem(JSONObject job)
	{	
		return rdCalendar.ReadItem(job);
	}
}
