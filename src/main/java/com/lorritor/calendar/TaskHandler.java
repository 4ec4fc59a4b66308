package com.lorritor.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import com.lorritor.R;
import com.lorritor.config.Logger;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.datasource.TaskReader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import org.json.JSONObject;

public class TaskHandler extends BaseTask {

    public static final String LOGTAG = "G2Task";

    public static final Uri URI_Account = Uri.parse("content://com.htc.task.dm/Account");
    public static final Uri URI_TaskAlert = Uri.parse("content://com.htc.task.dm/TaskAlert");
    public static final Uri URI_TaskList = Uri.parse("content://com.htc.task.dm/TaskList");
    public static final Uri URI_TaskSource = Uri.parse("content://com.htc.task.dm/TaskSource");
    public static final Uri URI_TodoTask = Uri.parse("content://com.htc.task.dm/TodoTask");
    public static final Uri URI_Place = Uri.parse("content://com.htc.task.dm/Place");
    public static final Uri URI_Attendee = Uri.parse("content://com.htc.task.dm/Attendee");

    //Task DB versions, detected from the column layout of table "Place".
    //DBVERSION_0 means the layout is unknown.
    private static final int DBVERSION_0 = 0;
    private static final int DBVERSION_3 = 3;
    private static final int DBVERSION_6 = 6;
    
    private ArrayList<Integer> accountIDList = new ArrayList<Integer>();
    private int  defAccountID = -1;
    private int  defTasklistID = -1;
    private int taskDBVersion = DBVERSION_0;
    private boolean supportPeople = false;     //whether table "Attendee" exists
    private boolean supDueTimeSet = false; // whether table "TodoTask" has field "DueTimeSet"
    private boolean supReminderSetAndTime = false; // whether table "TaskAlert" has fields "reminderSet" and "reminderTime"

    private boolean bInitialized = false;
    private TaskReader readTask = null;
    
    public TaskHandler(Context context){
        
        super(context);
        
        accountType = "com.htc.task";
        accountName = "My task";
        // The constructor never throws. On failure bInitialized stays false, and addnewItem then
        // returns 1 for every item.
        bInitialized = Initialize();
        if(!bInitialized)
            Logger.pli(LOGTAG, "fail in intializing object of G2Task");
    }
        
    @Override
    public int deleteAll() {

        // Deletes task rows of every account. 1 is returned only when the delete throws; a null
        // resolver still reports 0.
        int ret = 1;
        try{
            if(resolver != null)
            {
                resolver.delete(URI_TodoTask, null, null);
            }
        }
        catch(Exception e)
        {
            return ret;
        }
        Logger.pli(LOGTAG, "delete all task records");
        return 0;
    }

