package com.lorritor.service;

import android.content.Context;

import com.lorritor.config.Logger;
import com.lorritor.ui.DataStructures;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class CHistoryManager {
	final static String TAG = "HistoryManager";
	public synchronized static DataStructures.SerialOpHistory load_history_file(Context m_context, DMIPhone m_phone)
	{
		//load previous op history
		File df = new File("/data/data/" + m_context.getPackageName() + "/files");
		try
		{
			String command = "chmod 755 " + df.getAbsolutePath();
			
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
			String command = "chmod 644 " + f.getAbsolutePath();
			
			Logger.pld(TAG,command);
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		//start with an empty history in case nothing can be loaded
		DataStructures.SerialOpHistory opHistory = new DataStructures.SerialOpHistory();
		
		FileInputStream fis;
		try {
			fis = m_context.openFileInput("op_history.txt");
			ObjectInputStream ois = new ObjectInputStream(fis);
			opHistory = (DataStructures.SerialOpHistory) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			Logger.plw(TAG,"op history load failed(first run?)");
		}
		
		return opHistory;
	}
	
	public synchronized static void writeback_history_file(Context m_context, DMIPhone m_phone, DataStructures.SerialOpHistory history) 
	{
//		refresh op result here
//		swap the op_history with DMIPhoneModule results latest content
//		NOTE: for skipped module, a previous success is kept, otherwise the entry is dropped
		if( m_phone == null || history == null)
			return;
		HashMap<Integer, Integer> preRes = new HashMap<Integer, Integer>();
		if(history != null && history.containsKey(m_phone.m_bt.m_address)){
			preRes = history.get(m_phone.m_bt.m_address);
		}
		
		HashMap<Integer, Integer> curRes = new HashMap<Integer, Integer>(preRes);
		for(int i=0;i<m_phone.m_supportMods.size();i++)
		{
			DMIPhone.DMIPhoneModule  m = m_phone.m_supportMods.get(i);
			
			if( m.m_bSelected )
			{
				if(m.m_bImported && m.m_result == 1)
				{
					curRes.put(m.m_moduleIndex, 1);
				}
				else
				{
					curRes.put(m.m_moduleIndex, 0);
				}
			}
			else
			{
				if( m.m_preResult != 1)
				{
					//not a previous success, drop it from the op history
					curRes.remove(m.m_moduleIndex);
				}
				//else: previous one is success, then latter one should remain success
			}
		}
		history.put(m_phone.m_bt.m_address, curRes);
		Logger.pli(TAG, "pre-op result:"+preRes.toString() + ";now result:"+curRes.toString());
		//write the op results to file
		FileOutputStream fos;
		try {
			fos = m_context.openFileOutput("op_history.txt", Context.MODE_WORLD_READABLE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(history);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
