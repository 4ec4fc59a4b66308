/*
 * Exports tasks from a task content provider as JSON, one row per call. The constructor registers
 * the table URIs, infers a schema version from the Place columns and probes for optional alert and
 * due-time columns. openCursor() turns the account ids into a row filter, widens the column lists
 * and keeps the task cursor in the inherited cursor field. Each readItem() copies the current row
 * into the caller's object, nests its alert and, on schema 6, its place, removes the internal ids
 * and advances. The fields m_atEnd, cursor and item carry state from one call to the next.
 */
package com.lorritor.datasource;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import com.lorritor.log.LorriTorLog;

/**
 * Reads tasks one row at a time into JSON objects and attaches each task's alert, place and
 * attendee data. Call openCursor() before readItem(), and close() when done.
 */
public class TaskReader extends BaseReader
{
    /**
     * When true, readOneItem attaches the task's attendees under "contacts"; none of the code
     * shown here sets it.
     */
    private boolean m_withAttendees = false;
    private boolean m_dueTimeSupported = false;
    private boolean m_reminderSupported = false;

    /**
     * Holds Integer ids of the task accounts; loadAccountIds clears and refills it on every
     * openCursor().
     */
    private ArrayList m_accountID = new ArrayList();
    private boolean m_accountFound = false;
    /**
     * True when the task cursor has no current row, either because the result was empty or because
     * the last row has been read.
     */
    private boolean m_atEnd = false;
    /**
     * 0 means the Place columns matched no known layout, which makes openCursor() fail; the other
     * values are 3 and 6.
     */
    private int m_dbVersion = 0;

    /**
     * Columns requested from the alert table. openCursor() appends reminderSet and
     * reminderTime when the provider supports both.
     */
    public String[] alertColumns = {
            "alarmTime",
            "createTime",
            "duedate",
            "notifyTime",
            "receivedTime",
            "reminderTimer",
            "state",
            "taskTitle",
            "last_update"
    };

    public String[] taskColumns = {
            "DateCompleted",
            "Description",
            "DueDate",
            "Extras",
            "UTCStartDate",
            "Importer",
            "Complete",
            "IsDeleted",
            "IsDirty",
            "ReminderSet",
            "IsSyncing",
            "PlaceId",
            "Priority",
            "Progress",
            "Recurrence",
            "_recur_dead_occur",
            "_recur_regen",
            "_recur_start_date",
            "ReminderTime",
            "ServerId",
            "StartDate",
            "Status",
            "Title",
            "UTCDueDate",
            "_id",
            "last_update"
    };

    /**
     * The URIs must be in uriMap before the probes below run, because each probe reads its URI
     * from the map.
     */
    public TaskReader(Context context)
    {
        super(context);
        tag = "FDTaskRead";

        uriMap.put("account", Uri.parse("content://com.htc.task.dm/Account"));
        uriMap.put("place", Uri.parse("content://com.htc.task.dm/Place"));
        uriMap.put("attendee", Uri.parse("content://com.htc.task.dm/Attendee"));
        uriMap.put("todotask", Uri.parse("content://com.htc.task.dm/TodoTask"));
        uriMap.put("taskalert", Uri.parse("content://com.htc.task.dm/TaskAlert"));

        // Each probe queries the provider once, so building a reader costs up to four queries.
        this.m_dbVersion = getDbVersion();
        this.m_dueTimeSupported = isFieldSupported(uriMap.get("todotask"), "DueTimeSet");
        // Both columns must be present; if only one exists, the alert columns are left as they
        // are.
        this.m_reminderSupported = isFieldSupported(uriMap.get("taskalert"), "reminderSet") && isFieldSupported(uriMap.get("taskalert"), "reminderTime");
    }

    /**
     * Copies every requested column of the first alert row of the task into alertObj as strings.
     * Returns 0 even when no alert row exists, which leaves alertObj empty, and 1 only if an
     * exception is thrown.
     */
    private int readTaskAlert(String taskID, JSONObject alertObj)
    {
        LorriTorLog.logDebug(tag, "ReadTaskAlert in");
        Cursor c = null;
        int ret = 1;
        try
        {
            LorriTorLog.logDebug(tag, "Cursor(task alert) open");
            // taskID is joined into the selection as is, so it must be the numeric _id string
            // taken from the task row.
            c = resolver.query(uriMap.get("taskalert"), alertColumns, "task_Id=" + taskID, null, null);
            if (c != null && c.moveToFirst())
            {
                int nColumn = c.getColumnCount();
                for (int i = 0; i < nColumn; i++)
                {
                    alertObj.put(c.getColumnName(i), c.getString(i));
                }
            }
            ret = 0;
            LorriTorLog.logInfo(tag, "ALERT: " + alertObj.toString());
        }
        catch (Exception e)
        {
            LorriTorLog.logErrorWithThrowable(tag, "ReadTaskAlert Exception", e);
            ret = 1;
            e.printStackTrace();
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
            LorriTorLog.logDebug(tag, "Cursor(task alert) close");
        }
        LorriTorLog.logDebug(tag, "ReadTaskAlert out");
        return ret;
    }