    @Override
    public int addNewItem(ItemRecord objItem, boolean bLast) {
        
        int ret = 1;
        if(!bInitialized || objItem == null)
            return ret;
        ContentValues cvTask = new ContentValues();
        ContentValues cvAlert = new ContentValues();
        ContentValues cvPlace = new ContentValues();
        
        // Field 5500 carries the whole task as one JSON string. When it is present, only its first
        // value is used and every other field of the item is ignored.
        ArrayList<ItemField> fields =objItem.getGroup(5500);
        if(fields == null){
            
            ret = TransformGeneralTask(objItem, cvTask, cvAlert);
        }else{
            
            ret = TransformHtcTodoTask(fields.get(0).value, cvTask, cvAlert, cvPlace);
        }
        
        try{        

            if(ret == 0 && cvTask.size() > 0){

                int completed = 0;
                if(cvTask.containsKey("Complete")){
                
                    // Both transforms put Complete as a string, and getAsInteger parses it, so "0"
                    // counts as not completed.
                    completed = cvTask.getAsInteger("Complete");
                }
                
                // cvPlace is filled only by TransformHtcTodoTask, and only on the DBVERSION_6
                // layout. The place row is inserted before the task so that its _id can be stored
                // in the task's PlaceId column.
                if(cvPlace.size() > 0) //taskDBVersion == DBVERSION_6
                {
                    //make the POI unique among the existing places.
                    String poi = cvPlace.getAsString("POI");
                    String newPoi = CorrectPOI(poi);
                    if(newPoi == null || newPoi.isEmpty())
                    {
                        Logger.pli(LOGTAG, "Null or Empty value is not permitted for POI.");
                        return 20019; 
                    }
                    
                    if(!newPoi.equals(poi))
                    {
                        cvPlace.remove("POI");
                        cvPlace.put("POI", newPoi);
                        Logger.pli(LOGTAG, "corrected POI is " + newPoi);
                    }                    
                    Uri uriPlace = resolver.insert(URI_Place, cvPlace);
                    if(uriPlace == null)
                    {
                        Logger.pli(LOGTAG, "fail in inserting place entry ");
                        return 20019; 
                    }
                    Cursor curPlace = resolver.query(uriPlace, new String[]{"_id"}, null, null, null);
                    if((curPlace== null) || (!curPlace.moveToFirst()))
                    {
                        if(curPlace != null)
                            curPlace.close();
                        Logger.pli(LOGTAG, "fail in querying the _id of the place which has just been inserted ");
                        return 20019; 
                    }
                    
                    cvTask.put("PlaceId", curPlace.getInt(0));
                    curPlace.close();
                }  

                Uri uriTask = resolver.insert(URI_TodoTask, cvTask);
                if(uriTask == null)
                {
                    Logger.pli(LOGTAG, "fail in inserting task entry ");
                    ret = 20019; 
                }
                else
                {
                    // Recorded as soon as the task row exists, so a later alert failure still
                    // leaves it listed.
                    insertedUris.add(uriTask);
                    
                    if(cvAlert.size() > 0) {

                        Cursor cur = resolver.query(uriTask, new String[]{"_id"}, null, null, null);
                        if((cur== null) || (!cur.moveToFirst()))
                        {
                            if(cur != null)
                                cur.close();
                            Logger.pli(LOGTAG, "fail in querying the _id of the task which has just been inserted ");
                            return 20019; 
                        }
                        
                        int taskID = cur.getInt(0);
                        cur.close();
                        int updatedrows = 0;
                        // An uncompleted task updates the alert row that must already exist for
                        // this task_Id. If no row matches, updatedrows stays 0 and the item fails
                        // with 20019, although the task row was inserted and is listed in
                        // WrittenUri. A completed task gets a new alert row inserted instead.
                        if(completed == 0) // not completed
                        {
                            updatedrows = resolver.update(URI_TaskAlert, cvAlert, "task_Id=" + taskID, null);
                        }
                        else //completed
                        {
                            
                            cvAlert.put("task_Id", taskID);
                            Uri uriAlert = resolver.insert(URI_TaskAlert, cvAlert);
                            if(uriAlert == null)
                            {
                                Logger.pli(LOGTAG, "fail in inserting alert entry ");
                                return 20019; 
                            }
                            
                            updatedrows = 1;
                        }
                        if(updatedrows < 1)
                        {
                            Logger.pli(LOGTAG, "fail in updating the alert record of the task which has just been inserted ");
                            return 20019; 
                        }
                    }
                    ret = 0;
                }
            }
        }catch(Exception e){
            Logger.ple(LOGTAG, "AddNewItem Exception" ,e);
            ret = 20019;
            e.printStackTrace();
        }
        
        return ret;
    }

    @Override
    public int getCount() {
        
        int count = 0;
        if(bInitialized == true)
        {
            try{
                // Counts undeleted tasks of every account, unlike getPhoneMemCounts, which is
                // limited to accountIDList.
                Cursor cur = resolver.query(URI_TodoTask, null, "IsDeleted = 0 ", null, null);
                if(cur != null)
                {
                    count = cur.getCount();
                    cur.close();
                }
            }catch(Exception e){
                           
            }
            Logger.pli("[task query]", String.format("the total count of task: %d", count));
        }
        return count;
    
    }

