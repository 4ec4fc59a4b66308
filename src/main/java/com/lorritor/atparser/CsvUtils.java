/*
 * Static helpers for comma-separated reply text: counting commas, reading a leading unsigned
 * integer, and splitting on commas that sit outside double quotes.
 */
package com.lorritor.atparser;

public class CsvUtils {
	public static String SEPARATOR = ",";
	public static String EMPTY = "";
	
	public static int countCommas(String str){
		int count = 0;
		
		if (str == null || str.length() == 0){
			return count;
		}
		
		int index = -1;
		// Each search starts one past the previous hit, and the first pass starts at 0, e.g.
		// "a,,b" finds commas at 1 and 2 and returns 2.
		do{
			index++;
			index = str.indexOf(",", index);
			
			if (index != -1)
				count++;
			
		}while (index != -1);
		
		return count;
	}
	
	//returns 0 when no leading number can be parsed
	public static int parseLeadingInt(String str){
		int value = 0;
		int newindex = 0;
		
		if (str != null && str.length()!=0){
			for(int len=str.length();newindex<len;newindex++){
				if (!Character.isDigit(str.charAt(newindex))){
					break;
				}
			}
		} 
		
		String numStr = null;
		if (str != null){
			// If no digits lead the string, the substring is empty and parseInt throws, so the
			// result is 0; "12,ab" gives 12, and a leading '-' or a value beyond int range also
			// gives 0.
			numStr = str.substring(0, newindex);
			try {
				value = Integer.parseInt(numStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public static String[] splitCsv(String str){
		if (str == null || str.length()==0){
			return null;
		}
		
		// Splits only at commas followed by an even number of quotes, e.g. 1,"a,b",2 gives three
		// items with quotes kept; null or empty input returns null.
		String[] item= str.split(",(?=(?:[^\"]*\"[^\"]*\")*(?![^\"]*\"))");	
		
		return item;
	}
}