    /**
     * Probes by asking for just that one column. A provider that rejects an unknown column throws,
     * and the catch turns that into false; any non-null cursor counts as support.
     */
    private boolean isFieldSupported(Uri contentUri, String fieldName)
    {
        Cursor aCursor = null;
        boolean result = false;

        try
        {
            LorriTorLog.logDebug(tag, "Cursor(field) open");
            aCursor = resolver.query(contentUri, new String[] {
                fieldName
            }, null, null, null);
            result = aCursor != null;
        }
        catch (Exception e)
        {
            LorriTorLog.logErrorWithThrowable(tag, "IsThisFieldSupported Exception", e);
            e.printStackTrace();
        }
        finally
        {
            if (aCursor != null && !aCursor.isClosed())
            {
                aCursor.close();
            }
            LorriTorLog.logDebug(tag, "Cursor(field) closed");
        }

        return result;
    }

    /**
     * Copies every column of the Place row with the given _id into placeObj. Returns 0 when no row
     * matches, leaving placeObj empty, and 1 on an exception.
     */
    private int readPlace(String id, JSONObject placeObj)
    {
        LorriTorLog.logDebug(tag, "ReadPlace in");
        Cursor c = null;
        int ret = 1;
        try
        {
            LorriTorLog.logDebug(tag, "Cursor(place) open");
            c = resolver.query(uriMap.get("place"), null, "_id=" + id, null, null);
            if (c != null && c.moveToFirst())
            {
                int nColumn = c.getColumnCount();
                for (int i = 0; i < nColumn; i++)
                {
                    placeObj.put(c.getColumnName(i), c.getString(i));
                }
                // The place's own key is dropped, so only descriptive columns are nested under the
                // task.
                placeObj.remove("_id");
            }
            ret = 0;
            LorriTorLog.logInfo(tag, "PLACE: " + placeObj.toString());
            LorriTorLog.logDebug(tag, "ReadPlace out");
        }
        catch (Exception e)
        {
            LorriTorLog.logErrorWithThrowable(tag, "ReadPlace Exception", e);
            ret = 1;
            e.printStackTrace();
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
            LorriTorLog.logDebug(tag, "Cursor(place) closed");
        }

        return ret;
    }

    /**
     * Adds a "contacts" object only when at least one attendee row exists. With two rows the
     * result is contact1 and contact2, each set to the first column of its row.
     */
    private int readAttendees(String taskID, JSONObject taskObj)
    {
        LorriTorLog.logDebug(tag, "ReadAttendee in");
        Cursor c = null;
        int ret = 1;

        try
        {
            LorriTorLog.logDebug(tag, "Cursor(attendee) open");
            // The projection is null, so column 0 is whichever column the provider lists first.
            c = resolver.query(uriMap.get("attendee"), null, "todoTaskId=" + taskID, null, null);
            if (c != null)
            {
                if (c.moveToFirst())
                {
                    int n = 1;
                    JSONObject attendeesObj = new JSONObject();
                    do
                    {
                        attendeesObj.put("contact" + (n++), c.getString(0));
                    }
                    while (c.moveToNext());
                    taskObj.put("contacts", attendeesObj);
                }
            }
            ret = 0;
        }
        catch (Exception e)
        {
            LorriTorLog.logErrorWithThrowable(tag, "ReadAttendee Exception", e);
            e.printStackTrace();
            ret = 1;
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
            LorriTorLog.logDebug(tag, "Cursor(attendee) closed");
        }
        LorriTorLog.logDebug(tag, "ReadAttendee out");

        return ret;
    }