    @Override
    public int getPhoneMemCount() {

        int count = 0;
        if(bInitialized == true)
        {
            String strAccountID = "" ;
            // Builds an OR chain: ids 3 and 7 give "AccountId=3 or AccountId=7". The chain is
            // wrapped in parentheses so that IsDeleted applies to the whole of it.
            for (int id : accountIDList)
            {
                String singleID = "AccountId=" + id;
                if(strAccountID.length() > 0)
                    strAccountID += " or ";
                strAccountID += singleID;
            }
            Cursor cur = null;
            try{
                cur = resolver.query(URI_TodoTask, null, "(" + strAccountID + ") and IsDeleted = 0", null, null);  
                if(cur != null)
                {
                    count = cur.getCount();
                    cur.close();
                }
            }catch(Exception e){
                Logger.ple(LOGTAG, "GetPhoneMemCounts Exception" ,e);
                e.printStackTrace();
            }
            Logger.pli("[task query]", String.format("the count of task in phone memory: %d", count));                
        }

        return count;
    }

    @Override
    public void setAccount(String sType, String sName) {
        
        super.setAccount(sType, sName);        

        // Both ids are reset first so that a failed lookup leaves -1 rather than the previous
        // account's ids.
        defAccountID = -1;
        defTasklistID = -1;
        String where = "";
        String[] whereArgs;
        // The local type com.htc.task is matched by type alone, so any account of that type is
        // reused whatever its name. Other types need both name and type to match.
        if(accountType.compareToIgnoreCase("com.htc.task") == 0){
            
            where = "accountType=?";
            whereArgs = new String[]{accountType};
        }else{
            
            where = "accountName=? and accountType=?";
            whereArgs = new String[]{accountName, accountType};
        }
        Cursor cur = null;
        try
        {
            cur = resolver.query(URI_Account, new String[]{"_id"}, where, whereArgs, null);
            if((cur != null) && cur.moveToFirst()){ //exists
                
                defAccountID = cur.getInt(0);
            }else{ //not exist
                
                if(cur != null)
                    cur.close();
                cur = resolver.query(URI_TaskSource, new String[]{"_id"}, "AccountType=?", new String[]{accountType}, null);
                // Falls back to task source 1 when no TaskSource row has this account type.
                int tasksourceID = 1;
                if((cur != null) && cur.moveToFirst()){
                    
                    tasksourceID = cur.getInt(0);
                }
                ContentValues accountValues = new ContentValues();
                accountValues.put("accountName", accountName);
                accountValues.put("accountType", accountType);
                accountValues.put("TaskSourceName", accountName);
                accountValues.put("TaskSourceId", tasksourceID);
                
                Uri uriAccount = resolver.insert(URI_Account, accountValues);      
                
                
                if(uriAccount != null)
                {                
                    if(cur != null)
                        cur.close();
                    cur = resolver.query(uriAccount, new String[]{"_id"}, null, null, null);
                    if((cur != null) && cur.moveToFirst()) //cursor may be null
                    {   
                        defAccountID = cur.getInt(0);
                    }
                    
                }
            }
            
            if(cur != null && !cur.isClosed())
                cur.close();
            if(defAccountID != -1)
            {                                
                GetDefTaskListID();
                // GetDefTaskListID sets defTasklistID only when the account already has a list, so
                // -1 here means a default "List 1" has to be created.
                if(defTasklistID == -1)//not exist
                {
                    ContentValues tasklistValues = new ContentValues();
                    tasklistValues.put("AccountId", defAccountID);
                    tasklistValues.put("ListName", "List 1");
                    Uri uriTaskList = resolver.insert(URI_TaskList, tasklistValues);                    
                    if(uriTaskList != null)
                    {
                        cur = resolver.query(uriTaskList, new String[]{"_id"}, null, null, null);
                        if((cur != null) && cur.moveToFirst()) //cursor may be null
                            defTasklistID = cur.getInt(0); 
                        if(cur != null)
                            cur.close();
                    }
                }

            }
        }
        catch(Exception e)
        {           
            Logger.ple(LOGTAG, "SetAccount Exception" ,e);
            if(cur != null && !cur.isClosed())
            {
                cur.close();
            }
            e.printStackTrace();
        }

    }
    
