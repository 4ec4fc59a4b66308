/*
 * Holds the code-to-tag-name map that each token subclass fills in its constructor. getTokenTag is
 * a direct map lookup, and getTokenID is a linear reverse search.
 */
package com.lorritor.wbxml;

import java.util.HashMap;
import java.util.Map;

public class XMLToken 
{
	protected HashMap<Integer, String> m_TokenList;
	
	public String getTokenTag( int nToken )
	{
		String ret;
		ret = m_TokenList.get( nToken );
		return ret;
	}
	public int getTokenID( String strTag )
	{
        // reverse lookup of the token for a tag name
        for (Map.Entry<Integer,String> en : m_TokenList.entrySet()) 
        {
            if ( en.getValue().compareTo(strTag) == 0 )
            {
                return en.getKey();
            }
        }
        // Returns -1 when no tag equals strTag exactly, case included.
        return -1;
	}
	
	public XMLToken()
	{
		m_TokenList = new HashMap<Integer,String>();
	}
}
