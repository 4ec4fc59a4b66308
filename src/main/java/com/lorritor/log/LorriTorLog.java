/*
 * Static logging helpers on android.util.Log. Most methods log unconditionally; logPerformance,
 * logInfoTraced and printToStdout are gated by private flags fixed in the class. The public
 * enabled flag is not read here and is left for callers to test.
 */
package com.lorritor.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static wrappers over android.util.Log that prefix every tag with "[FDLorriTor] - ".
 */
public class LorriTorLog
{       
	/**
	 * Checked by callers such as AtPolicyEngine.logExe before they build debug output.
	 */
	public static boolean enabled= true;
	
    private static boolean infoEnabled            = true;
    /**
     * While false, printToStdout writes nothing, so logInfoTraced only reaches Log.i.
     */
    private static boolean threadTraceEnabled      = false;
    private static boolean performanceEnabled      = true;

       public static void logPerformance(String logMessage){
    	    		
    		if(performanceEnabled)
    		{
    			// Prefixes the message with the current time in epoch milliseconds, under a fixed
    			// Performance tag.
    			Log.d("[FDLorriTor] - Performance",System.currentTimeMillis()+"--"+logMessage);
    		}
    		
    	}
     public static void logInfo(String tag,String logMessage) {
        Log.i("[FDLorriTor] - " +tag, logMessage);
    }
    public static void logErrorWithThrowable(String tag,String logMessage,Throwable tr) {
        Log.e("[FDLorriTor] - " +tag, logMessage,tr);
    }
    public static void logDebug(String tag,String logMessage) {
        
    		Log.d("[FDLorriTor] - " +tag, logMessage);
      
    }
    public static void logWarn(String tag,String logMessage) {
        Log.w("[FDLorriTor] - " +tag, logMessage);
    }

    public static void logError(String tag,String logMessage) {
        
        Log.e("[FDLorriTor] - " +tag, logMessage);
    }
    public static void logVerbose(String tag,String logMessage) {
    
        Log.v("[FDLorriTor] - " +tag, logMessage);
    }
    public static void logInfoTraced(String tag,String logMessage) {
        if(infoEnabled){
            Log.i("[FDLorriTor] - " +tag, logMessage);
            printToStdout("[FDLorriTor] - " +tag,  logMessage);
        }
    }
    private static void printToStdout(String tag, String logMessage) {
    	if(threadTraceEnabled){
    		// Prints the time, thread id, tag and message to standard output.
    		SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            long id = Thread.currentThread().getId();
            System.out.println(dateformatter.format(new Date()) + 
                    "|Thread|" + id +
                    ":" + tag +
                    "=>" + logMessage); 
    	}
        
       
    }
}