    private boolean Initialize(){
        
        taskDBVersion = GetDBVersion();    
        supportPeople = DoesThisTableExist(URI_Attendee);
        supDueTimeSet = IsThisFieldSupported(URI_TodoTask, "DueTimeSet");
        supReminderSetAndTime = IsThisFieldSupported(URI_TaskAlert, "reminderSet") && IsThisFieldSupported(URI_TaskAlert, "reminderTime");
        
        // && short-circuits, so the task list lookup runs only after GetDefAccountID has set
        // defAccountID, which its query uses. The object is usable only when an account, a task
        // list and a known Place layout were all found.
        return (GetDefAccountID() == 0) && (GetDefTaskListID() == 0) &&
                (taskDBVersion != DBVERSION_0);
    }
    
    private int GetDefAccountID(){
        
        int ret = 1;
        
        accountIDList.clear();
        defAccountID = -1;
        Cursor cur = null;
        try{
            
            // Only the first account of type com.htc.task is taken, so after this call
            // accountIDList holds at most one id.
            cur = resolver.query(URI_Account, new String[]{"accountName", "_id"}, "accountType=\"com.htc.task\"", null, null);
            if((cur != null) && cur.moveToFirst()){
                
                defAccountID = cur.getInt(1);
                accountIDList.add(defAccountID);
                ret = 0;
            }
            Logger.pli(LOGTAG, "accountID = " + String.valueOf(defAccountID) + " & ret = " + String.valueOf(ret));
            if(cur != null)
                cur.close();
        }catch(Exception e){           
            Logger.ple(LOGTAG, "GetDefAccountID Exception" ,e);
            if(cur != null && !cur.isClosed())
            {
                cur.close();
            }
            e.printStackTrace();
        }
        return ret;
    }
    
    private int GetDefTaskListID(){
        
        int ret = 1;
        
        Cursor cur = null;
        try{
            
            cur = resolver.query(URI_TaskList, new String[]{"_id"}, "AccountId=" + defAccountID, null, null);    //cursor may be null
            if((cur != null) && cur.moveToFirst()){
                
                defTasklistID = cur.getInt(0);
                ret = 0;
            }
            Logger.pli(LOGTAG, "tasklistID = " + String.valueOf(defTasklistID) + " & ret = " + String.valueOf(ret));
            if(cur != null)
                cur.close();
        }catch(Exception e){           
            Logger.ple(LOGTAG, "GetDefTaskListID Exception" ,e);
            if(cur != null && !cur.isClosed())
            {
                cur.close();
            }
            e.printStackTrace();
        }
        return ret;
    }
    
    private int GetDBVersion(){
        
        int version = DBVERSION_0;
        String columnNameList = "";
        Cursor cur = null;
        try{
            
            cur = resolver.query(URI_Place, null, null, null, null);            
            if(cur != null)
            {
                // Each name gets a trailing ", ", so the columns POI, _id and last_update produce
                // "POI, _id, last_update, ". The match depends on the order the cursor returns
                // them.
                for(int i = 0; i < cur.getColumnCount(); i++) {
	                String columnName = cur.getColumnName(i) + ", ";
	                columnNameList += columnName;
                }
                
                // Only these two exact layouts, compared ignoring case, are recognised. Any other
                // layout leaves DBVERSION_0, which makes Initialize fail.
                if("POI, _id, last_update, ".equalsIgnoreCase(columnNameList)){
                
            	    version = DBVERSION_3;    
                }
                else if("Address, Latitude, Longitude, POI, _id, last_update, ".equalsIgnoreCase(columnNameList)){
                   version = DBVERSION_6;                 
                }
                
                cur.close();
            }
            Logger.pli(LOGTAG, "The list of column names of tabel 'Place' :" + columnNameList);
        }catch(Exception e){           
            Logger.ple(LOGTAG, "GetDBVersion Exception" ,e);
            if(cur != null && !cur.isClosed()) {
                cur.close();
            }
            e.printStackTrace();
        }
        return version;
    }
    