    // The schema version is inferred from the column set of the Place table.
    private int getDbVersion()
    {
        // The column names are joined as "name, " in the order the provider gives them, and the
        // result is compared ignoring case. A Place table with exactly POI, _id and last_update
        // yields version 3, and adding Address, Latitude and Longitude in front yields 6. Any
        // other set, or a failed query, stays 0.
        LorriTorLog.logDebug(tag, "GetDBVersion in");
        Cursor aCursor = null;
        int ret = 0;
        String strColume = "";
        try
        {
            LorriTorLog.logInfo(tag, "Cursor(place) open");
            aCursor = resolver.query(uriMap.get("place"), null, null, null, null);
            if (aCursor != null)
            {
                for (int i = 0; i < aCursor.getColumnCount(); i++)
                {
                    String colname = aCursor.getColumnName(i) + ", ";
                    strColume = strColume + colname;
                }

                if ("Address, Latitude, Longitude, POI, _id, last_update, ".equalsIgnoreCase(strColume))
                {
                    ret = 6;
                }
                else if ("POI, _id, last_update, ".equalsIgnoreCase(strColume))
                {
                    ret = 3;
                }
            }
            LorriTorLog.logInfo(tag, "The list of column names of tabel 'Place' :" + strColume);
        }
        catch (Exception e)
        {
            LorriTorLog.logErrorWithThrowable(tag, "GetDBVersion Exception", e);
            e.printStackTrace();
        }
        finally
        {
            if (aCursor != null && !aCursor.isClosed())
            {
                aCursor.close();
            }
            LorriTorLog.logInfo(tag, "Cursor(place) closed");
        }
        LorriTorLog.logDebug(tag, "GetDBVersion out");
        return ret;
    }

    /**
     * Returns 0 only when at least one account of type com.htc.task is found; no rows, a null
     * cursor or an exception give 1. The list is cleared first, so ids from an earlier call never
     * remain.
     */
    private int loadAccountIds()
    {
        m_accountID.clear();

        int ret = 1;
        Cursor aCursor = null;

        try
        {
            LorriTorLog.logDebug(tag, "Cursor(account id) open");

            aCursor = resolver.query(uriMap.get("account"), new String[] {
                "_id"
            }, "accountType=\"com.htc.task\"", null, null);

            if (aCursor != null && aCursor.moveToFirst())
            {
                do
                {
                    int accountID = aCursor.getInt(0);
                    m_accountID.add(Integer.valueOf(accountID));
                }
                while (aCursor.moveToNext());

                ret = 0;
            }
            LorriTorLog.logInfo(tag, "the number of accountID = " + m_accountID.size() + " & ret = " + ret);
        }
        catch (Exception e)
        {
            LorriTorLog.logErrorWithThrowable(tag, "GetAccountID Exception", e);
            e.printStackTrace();
        }
        finally
        {
            if (aCursor != null && !aCursor.isClosed())
            {
                aCursor.close();
            }
            LorriTorLog.logDebug(tag, "Cursor(account id) closed");
        }
        return ret;
    }

    public int openCursor()
    {
        m_atEnd = false;
        // Fails early when there are no accounts or the schema version is unknown; in both cases
        // no cursor is opened, and both cases log the same message.
        m_accountFound = loadAccountIds() == 0;
        int ret = 1;
        if (!m_accountFound)
        {
            LorriTorLog.logInfo(tag, "fail in initializing accountID");
            return ret;
        }
        if (m_dbVersion == 0)
        {
            LorriTorLog.logInfo(tag, "fail in initializing accountID");
            return ret;
        }

        Iterator ite;
        // Joins the ids with "or": ids 2 and 5 give AccountId=2 or AccountId=5. The parentheses
        // added in the query keep "and IsDeleted = 0" applying to every account.
        String selection = "";
        for (ite = m_accountID.iterator(); ite.hasNext();)
        {
            int accountID = ((Integer)ite.next()).intValue();
            String tmp = "AccountId=" + accountID;
            if (selection.length() > 0)
            {
                selection = selection + " or " + tmp;
                continue;
            }
            selection = selection + tmp;
        }

        // The widened alertColumns array is used later by readTaskAlert for every task.
        if (m_reminderSupported)
        {
            String newColumns[] = new String[alertColumns.length + 2];
            System.arraycopy(alertColumns, 0, newColumns, 0, alertColumns.length);
            newColumns[alertColumns.length] = "reminderSet";
            newColumns[alertColumns.length + 1] = "reminderTime";
            alertColumns = newColumns;
        }

        if (m_dueTimeSupported)
        {
            String newColumns[] = new String[taskColumns.length + 1];
            System.arraycopy(taskColumns, 0, newColumns, 0, taskColumns.length);
            newColumns[taskColumns.length] = "DueTimeSet";
            taskColumns = newColumns;
        }

        Cursor taskCursor = null;
        try
        {
            LorriTorLog.logDebug(tag, "Cursor(task to do) open");
            // Only tasks that are not deleted and that belong to one of the loaded accounts are
            // returned.
            taskCursor =
                    resolver.query(uriMap.get("todotask"), taskColumns,
                            "(" + selection + ") and IsDeleted = 0", null, null);

            if (taskCursor != null)
            {
                cursor = taskCursor;
                // An empty result still returns 0; readOneItem then returns 0 without filling the
                // item.
                m_atEnd = !cursor.moveToFirst();
                ret = 0;
            }
        }
        catch (Exception e)
        {
            LorriTorLog.logError(tag, "Cursor(task to do) exception");
            e.printStackTrace();
            ret = 1;
        }
        finally
        {
            // The cursor handed over for reading stays open until close().
            if (taskCursor != null && taskCursor != cursor && !taskCursor.isClosed())
            {
                taskCursor.close();
            }
            LorriTorLog.logDebug(tag, "Cursor(task to do) closed");
        }
        return ret;
    }

