package com.lorritor.service;

import android.content.Context;

import com.lorritor.config.Logger;
import com.lorritor.ui.JsonMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class HistoryStore {
	final static String TAG = "HistoryManager";
	public synchronized static JsonMap loadHistory(Context m_context, DMIPhone m_phone)
	{
		//load previous op history
		File df = new File("/data/data/" + m_context.getPackageName() + "/files");
		try
		{
			String command = "chmod 700 " + df.getAbsolutePath();
			
			Logger.pld(TAG,command);
			
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		File f=new File("/data/data/" + m_context.getPackageName() + "/files","op_history.txt");
		try
		{
			String command = "chmod 600 " + f.getAbsolutePath();
			
			Logger.pld(TAG,command);
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		//start with an empty history in case nothing can be loaded
		JsonMap opHistory = new JsonMap();
		
		FileInputStream fis = null;
		try {
			fis = m_context.openFileInput("op_history.txt");
			ObjectInputStream ois = new ObjectInputStream(fis);
			opHistory = (JsonMap) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			Logger.plw(TAG,"op history load failed(first run?)");
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e) { }
			}
		}
		
		return opHistory;
	}
	
	public synchronized static void saveHistory(Context m_context, DMIPhone m_phone, JsonMap history) 
	{
//		refresh op result here
//		swap the op_history with DMIPhoneModule results latest content
//		NOTE: for skipped module, a previous success is kept, otherwise the entry is dropped
		if( m_phone == null || history == null)
			return;
		HashMap<Integer, Integer> preRes = new HashMap<Integer, Integer>();
		if(history != null && history.containsKey(m_phone.btDevice.address)){
			preRes = (HashMap<Integer, Integer>) history.get(m_phone.btDevice.address);
		}
		
		HashMap<Integer, Integer> curRes = new HashMap<Integer, Integer>(preRes);
		for(int i=0;i<m_phone.modules.size();i++)
		{
			DMIPhone.DMIPhoneModule  m = m_phone.modules.get(i);
			
			if( m.selected )
			{
				if(m.completed && m.syncMode == 1)
				{
					curRes.put(m.moduleId, 1);
				}
				else
				{
					curRes.put(m.moduleId, 0);
				}
			}
			else
			{
				if( m.status != 1)
				{
					//not a previous success, drop it from the op history
					curRes.remove(m.moduleId);
				}
				//else: previous one is success, then latter one should remain success
			}
		}
		history.put(m_phone.btDevice.address, curRes);
		Logger.pli(TAG, "pre-op result:"+preRes.toString() + ";now result:"+curRes.toString());
		//write the op results to file
		FileOutputStream fos = null;
		try {
			fos = m_context.openFileOutput("op_history.txt", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(history);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (Exception e) { }
			}
		}
	}
}