    private boolean DoesThisTableExist(Uri tableURI) {
        
        Cursor cur = null;
        try{
            
            cur = resolver.query(tableURI, null, null, null, null);
            // A table counts as present when the query returns a cursor without throwing.
            if(cur == null)
                return false;
            cur.close();
            return true;
        }
        catch (Exception e) {
            Logger.ple(LOGTAG, "DoesThisTableExist Exception" ,e);
            if(cur != null && !cur.isClosed())
            {
                cur.close();
            }
            e.printStackTrace();
            return false;
        }
    }
    
    private boolean IsThisFieldSupported(Uri tableURI, String fieldName){
     
        Cursor cur = null;
        try{
            
            // The column counts as supported when a query projecting only that column returns a
            // cursor without throwing.
            cur = resolver.query(tableURI, new String[]{fieldName}, null, null, null);
            if(cur == null)
                return false;
            cur.close();
            return true;
        }
        catch (Exception e) {

            Logger.ple(LOGTAG, "IsThisFieldSupported Exception" ,e);
            if(cur != null && !cur.isClosed())
            {
                cur.close();
            }
            e.printStackTrace();
            return false;
        }
    }
    
    private int TransformGeneralTask(ItemRecord item, ContentValues cvTask, ContentValues cvAlert){
        
        // Items recognised as calendar events are rejected with 20004 and are not imported as
        // tasks.
        if(CalendarEventWriter.isEvent(item)){
            
            return 20004;
        }
        
        try{
        
            cvTask.clear();
            cvTask.put("AccountId", defAccountID);
            cvTask.put("TaskListId", defTasklistID);
            
            // The literal text "null" stays the title when no name field holds any text.
            String title = "null";
            String description = "";
            
            boolean bHasAlarms = false;
            Time tReminder = null;
            boolean bReminderTime = false;
            long lReminderTimer = -1;

            cvAlert.clear();
            
            Time tEnd = null;  
            boolean bPriority = false;
            
            Time tRecurStart = null;
            String sRecurEndDate = null;
            int nRecurTimes = 0;
            
            String strTZone = CalendarEventWriter.getTimeZone(item);
            
            Enumeration<Integer> keys = item.itemsByType.keys();
            while(keys.hasMoreElements()){
                 
                 Integer fieldID = keys.nextElement();
                 ArrayList<ItemField> arrayField = item.itemsByType.get(fieldID);
                 ItemField field = new ItemField();

                // Every field id present must carry at least one value; an empty list fails the
                // whole item with 20019.
                if(arrayField.size() > 0){
                    
                    field = arrayField.get(0);
                }else{
                    
                    Logger.plw(LOGTAG, "The imported item object does no have field which id is " + fieldID);
                    return 20019;
                }
                
                if( fieldID == 16 || 
                    fieldID == 13  || 
                    fieldID == 12)  { // note fields are combined together
                    
                    // Fields 16, 13 and 12 are appended in the order the keys are enumerated, with
                    // no separator between them.
                    description += field.value.replace("\r\n", "\n");
                }
                else if(fieldID == 11) // name
                {
                    String temp = field.value.replace("\r\n", "\n");
                    if(temp.length() > 0)
                        title = temp;
                }
                else if(fieldID == 201) // alert
                {
                
                    // A non-positive alert value leaves the task without a reminder. Only the
                    // first property of the alert is read.
                    if(field.getIntValue() > 0){
                     
                        bHasAlarms = true;
                        cvTask.put("ReminderSet", 1);
                        
                        if(field.children.size() > 0){
                            
                            ItemField proFld = (ItemField) field.children.get(0);
                            if(proFld.getType() == 105) // absolute alarm time
                            {
                                tReminder = parseTime(proFld.value, strTZone);
                                bReminderTime = true;
                            }else  if (proFld.getType() == 230){ // minutes before the due date
                                
                                String strdtime = proFld.value;
                                lReminderTimer = Long.parseLong(strdtime);                                
                            }
                        }
                    }
                }
                else if(fieldID == 102) // due date
                {
                    
                    tEnd = parseTime(field.value, strTZone);
                    
                    if(tEnd != null){
                        
                        // Times are stored in seconds. The same text is parsed in the item's zone
                        // for DueDate and again as UTC for UTCDueDate.
                        cvTask.put("DueDate", tEnd.toMillis(false) / 1000);
                    }
                    
                    Time tEndUTC = parseTime(field.value, Time.TIMEZONE_UTC);
                    
                    if(tEndUTC != null){
                        
                        cvTask.put("UTCDueDate", tEndUTC.toMillis(false) / 1000);
                    }
                    if(supDueTimeSet){

                        cvTask.put("DueTimeSet", 1);
                    }
                }
                else if(fieldID == 101) // start date
                {
                    
                    parseTime(field.value, strTZone);
                }               
                else if(fieldID == 103) // repeat start date
                {
                    
                    tRecurStart = parseTime(field.value, strTZone);
                    if(tRecurStart != null){
                        cvTask.put("_recur_start_date", tRecurStart.toMillis(false)  / 1000);
                    }
                }
                else if(fieldID == 104) // repeat end date
                {
                    
                    parseTime(field.value, strTZone);// the end date is passed on to the recurrence rule below.
                    sRecurEndDate = field.value;
                }                
                else if(fieldID == 202) // status
                {                    
                    cvTask.put("Complete", field.value);
                }
                else if(fieldID == 206) // priority
                {
                 
                    cvTask.put("priority", field.value);
                    bPriority = true;
                }
                else if(fieldID == 208) // repeat number
                {
                    
                    nRecurTimes = field.getIntValue();
                }
            }
            
            //prepare recurrence.
            if(tRecurStart != null){
                
                // A recurrence is built only when a repeat start date was parsed; a repeat count
                // or end date alone adds nothing.
                String strData = CalendarEventWriter.getRecurrenceRule2(item, tRecurStart, nRecurTimes, sRecurEndDate);
                
                if(strData != null && strData.length() > 0){
                       
                    cvTask.put("Recurrence", strData);
                }
            }
            
            if(description.length() > 0){
                
                cvTask.put("Description", description);
            }    
            cvTask.put("Title", title);
            
            // Priority defaults to 1 when the item has none.
            if(!bPriority){
                
                cvTask.put("priority", 1);
            }
            
            // Without a due date, an absolute reminder time also becomes the due date, so the
            // alert gets a duedate.
            if(tEnd == null && tReminder != null){
                
                tEnd = tReminder;
                cvTask.put("DueDate", tEnd.toMillis(false) / 1000);
            }
            
            if(bHasAlarms){ 
           
                cvAlert.put("taskTitle", title);
                
                if(tEnd != null){
                    
                    cvAlert.put("duedate", tEnd.toMillis(false) / 1000);
                }
                
                // An absolute reminder time takes precedence over a minutes-before offset.
                if(bReminderTime)
                {
                    
                    cvAlert.put("alarmTime", tReminder.toMillis(false) / 1000);
                    // reminderSet and reminderTime are written only where TaskAlert has both
                    // columns.
                    if(supReminderSetAndTime){
                        cvAlert.put("reminderSet", 1);
                        cvAlert.put("reminderTime", tReminder.toMillis(false) / 1000);
                    }

                    cvTask.put("ReminderTime", tReminder.toMillis(false) / 1000);
                    cvAlert.put("reminderTimer", (CalendarEventWriter.minutesBetween(tEnd, tReminder) * 60L));
                }
                else if(lReminderTimer != -1)
                {                
                    // The offset in minutes is turned into seconds before the due date. A due time
                    // of 1,000,000 s with 15 minutes gives alarmTime 999,100 and reminderTimer
                    // 900.
                    cvAlert.put("alarmTime", tEnd.toMillis(false) / 1000 - (lReminderTimer * 60));
                    if(supReminderSetAndTime){
                        cvAlert.put("reminderSet", 1);

                        cvAlert.put("reminderTime", tEnd.toMillis(false) / 1000 - (lReminderTimer * 60));
                    }
                        
                    cvTask.put("ReminderTime", tEnd.toMillis(false) / 1000 - (lReminderTimer * 60));
                    cvAlert.put("reminderTimer", (lReminderTimer * 60));
            
                }
            }
            
            return 0;
        }catch (Exception e) {            
            e.printStackTrace();
        }
        
        return 1;
    }
    
