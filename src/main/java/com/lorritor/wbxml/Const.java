/*
 * Fixed values for the WBXML encoding of SyncML and DevInf documents: public identifier strings
 * and their numeric IDs, code page numbers with the xmlns strings that go with them, and WBXML
 * global token bytes.
 */
package com.lorritor.wbxml;

public final class Const {
	/**
	 * Public identifiers for SyncML 1.2 and 1.1 with matching DTD locations; the DevInf
	 * identifiers have no location here.
	 */
	public static final String DTD_SYNCML12 = "-//SYNCML//DTD_SyncML_1.2//EN";
	public static final String DTD_URL_SYNCML12 = "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd"; 
	public static final String DTD_SYNCML11 = "-//SYNCML//DTD_SyncML_1.1//EN";
	public static final String DTD_URL_SYNCML11 = "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd"; 
	public static final String DTD_DEVINF12 = "-//SYNCML//DTD_DevInf_1.2//EN";
	public static final String DTD_DEVINF11 = "-//SYNCML//DTD_DevInf_1.1//EN";
	
	public static final String SyncML_Doc = "SyncML";
	public static final String DevInf_Doc = "DevInf";
	
	
	/**
	 * Numeric public IDs for the four document types, paired by name with the identifier strings
	 * above.
	 */
	public static final int SyncML11_Doc_ID 	= 0x0FD3;
	public static final int SyncML12_Doc_ID 	= 0x1201;
	public static final int DevInf11_Doc_ID 	= 0x0FD4;
	public static final int DevInf12_Doc_ID 	= 0x1203;
	
	/**
	 * SyncML and DevInf both use code page 0, and MetInf uses page 1.
	 */
	public static final int Code_Page_SyncML 	= 0x00;
	public static final int Code_Page_DevInf 	= 0x00;
	public static final int Code_Page_MetInf 	= 0x01;
	public static final String Code_Page_Str 	= "xmlns";
	public static final String Code_Page_Str_SyncML11	= "syncml:SYNCML1.1";
	public static final String Code_Page_Str_SyncML12	= "syncml:SYNCML1.2";
	public static final String Code_Page_Str_DevInf		= "syncml:devinf";
	public static final String Code_Page_Str_MetInf		= "syncml:metinf";
	
	public static final int WBXML11 = 1;
	public static final int WBXML12 = 2;
	/**
	 * Global tokens follow the WBXML layout: single-byte codes 0 to 4, then groups of five at
	 * 0x40, 0x80 and 0xC0. Each group holds three extension tokens, one other token and a literal
	 * variant.
	 */
	public static final int _SWITCH_PAGE= 0;
	public static final int _END		= 1;
	public static final int _ENTITY		= 2;
	public static final int _STR_I		= 3;
	public static final int _LITERAL	= 4;
	
	public static final int _EXT_I_0	= 0x40;
	public static final int _EXT_I_1	= 0x41;
	public static final int _EXT_I_2	= 0x42;
	public static final int _PI			= 0x43;
	public static final int _LITERAL_C	= 0x44;
	
	public static final int _EXT_T_0	= 0x80;
	public static final int _EXT_T_1	= 0x81;
	public static final int _EXT_T_2	= 0x82;
	public static final int _STR_T		= 0x83;
	public static final int _LITERAL_A	= 0x84;
	
	public static final int _EXT_0		= 0xC0;
	public static final int _EXT_1		= 0xC1;
	public static final int _EXT_2		= 0xC2;
	public static final int _OPAQUE		= 0xC3;
	public static final int _LITERAL_AC	= 0xC4;
	
}
