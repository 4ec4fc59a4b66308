/*
 * Wraps one reflectively loaded splitter, configures it once with a parameter string, then
 * forwards split requests to it.
 */
package com.lorritor.atparser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CSplitProcContext {

	 private CISpliter m_pSpliter = null;
	 
	 /**
	  * Loads com.lorritor.atparser.C+spliter_type and passes para, wrapped in a new StringBuffer,
	  * to set_para once. If loading fails, split returns false.
	  */
	 public CSplitProcContext(String spliter_type, String para) {
			String clazzName = "C" + spliter_type;
			try {
				 Class clazz = Class.forName("com.lorritor.atparser." + clazzName);
				 Constructor constructor = clazz.getConstructor();
				 m_pSpliter = (CISpliter)constructor.newInstance();
				 StringBuffer sb = new StringBuffer();
				 // StringBuffer.append(null) adds the four characters null, so a null para reaches
				 // set_para as that text.
				 if (m_pSpliter != null) m_pSpliter.set_para(sb.append(para));
			} catch (Exception e) {
				e.printStackTrace();
			}
	        	
	}
	 
	 /**
	  * Pieces are appended to saveto by the splitter; with no splitter loaded, false is returned
	  * and saveto is untouched.
	  */
	 public boolean split(StringBuffer data, ArrayList<String> saveto) {
		 boolean result = false;
		 
		 if (m_pSpliter == null) return result;
		 
		 result = m_pSpliter.do_split(data, saveto);

		 return result;
	}

	/**
	 * Builds one context with an empty parameter and prints an empty line.
	 */
	public static void main(String[] args) {
		new CSplitProcContext("CRegexSpliter", "");
		System.out.println();
	}

}