    private int TransformHtcTodoTask(String todoTask, ContentValues cvTask, ContentValues cvAlert, ContentValues cvPlace) {
        
        try{
            
            int ret = 1;
            JSONObject jsoTask = new JSONObject(todoTask);
            
            cvTask.clear();
            cvAlert.clear();
            cvPlace.clear();
            cvTask.put("AccountId", defAccountID);
            cvTask.put("TaskListId", defTasklistID);
            
            
            // ReminderSet is required; if it is missing, getInt throws and the transform returns
            // 1.
            int reminderSet = jsoTask.getInt("ReminderSet");
            String keytask = "";
            String keyalert = "";
            String keyplace = "";
            String keyName = "";
            String description ="";
            String attendeeNames ="";
            Iterator<String> keysTask = null;
            Iterator<String> keysAlert = null;
            Iterator<String> keysPlace = null;
            Iterator<String> keysName = null;
            String taskAlert = "";
            String taskPlace = "";
            String namelist = "";
            JSONObject jsoAlert = null;
            JSONObject jsoPlace = null;
            JSONObject jsoAttendee = null;
            boolean bHasDueDate = false;
            boolean bHasDueTimeSet = false;
            keysTask = jsoTask.keys();
            if((keysTask != null) && keysTask.hasNext()){
                
                while(keysTask != null && keysTask.hasNext()){      
                   
                    keytask = keysTask.next().toString();
                    //TaskAlert
                    if(keytask.equalsIgnoreCase("TaskAlert"))
                    {
                        // The alert object is copied only when ReminderSet is 1. Otherwise cvAlert
                        // stays empty and addnewItem touches no alert row.
                        if(reminderSet == 1) {
                            taskAlert = jsoTask.getString(keytask);
                            jsoAlert = new JSONObject(taskAlert);
                            keysAlert = jsoAlert.keys();
                            if((keysAlert != null) && keysAlert.hasNext()){
                                
                                boolean bHasReminderSet = false;
                                boolean bHasReminderTime = false;
                                // alarmTime is required in the alert object. It also supplies
                                // reminderTime when the object has none.
                                int reminderTime = jsoAlert.getInt("alarmTime");
                                
                                while(keysAlert != null && keysAlert.hasNext()){
                                    
                                    
                                    keyalert = keysAlert.next().toString();
                                    
                                    if(keyalert.equalsIgnoreCase("reminderSet"))
                                    {
                                        bHasReminderSet = true;
                                        // reminderSet and reminderTime are dropped where TaskAlert
                                        // lacks those columns, so the write does not name unknown
                                        // columns.
                                        if(!supReminderSetAndTime)
                                        {
                                            continue;
                                        }
                                    }
                                    else if(keyalert.equalsIgnoreCase("reminderTime"))
                                    {
                                        bHasReminderTime = true;
                                        if(!supReminderSetAndTime)
                                        {
                                            continue;
                                        }
                                    }
                                    
                                    cvAlert.put(keyalert, jsoAlert.getString(keyalert));
                                }
                                
                                if(supReminderSetAndTime && (!bHasReminderSet) )
                                {
                                    cvAlert.put("reminderSet", reminderSet);
                                }
                                
                                if(supReminderSetAndTime && (!bHasReminderTime))
                                {
                                    cvAlert.put("reminderTime", reminderTime);
                                }
                            }
                        }
                    }
                    else if(keytask.equalsIgnoreCase("Place") && (taskDBVersion == DBVERSION_6))
                    {
                        // Each place key is copied as a string into cvPlace. On other layouts the
                        // Place key falls through to the general branch below.
                        taskPlace = jsoTask.getString(keytask);
                        jsoPlace = new JSONObject(taskPlace);
                        keysPlace = jsoPlace.keys();
                        if((keysPlace != null) && keysPlace.hasNext())
                        {
                            while(keysPlace != null && keysPlace.hasNext()){
                                
                                keyplace = keysPlace.next().toString();
                                cvPlace.put(keyplace, jsoPlace.getString(keyplace));
                            }
                        }
                    }
                    else if(keytask.equalsIgnoreCase("contacts"))
                    {
                        //the contact names are appended to the description.
                        attendeeNames = context.getResources().getString(R.string.UI_MOD_PHONEBOOK) + ":";
                        namelist = jsoTask.getString(keytask);
                        jsoAttendee = new JSONObject(namelist);
                        keysName = jsoAttendee.keys();
                        if((keysName != null) && keysName.hasNext()){
                            
                            while(keysName != null && keysName.hasNext()){
                                
                                keyName = keysName.next().toString();
                                // Each contact value goes on its own line after the localised
                                // label.
                                attendeeNames += "\n" + jsoAttendee.getString(keyName);
                            }
                        }
                    }
                    else if(keytask.equalsIgnoreCase("Description"))
                    {
                        description = jsoTask.getString(keytask);
                    }
                    else if (keytask.equalsIgnoreCase("DueTimeSet"))
                    {
                        bHasDueTimeSet = true;
                        if(supDueTimeSet)
                        {
                            cvTask.put(keytask, jsoTask.getString(keytask));
                        }
                    }
                    //general fields
                    else{
                        
                        if(keytask.equalsIgnoreCase("DueDate"))
                        {
                            bHasDueDate = true;
                        }
                        cvTask.put(keytask, jsoTask.getString(keytask));
                    }
                }
                
                if (supDueTimeSet && bHasDueDate && !bHasDueTimeSet)
                {
                    cvTask.put("DueTimeSet", 1);
                }
                
                // The contact block follows any description on a new line.
                if(attendeeNames.length() > 0){
                    
                    if(description.length() > 0)
                        description += "\n";
                    description += attendeeNames;
                }
                
                if(description.length() > 0)
                
                    cvTask.put("Description", description);
                
                return 0;
                
            }else{
                // An empty JSON object yields 1, so nothing is inserted.
                return ret;
            }
        }catch (Exception e) {            
            e.printStackTrace();
        }
        
        return 1;
    }
    