    /**
     * Returns 1 for a null item without touching the cursor. Otherwise the caller's object becomes
     * the inherited item that readOneItem fills in place.
     */
    public int readItem(JSONObject item)
    {
        LorriTorLog.logDebug(tag, "ReadItem in");
        int ret = 1;
        if (item != null)
        {
            this.item = item;
            ret = readOneItem();
        }
        LorriTorLog.logDebug(tag, "ReadItem out");
        return ret;
    }

    /**
     * uriMap is cleared as well, so a later openCursor() has no table URIs to query.
     */
    public int close()
    {
        uriMap.clear();
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        // With cursor set to null, later readItem calls return 1 until openCursor() runs again.
        cursor = null;
        LorriTorLog.logDebug(tag, "Cursor close.");
        return 0;
    }

    /**
     * Returns 0 and leaves item unchanged once m_atEnd is true, so the caller must check whether
     * anything was added. On any failure it returns 1 without advancing, and the next call reads
     * the same row again.
     */
    protected int readOneItem()
    {
        LorriTorLog.logDebug(tag, "ReadOneItem in");
        int ret = 0;
        try
        {
            if (cursor == null)
            {
                return 1;
            }
            else if (!m_atEnd)
            {
                // All values are read as strings, and a null column makes put remove that key, so
                // missing values do not appear in the item.
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                    item.put(cursor.getColumnName(i), cursor.getString(i));
                }

                JSONObject alertObj = new JSONObject();
                // _id is one of taskColumns, so it is present for the alert, place and attendee
                // lookups.
                ret = readTaskAlert(item.getString("_id"), alertObj);
                if (ret != 0)
                {
                    LorriTorLog.logInfo(tag, "fail in reading alert of task which id is " + item.getString("_id"));
                    return ret;
                }
                else
                {
                    item.put("TaskAlert", alertObj);

                    // Places are looked up only on schema 6. isNull is also true when PlaceId is
                    // absent because its column was null.
                    if (m_dbVersion == 6 && !item.isNull("PlaceId"))
                    {
                        String placeID = item.getString("PlaceId");
                        if (placeID != null && placeID.length() > 0)
                        {
                            JSONObject placeObj = new JSONObject();
                            ret = readPlace(placeID, placeObj);
                            if (ret != 0)
                            {
                                LorriTorLog.logInfo(tag, "fail in reading place of task which id is " + item.getString("_id"));
                                return ret;
                            }
                            item.put("Place", placeObj);
                        }
                    }

                    // PlaceId is removed on every schema, so the raw foreign key never reaches the
                    // output.
                    item.remove("PlaceId");
                    if (m_withAttendees)
                    {
                        readAttendees(item.getString("_id"), item);
                    }

                    // _id is removed only after the attendee lookup, which still needs it.
                    item.remove("_id");
                    LorriTorLog.logInfo(tag, item.toString());

                    // The cursor moves forward only after the whole item has been built
                    // successfully.
                    m_atEnd = !cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LorriTorLog.logDebug(tag, "ReadOneItem exception");
            e.printStackTrace();
            // Exceptions from JSON or the cursor also end up here, with the cursor not advanced.
            ret = 1;
        }
        LorriTorLog.logDebug(tag, "ReadOneItem out");
        return ret;
    }
}
