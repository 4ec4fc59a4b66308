/*
 * Wraps Android's Log with a fixed tag prefix and can also copy messages to standard output with a
 * timestamp and thread id. The pl* methods always go to Log, while i, d, w and e log only when
 * ENABLE_LOG is set and also pass through logMsg or logException. initLog points System.out and
 * System.err at a private log file, so the copies land in that file only if initLog has run first;
 * otherwise they go wherever standard output already points.
 */
package com.lorritor.config;

import android.app.Activity;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	public static boolean ENABLE_REPORT=true;
	/**
	 * These switches are private and fixed in this class, so changing logging behavior means
	 * editing these initial values.
	 */
	private static boolean ENABLE_LOG = true;
	private static boolean REDIRECTTO_FILE = true;
	private static boolean PROFAMANCE_LOG=true;
	private static final String FD_TAG = "[FDLorriTor] - ";
	private static final String PERFORMANCE="Performance";
	
	/**
	 * The pl* methods ignore ENABLE_LOG and never write the file copy.
	 */
	public static void pli(String tag,String msg){
		Log.i(FD_TAG+tag, msg);
	}
	
	public static void pld(String tag,String msg){
		Log.d(FD_TAG+tag, msg);
	}
	
	public static void plw(String tag,String msg){
		Log.w(FD_TAG+tag, msg);
	}
	
	public static void ple(String tag,String msg){
		Log.e(FD_TAG+tag, msg);
	}
	
	public static void ple(String tag,String msg,Throwable tr){
		Log.e(FD_TAG+tag, msg, tr);
	}
	
	public static void plv(String tag,String msg){
		Log.v(FD_TAG+tag, msg);
	}
	
	/**
	 * Writes to Log and then to standard output through logMsg; the Throwable overloads use
	 * logException, which adds the exception's string form.
	 */
	public static void i(String tag, String msg) {
		if (ENABLE_LOG) {
			Log.i(FD_TAG + tag, msg);
			logMsg(FD_TAG+tag,msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (ENABLE_LOG) {
			Log.i(FD_TAG + tag, msg,tr);
			logException(FD_TAG+tag,msg,tr);
		}
	}
	
	/**
	 * Adds the current time in milliseconds to each message, so two entries can be subtracted to
	 * time a step; these entries go only to Log.
	 */
	public static void p(String msg){
		if(PROFAMANCE_LOG)
			Log.d(FD_TAG+PERFORMANCE, System.currentTimeMillis()+"--"+msg);
		
	}

	public static void d(String tag, String msg) {
		if (ENABLE_LOG) {
			Log.d(FD_TAG + tag, msg);
			logMsg(FD_TAG+tag,msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (ENABLE_LOG) {
			Log.d(FD_TAG + tag, msg,tr);
			logException(FD_TAG+tag,msg,tr);
		}
	}

	public static void w(String tag, String msg) {
		if (ENABLE_LOG) {
			Log.w(FD_TAG + tag, msg);
			logMsg(FD_TAG+tag,msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (ENABLE_LOG) {
			Log.w(FD_TAG + tag, msg,tr);
			logException(FD_TAG+tag,msg,tr);
		}
	}

	public static void e(String tag, String msg) {
		if (ENABLE_LOG) {
			Log.e(FD_TAG + tag, msg);
			logMsg(FD_TAG+tag,msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ENABLE_LOG) {
			Log.e(FD_TAG + tag, msg,tr);
			logException(FD_TAG+tag,msg,tr);
		}
	}
	
	public static void initLog(Activity activity){
		if(REDIRECTTO_FILE && ENABLE_LOG){
			PrintStream ps = null;
			try {
				// The file name ends in the current time in milliseconds, so each call starts a
				// new file, and auto-flush pushes every println out at once.
				ps=new PrintStream(activity.openFileOutput("DMI"+System.currentTimeMillis()+".log", Activity.MODE_PRIVATE),true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			System.setOut(ps);
			System.setErr(ps);
		}
	}
	
	/**
	 * A new SimpleDateFormat is created on every call, so no formatter is shared between threads.
	 */
	private static void logMsg(String tag, String msg){
		if(REDIRECTTO_FILE){		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");			
			String date = sdf.format(new Date()); 
			long id = Thread.currentThread().getId();
			System.out.println(date+"|Thread|"+id+":"+tag+"=>"+msg);
		}
	}
	
	private static void logException(String tag, String msg,Throwable tr){
		if(REDIRECTTO_FILE){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");			
			String date = sdf.format(new Date()); 
			long id = Thread.currentThread().getId();
			String exception = String.valueOf(tr);
			System.out.println(date+"|Thread|"+id+":"+tag+"=>"+msg+"=>Exception:"+exception);
		}
	}
	

}