    private String CorrectPOI(String poi)
    {
        if(poi == null){
            Logger.pli(LOGTAG, "poi is null, this is not permitted.");
            return null;
        }
        String ret = poi;
        Cursor cur = null;
        try{

            String where = " POI LIKE ? ";
            cur = resolver.query(URI_Place, new String[]{"POI"}, where, new String[]{poi + "%"}, null);
            if((cur != null) && cur.moveToFirst()){
                
                ArrayList<String> poiList = new ArrayList<String>();
                do 
                {
                    poiList.add(cur.getString(0));
                }while(cur.moveToNext());
                
                // The LIKE query returns every POI that starts with poi, so the loop only tests
                // numeric suffixes against that list. With "Home" and "Home1" stored, "Home2" is
                // returned. When no stored POI equals poi exactly, poi is kept, even if longer
                // names share its prefix.
                int i = 1; //append a number until the POI is unique.
                while(poiList.contains(ret))
                {
                    ret = poi + String.valueOf(i);
                    i++;
                }   
            }
            
            if(cur != null)
                cur.close();
        }
        catch (Exception e) {
            Logger.ple(LOGTAG, "CorrectPOI Exception" ,e);
            if(cur != null && !cur.isClosed())
            {
                cur.close();
            }
            e.printStackTrace();
            // addnewItem rejects an empty result with 20019, so no place or task is inserted.
            ret = "";
        }
        
        Logger.pli(LOGTAG, "POI: " + ret);
        
        return ret;
    }

    @Override
    public int initialize() {
        
        readTask = new TaskReader(context);
        return readTask == null ?  1: readTask.openCursor();
    }

    @Override
    public int release() {
        
        return readTask == null ?  1 : readTask.close();
    }

    @Override
    public int addItemFromJson(JSONObject job) {
        
        return readTask == null ?  1 : readTask.readItem(job);
    }
}
