/*
 * Static helpers for splitting and scanning comma-separated reply text.
 */
package com.lorritor.atparser;

public class ParserHelper {
	public static String SEP_COMMA = ",";	
	public static String PERCENT_SIGN = "";
	
	/**
	 * Counts the commas, so "1,2" gives 1. Null or empty input gives 0.
	 */
	public static int findComma(String str){
		if(str == null || str.length() == 0)
			return 0;
		
		int i = -1;
		int cnt = 0;
		do{
			i = str.indexOf(",",i+1);
			if(i != -1)
				cnt ++;
		}while(i != -1);
		
		return cnt;
	}	
	
	/**
	 * Parses the leading run of digits, so "2342d;kad/" gives 2342. Input with no leading digit
	 * fails to parse, and 0 is returned.
	 */
	public static int findLengthUnit (String str){
		int i = 0;
		if(str != null && str.length() != 0){
			int l = str.length();
			char c;
			for(; i< l;i++){
				c = str.charAt(i);
				if(!Character.isDigit(c))
					break;
			}
		}
		
		int len = 0;
		if (str != null){
			String tmp = str.substring(0,i);
			try{
				len = Integer.parseInt(tmp);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return len;
	}
	
	public static String[] parseByRex(String s){
		if(s ==null || s.length() == 0)
			return null;
		
		// Splits only at commas followed by an even number of quotes, which are the commas outside
		// quoted text. So "1,\"12,34\",2" gives 1, "12,34" and 2, with the quotes kept.
		String strRegex= ",(?=(?:[^\"]*\"[^\"]*\")*(?![^\"]*\"))";
		return s.split(strRegex);
	}
	
	public static void main (String args[]){
		int i;
		String s = "1,2";
		i = findComma(s);
		System.out.println(i);
		
		i = findLengthUnit("2342d;kad/");
		System.out.println(i);
		
		parseByRex("1,2,3,4,\"12,34\",2,f,s,\"df,2\"");
		System.out.println();
	}
}
