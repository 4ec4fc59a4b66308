/*
 * Growable byte buffer with one cursor, m_nIndex, shared by reads and writes. The set methods
 * write at the cursor and grow the array first, the get methods read at the cursor with no bounds
 * check, and getData returns only the bytes before the cursor. After setData the cursor is back at
 * 0, so the copy can be read from its start.
 */
package com.lorritor.wbxml;

public class BinArray {
	/**
	 * Grows only when fewer than nLen bytes remain past the cursor, and then by at least 512
	 * bytes; for example, an empty buffer grows to 512 on the first setByte.
	 */
	public int ReSizeBuffer( int nLen ) {
		if( getRemainSize() >= nLen )
			return m_pData.length;
		int nAS = nLen;
		if( nLen < 512 )
			nAS = 512;
		int nNewSize = m_pData.length + nAS;
		byte[] pTmpBuffer = new byte[nNewSize];
		System.arraycopy( m_pData, 0, pTmpBuffer, 0, m_pData.length );
		m_pData = pTmpBuffer;
		return m_pData.length;
	}
	
	protected byte[] m_pData;
	protected int m_nIndex;
	
	public BinArray() {
		m_nIndex = 0;
		m_pData = new byte[0];
	}
	
	public BinArray( int nSize ) {
		m_nIndex = 0;
		m_pData = new byte[nSize];
	}
	
	public void setData( byte[] pData ) {
		m_pData = new byte[pData.length];
		System.arraycopy( pData, 0, m_pData, 0, pData.length );
		m_nIndex = 0;
	}
	
	public byte[] getData() {
		byte[] ret = new byte[m_nIndex];
		System.arraycopy( m_pData, 0, ret, 0, m_nIndex );
		return ret;
	}
	
	public void setIndex( int nIndex ) {
		m_nIndex = nIndex;
	}
	
	public int getIndex() {
		return m_nIndex;
	}
	
	public int getRemainSize() {
		return m_pData.length - m_nIndex;
	}
	
	public int getByte() {
		int ret = (int)m_pData[m_nIndex];
		ret &= 0xff;
		++m_nIndex;
		return ret;
	}
	
	public byte[] getBinData( int nLen ) {
		byte[] ret = new byte[nLen];
		System.arraycopy( m_pData, m_nIndex, ret, 0, nLen );
		m_nIndex += nLen;
		return ret;
	}
	
	// reads a multi-byte integer: 7 bits per byte, high bit set means more bytes follow
	public int getInt32() {
		// For bytes 0x81 0x01 this gives (1 << 7) | 1 = 129 and leaves the cursor after the 0x01.
		int ret = 0x7F & m_pData[m_nIndex];
		while( (((m_pData[m_nIndex]&0xff) & 0x80) == 0x80) ) {
			++m_nIndex;
			ret = ( ret << 7 ) | (0x7F & m_pData[m_nIndex]);
		}
		++m_nIndex;
		return ret;
	}
	
	/**
	 * Returns the bytes up to and including the next zero byte; with no zero byte left it returns
	 * an empty array and leaves the cursor where it was.
	 */
	public byte[] getStringA() {
		byte[] ret = new byte[0];
		for( int i=m_nIndex; i<m_pData.length; i++ ) {
			if( m_pData[i] == 0 ) {
				ret = getBinData( i - m_nIndex + 1 );
				m_nIndex = i + 1;
				break;
			}
		}
		return ret;
	}
	
	public byte[] getStringA( int nLen ) {
		return getBinData( nLen );
	}
	
	public void setByte( int nData ) {
		ReSizeBuffer( 1 );
		m_pData[m_nIndex] = (byte)nData;
		++m_nIndex;
	}
	
	public void setBinData( byte[] binData ) {
		ReSizeBuffer( binData.length );
		System.arraycopy(binData , 0, m_pData, m_nIndex, binData.length);
		m_nIndex += binData.length;
	}
	
	// writes a multi-byte integer, most significant 7-bit group first
	public void setInt32( int nData ) {
		ReSizeBuffer( 5 );
		byte[] bytes = new byte[5];
        int idx = 0;
        int temp = nData;
     
        byte flag = 0;
        // Collects 7-bit groups from the least significant up, sets the high bit on all but the
        // first, then writes them in reverse, so 129 gives 0x81 0x01. Zero writes one 0 byte, and
        // a negative value writes only its low 7 bits because the shift keeps it negative.
        while(temp != 0) {      
            byte b = (byte)temp;
            
            b &= 0x7F; 
            b |= flag;
            bytes[idx++] = b;
            
            temp >>= 7;
            if( temp <= 0 )
            	break;
            flag = (byte)0x80;
        }
        if( idx > 0 )
        	--idx;
        while( idx >= 0 ) {
        	m_pData[m_nIndex++] = bytes[idx--];
        }
	}
	
	public void setStringA( byte[] binData ) {
		ReSizeBuffer( binData.length+1 );
		setBinData( binData );
		// Appends a terminating zero unless the data already ends with one.
		if( binData.length == 0 || binData[binData.length-1] != 0 )
			setByte( (byte)0 );
	}
}
