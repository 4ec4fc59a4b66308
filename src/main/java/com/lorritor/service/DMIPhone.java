/*
 * Parcelable description of a connected phone: its Bluetooth device, model strings and a list of
 * modules. Each module is keyed by a numeric ID, and that ID selects the module's display names
 * and the data handler that createHandler builds. The module's title and summary are taken from
 * that handler. Both the phone and its modules rebuild themselves from a Parcel by reading fields
 * in exactly the order writeToParcel wrote them, so the two methods have to change together.
 */
package com.lorritor.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.R;
import com.lorritor.calendar.AlarmClockSource;
import com.lorritor.calendar.BaseTask;
import com.lorritor.calendar.BookmarkSource;
import com.lorritor.calendar.CalendarEventWriter;
import com.lorritor.calendar.FileSource;
import com.lorritor.calendar.PhonebookWriter;
import com.lorritor.calendar.SettingsSync;
import com.lorritor.calendar.SmsWriter;
import com.lorritor.calendar.TaskHandler;

import java.util.ArrayList;

/**
 * A serializable object representing the phone.
 * 
 *
 */
public class DMIPhone implements Parcelable {
	
	/**
	 * Nine string resource IDs, in the same order as importedMessageIds; entries 4 and 5 both name
	 * the photo string. The arrays are static and are overwritten in place when a DMIPhone is read
	 * from a parcel.
	 */
	public static int[] importedTitleIds = new int[]{
			R.string.UI_TEXT_PB_IMPORTED, R.string.UI_TEXT_CAL_IMPORTED, R.string.UI_TEXT_SMS_IMPORTED,
			R.string.UI_TEXT_BM_IMPORTED, R.string.UI_TEXT_PHOTO_IMPORTED, R.string.UI_TEXT_PHOTO_IMPORTED,
			R.string.UI_TEXT_TASK_IMPORTED, R.string.UI_TEXT_SETTINGS_IMPORTED,
			R.string.UI_TEXT_ALARM_IMPORTED };
	
	public static int[] importedMessageIds = new int[]{
			R.string.UI_TEXT_PB_IMPORTED_M, R.string.UI_TEXT_CAL_IMPORTED_M, R.string.UI_TEXT_SMS_IMPORTED_M,
			R.string.UI_TEXT_BM_IMPORTED_M, R.string.UI_TEXT_PHOTO_IMPORTED_M, R.string.UI_TEXT_PHOTO_IMPORTED_M,
			R.string.UI_TEXT_TASK_IMPORTED_M, R.string.UI_TEXT_SETTINGS_IMPORTED_M,
			R.string.UI_TEXT_ALARM_IMPORTED_M };
	
