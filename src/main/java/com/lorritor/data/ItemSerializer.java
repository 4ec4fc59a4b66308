/*
 * Saves ItemRecord objects and strings to app-private files with Java object serialization and
 * reads them back by file name. Each write names its file from "fditem_", the current time in
 * milliseconds and a process-wide counter, and string files add the string length at the end.
 * Failures are printed and reported by return value rather than thrown: null from the readers and
 * writeString, and an empty string from writeItem.
 */
package com.lorritor.data;

import android.content.Context;

import com.lorritor.log.LorriTorLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ItemSerializer implements Serializable {

    /**
     * Shared by both writers; incrementAndGet gives each write in this process a distinct number,
     * even across threads.
     */
    private static final java.util.concurrent.atomic.AtomicInteger written = new java.util.concurrent.atomic.AtomicInteger();

    public static ItemRecord readItem(Context context, String fileName) {
        LorriTorLog.logInfo("ItemSerializable",
                "begin to reversely serialize file " + fileName + " to item");
        ItemRecord item = null;
        try {

            // The file is looked up by name in the app's private files directory.
            FileInputStream fis = context.openFileInput(fileName);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // A file holding something other than an ItemRecord throws ClassCastException,
                // which the general catch turns into a null result.
                item = (ItemRecord)ois.readObject();
                ois.close();
            } finally {
                // Closing the file stream in finally covers a failure in the ObjectInputStream
                // constructor or in readObject, either of which would skip ois.close.
                fis.close();
            }
            LorriTorLog.logInfo("ItemSerializable", "successful!");
            return item;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LorriTorLog.logInfo("ItemSerializable", "failed!!!");
        return null;
    }

    public static String writeItem(Context context, ItemRecord item) {
        try {
            // The count keeps two items written in the same millisecond apart, since mode 0
            // (MODE_PRIVATE) overwrites a file of the same name. Returns "" on failure, while
            // writeString returns null.
            String fileName = "fditem_"
                    + String.valueOf(System.currentTimeMillis()) + "_" + written.incrementAndGet();
            FileOutputStream fos = context.openFileOutput(fileName, 0);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // An object graph that cannot be serialized throws an IOException subclass, so the
                // caller gets "" in that case too; runtime exceptions are not caught.
                oos.writeObject(item);
                oos.close();
            } finally {
                fos.close();
            }
            return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String writeString(Context context, String value) {
        try {
            // The trailing "_<length>" is read back by ItemField.computeSize as a photo's size; the
            // count before it keeps two strings written in the same millisecond apart.
            // value must be non-null, because the NullPointerException from length() is not caught
            // here.
            String fileName = "fditem_"
                    + String.valueOf(System.currentTimeMillis()) + "_" + written.incrementAndGet() + "_"
                    + value.length();
            FileOutputStream fos = context.openFileOutput(fileName, 0);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(value);
                oos.close();
            } finally {
                fos.close();
            }
            return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readString(Context context, String fileName) {
        try {
            FileInputStream fis = context.openFileInput(fileName);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Returns null when the file is missing or unreadable, or does not hold a String.
                String field = (String)ois.readObject();
                ois.close();
                return field;
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteItemFile(Context context, String fileName) {
        LorriTorLog.logInfo("ItemSerializable", "delete item file " + fileName);
        // The boolean result of deleteFile is ignored, so a missing file passes silently.
        context.deleteFile(fileName);
    }

}