	public DMIBTDevice btDevice;
	public String phoneModel;
	public String cfgPhoneInfo = "";
	public String procType;
	public ArrayList<DMIPhoneModule> modules = new ArrayList<DMIPhoneModule>();

	
	/**
	 * Find a module by ID.
	 * 
	 * @param moduleId Module ID
	 * @return Null if no module was found.
	 */
	public DMIPhoneModule findModule(int moduleId) {
		// Linear scan; the first module with a matching ID wins, so later duplicates are never
		// returned.
		for (int i = 0; i < modules.size(); i ++) {
			DMIPhoneModule m = modules.get(i);
			if (m.moduleId == moduleId) {
				return m;
			}
		}
		return null;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Represents each module of the phone.
	 */
	public static class DMIPhoneModule implements Parcelable, Comparable {
		public int status = 0;
		public int syncMode = 3;
		public Integer lastResult = 0;
		public int moduleId;
		public Boolean enabled = false;
		public String profileName = "default";
		public String title = "";
		public String summary = "";
		public boolean selected = false;
		public boolean completed = false;
		
		public DMIPhoneModule(Integer moduleId) {
			this.moduleId = moduleId;
		}
		
		/**
		 * Reads fields in the same order writeToParcel writes them, with each boolean stored as
		 * one byte where 1 means true.
		 */
		DMIPhoneModule(Parcel source) {
			this.status = source.readInt();
			this.syncMode = source.readInt();
			this.lastResult = source.readInt();
			this.moduleId = source.readInt();
			this.profileName = source.readString();
			this.title = source.readString();
			this.summary = source.readString();
			this.enabled = source.readByte() == 1;
			this.selected = source.readByte() == 1;
			this.completed = source.readByte() == 1;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public int compareTo(Object another) {
			return compareModuleId((DMIPhoneModule) another);
		}
		
		public int compareModuleId(DMIPhoneModule another) {
			// Ascending order by module ID, e.g. comparing 2 with 7 gives -5.
			return this.moduleId - another.moduleId;
		}
		
		@Override
		public String toString() {
			return String.valueOf(moduleId);
		}
		
		/**
		 * IDs without a case, such as 5, give an empty string.
		 */
		public String getLocalizedName(Context ctx) {
			String name = "";
			switch (moduleId) {
				case 0: // phonebook
					name = ctx.getResources().getString(R.string.UI_MOD_PHONEBOOK);
					break;
				case 1: // calendar
					name = ctx.getResources().getString(R.string.UI_MOD_CALENDAR);
					break;
				case 2: // sms
					name = ctx.getResources().getString(R.string.UI_MOD_SMS);
					break;
				case 3: // bookmarks
					name = ctx.getResources().getString(R.string.UI_MOD_BOOKMARK);
					break;
				case 4: // photos
					name = ctx.getResources().getString(R.string.UI_MOD_PHOTO);
					break;
				case 6: // tasks
					name = ctx.getResources().getString(R.string.UI_MOD_TASK);
					break;
				case 7: // settings
					name = ctx.getResources().getString(R.string.UI_MOD_SETTINGS);
					break;
				case 8: // alarm clock
					name = ctx.getResources().getString(R.string.UI_MOD_ALARMCLOCK);
					break;
			}
			
			return name;
		}
		
		/**
		 * Same ID mapping as getLocalizedName, using the English string resources.
		 */
		public String getEnglishName(Context ctx) {
			String name = "";
			switch (moduleId) {
				case 0: // phonebook
					name = ctx.getResources().getString(R.string.UI_MOD_PHONEBOOK_EN);
					break;
				case 1: // calendar
					name = ctx.getResources().getString(R.string.UI_MOD_CALENDAR_EN);
					break;
				case 2: // sms
					name = ctx.getResources().getString(R.string.UI_MOD_SMS_EN);
					break;
				case 3: // bookmarks
					name = ctx.getResources().getString(R.string.UI_MOD_BOOKMARK_EN);
					break;
				case 4: // photos
					name = ctx.getResources().getString(R.string.UI_MOD_PHOTO_EN);
					break;
				case 6: // tasks
					name = ctx.getResources().getString(R.string.UI_MOD_TASK_EN);
					break;
				case 7: // settings
					name = ctx.getResources().getString(R.string.UI_MOD_SETTINGS_EN);
					break;
				case 8: // alarm clock
					name = ctx.getResources().getString(R.string.UI_MOD_ALARMCLOCK_EN);
					break;
			}
			
			return name;
		}
		
		/**
		 * Creates the data handler for this module and takes over its title and summary.
		 *
		 * @param ctx Context
		 * @return a data handler, or null for an unknown module.
		 */
		public BaseTask createHandler(Context ctx, Integer mode) {
			BaseTask handler = null;
			switch (moduleId) {
			case 0:
				handler = new PhonebookWriter(ctx);
				break;
			case 1:
				handler = new CalendarEventWriter(ctx);
				break;
			case 2:
				handler = new SmsWriter(ctx);
				break;
			case 3:
				handler = new BookmarkSource(ctx);
				break;
			case 4:
				handler = new FileSource(ctx);
				break;
			case 6:
				handler = new TaskHandler(ctx);
				break;
			case 7:
				handler = new SettingsSync(ctx);
				break;
			case 8:
				handler = new AlarmClockSource(ctx);
				break;
			}
			
			// The module takes over the handler's title and summary so they travel with it in the
			// parcel; an unknown ID leaves both unchanged.
			if (handler != null) {
				this.title = handler.getTitle();
				this.summary = handler.getSummary();
			}
			
			return handler;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.status);
			dest.writeInt(this.syncMode);
			dest.writeInt(this.lastResult);
			dest.writeInt(this.moduleId);
			dest.writeString(this.profileName);
			dest.writeString(this.title);
			dest.writeString(this.summary);
			dest.writeByte((byte) (enabled ? 1 : 0));
			dest.writeByte((byte) (selected ? 1 : 0));
			dest.writeByte((byte) (completed ? 1 : 0));
		}
		
		public static final Parcelable.Creator<DMIPhoneModule> CREATOR = new ModuleCreator();

	}

	@Override
	public String toString() {
		StringBuilder momsg = new StringBuilder();
		// Module IDs are appended with no separator, e.g. modules 0 and 2 give {02}.
		momsg.append("m_bt:" + this.btDevice.toString() + "==m_phonemodel:" +this.phoneModel+"==m_cfgPhoneInfo:" + this.cfgPhoneInfo + "==m_phoneProcType:" + procType + "==" + "{");
		for(DMIPhoneModule module : modules)
		{
			momsg.append(module.toString());
		}
		momsg.append("}");
		return momsg.toString();
	}
	/**
	 * Constructor to use when re-constructing object from parcel.
	 */
	DMIPhone(Parcel source) {
		// DMIBTDevice's class loader is passed so the nested parcelable can be created.
		btDevice = (DMIBTDevice)source.readParcelable(DMIBTDevice.class.getClassLoader());
		phoneModel = source.readString();
		cfgPhoneInfo = source.readString();
		procType = source.readString();
		// readIntArray fills the existing static arrays in place, so the received values replace
		// them for every DMIPhone in the process, and the parcel must hold arrays of the same
		// length.
		source.readIntArray(importedTitleIds);
		source.readIntArray(importedMessageIds);
		if (modules == null) {
			modules = new ArrayList<DMIPhoneModule>();
		}
		source.readTypedList(modules, DMIPhoneModule.CREATOR);
	}
	
	public DMIPhone() {
		// empty
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must stay in step with the Parcel constructor above.
		dest.writeParcelable(btDevice, flags);
		dest.writeString(phoneModel);
		dest.writeString(cfgPhoneInfo);
		dest.writeString(procType);
		dest.writeIntArray(importedTitleIds);
		dest.writeIntArray(importedMessageIds);
		dest.writeTypedList(modules);
	}
	
	public static final Parcelable.Creator<DMIPhone> CREATOR = new DMIPhoneCreator();

}
