package com.lorritor.rim;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.atparser.text.codec.StringDecoder;
import com.lorritor.data.ItemStore;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class parses binary records and stores the decoded values as item
 * records.
 */
public class RIMParser
  implements DmiOperations
{
  private static int deviceType = 0;
  private String[] cp1252Replacements = {
	new String("€"),  // euro symbol
	new String("\u0081"),
	new String("‚"),  // single low-9 quotation mark
	new String("ƒ"), 
	new String("‚‚"), // double low-9 quotation mark
	new String("…"),  // horizontal ellipsis
	new String("†"),  // dagger
	new String("‡"),  // double dagger
	new String("ˆ"),  // modifier letter circumflex accent
	new String("‰"),  // per mille sign
	new String("Š"),  // latin capital letter s with caron
	new String("‹"),  // single left-pointing angle quotation mark
	new String("Œ"),  // latin capital ligature oe
	new String("\u008D"),
	new String("Ž"),  // latin capital letter z with caron
	new String("\u008F"),
	new String("\u0090"),
	new String("'"),  // left single quotation mark
	new String("'"),  // right single quotation mark
	new String("\""), // left double quotation mark
	new String("\""), // right double quotation mark	
	new String("·"),  // middle dot
	new String("–"),  // en dash
	new String("—"),  // em dash
	new String("˜"),  // small tilde
	new String("™"),  // trade mark sign
	new String("š"),  // latin small letter s with caron
	new String("›"),  // single right-pointing angle quotation mark
	new String("œ"),  // latin small ligature oe
	new String("\u009D"),
	new String("ž"),  // latin small letter z with caron
	new String("Ÿ") // latin capital letter y with diaeresis
  };
  // the characters 0x80 - 0x9F as decoded by ISO-8859-1
  private String[] c1ControlChars;
  
  /**
   * This is the constructor of RIMParser class.
   */
  public RIMParser()
  {
	c1ControlChars = new String[0x1f + 1];
	try
    {
	  byte[] t1 = new byte[1];
      for (byte code = 0; code <= 0x1f; ++code)
      {
    	t1[0] = (byte) (code + 0x80);
    	c1ControlChars[code] = new String(t1, "ISO8859-1");
      }
    }
    catch (UnsupportedEncodingException ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * This method parses a single entry and adds it to the given record.
   * 
   * @param bArray : This is the data to be parsed.
   * @param bStartPos : This is the start position of the entry in bArray.
   * @param bLen : Length of the entry.
   * @param tItem : tItem record object.
   * @return int : It returns 0.
   */
  private int parseEntry(final byte[] bArray, final int bStartPos,
		final int bLen, ItemRecord tItem)
  {
    ItemField tParent = new ItemField();
    ItemField tDate = null;
    ItemField tMonth = null;
    int dataSize = 0;
    int entryType = (0xFF & bArray[bStartPos]);
    dataSize = (bArray[bStartPos + 2 + 1] << 8 & (0xFF) << 8)
        | (bArray[bStartPos + 2] & (0xFF));
    ItemField tTimeInt = new ItemField();
    tTimeInt.resetToInteger(213, dataSize);
    long lTemp;
    // on time, in minutes
    lTemp = 0xFF000000L
        & ((long) bArray[bStartPos + 4 + 3] << (long) 24)
        | 0xFF0000L
        & ((long) bArray[bStartPos + 4 + 2] << (long) 16)
        | 0xFF00L
        & ((long) bArray[bStartPos + 4 + 1] << (long) 8)
        | 0xFFL
        & ((long) bArray[bStartPos + 4 + 0]);
    // check for on time
    if (0xFFFFFFFFL != lTemp)
    {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date tDateTemp = new Date();
      // minutes since 1900-01-01 00:00 UTC
      tDateTemp.setTime(lTemp * 60000L + -2209017600000L - -28800000L);
      // convert to string
      String strT = format.format(tDateTemp);
      // remove '-' from the string VMF
      strT = strT.replace("-", "");
      // remove ':' from the string VMF
      strT = strT.replace(":", "");
      // replace space with 'T' character to define end of date VMF
      strT = strT.replace(" ", "T");
      tItem.addStringField(103, strT);
      tDate = new ItemField();
      tDate.resetToInteger(209, Integer.valueOf(strT.substring(6, 8)));
      tMonth = new ItemField();
      tMonth.resetToInteger(210, Integer.valueOf(strT.substring(4, 6)));
    }
    // +4 for the time field
    lTemp = 0xFF000000L
        & ((long) bArray[bStartPos + 4 + 4 + 3] << (long) 24)
        | 0xFF0000L
        & ((long) bArray[bStartPos + 4 + 4 + 2] << (long) 16)
        | 0xFF00L
        & ((long) bArray[bStartPos + 4 + 4 + 1] << (long) 8)
        | 0xFFL
        & ((long) bArray[bStartPos + 4 + 4]);
    // check for off time
    if (0xFFFFFFFFL != lTemp)
    {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date tDateTemp = new Date();
      // minutes since 1900-01-01 00:00 UTC
      tDateTemp.setTime(lTemp * 60000L + -2209017600000L - -28800000L);
      // convert to string
      String strT = format.format(tDateTemp);
      // remove '-' from the string VMF
      strT = strT.replace("-", "");
      // remove ':' from the string VMF
      strT = strT.replace(":", "");
      // replace space with 'T' character to define end of date VMF
      strT = strT.replace(" ", "T");
      tItem.addStringField(104, strT);
    }
    // +4 for the time field
    int extra = 0xFF & bArray[bStartPos + 4 + 4 + 4 + 0];
    // the two following bytes are read but not used
    int spare1 = 0xFF & bArray[bStartPos + 4 + 4 + 4 + 1];
    int spare2 = 0xFF & bArray[bStartPos + 4 + 4 + 4 + 2];
    switch (entryType)
    {
      case 1:
      {
        tParent.resetToInteger(211, 1);
        break;
      }
      case 3:
      {
        tParent.resetToInteger(211, 3);
        ItemField tExtra = new ItemField();
        tExtra.resetToInteger(216, 0);
        tParent.addChild(tExtra);
        break;
      }
      case 4:
      {
        tParent.resetToInteger(211, 3);
        ItemField tExtra = new ItemField();
        tExtra.resetToInteger(216, 1);
        tParent.addChild(tExtra);
        int tRespCode = 0;
        // map the index in extra to a single bit
        if (0 == extra)
        {
          tRespCode = 1;
        }
        else if (1 == extra)
        {
          tRespCode = 2;
        }
        else if (2 == extra)
        {
          tRespCode = 4;
        }
        else if (3 == extra)
        {
          tRespCode = 8;
        }
        else if (4 == extra)
        {
          tRespCode = 0x10;
        }
        else if (5 == extra)
        {
          tRespCode = 0x20;
        }
        else if (6 == extra)
        {
          tRespCode = 0x40;
        }
        ItemField tRespType = new ItemField();
        tRespType.resetToInteger(212, tRespCode);
        tParent.addChild(tRespType);
        break;
      }
      case 5:
      {
        tParent.resetToInteger(211, 4);
        ItemField tExtra = new ItemField();
        tExtra.resetToInteger(216, 0);
        tParent.addChild(tExtra);
        break;
      }
      case 6:
      {
        tParent.resetToInteger(211, 4);
        ItemField tExtra = new ItemField();
        tExtra.resetToInteger(216, 1);
        tParent.addChild(tExtra);
        int tRespCode = 0;
        // map the index in extra to a single bit
        if (0 == extra)
        {
          tRespCode = 1;
        }
        else if (1 == extra)
        {
          tRespCode = 2;
        }
        else if (2 == extra)
        {
          tRespCode = 4;
        }
        else if (3 == extra)
        {
          tRespCode = 8;
        }
        else if (4 == extra)
        {
          tRespCode = 0x10;
        }
        else if (5 == extra)
        {
          tRespCode = 0x20;
        }
        else if (6 == extra)
        {
          tRespCode = 0x40;
        }
        ItemField tRespType = new ItemField();
        tRespType.resetToInteger(212, tRespCode);
        tParent.addChild(tRespType);
        break;
      }
      case 12:
      {
        tParent.resetToInteger(211, 2);
        int tRespCode = 0;
        // copy the lower seven bits of extra
        if ((extra & 0x02) == 0x02)
        {
          tRespCode = 0x02;
        }
        if ((extra & 0x04) == 0x04)
        {
          tRespCode = tRespCode | 0x04;
        }
        if ((extra & 0x08) == 0x08)
        {
          tRespCode = tRespCode | 0x08;
        }
        if ((extra & 0x10) == 0x10)
        {
          tRespCode = tRespCode | 0x10;
        }
        if ((extra & 0x20) == 0x20)
        {
          tRespCode = tRespCode | 0x20;
        }
        if ((extra & 0x40) == 0x40)
        {
          tRespCode = tRespCode | 0x40;
        }
        if ((extra & 0x01) == 0x01)
        {
          tRespCode = tRespCode | 0x01;
        }
        ItemField tTempItem = new ItemField();
        tTempItem.resetToInteger(212, tRespCode);
        tParent.addChild(tTempItem);
        break;
      }
      default:
      {
        break;
      }
    }
    tParent.addChild(tTimeInt);
    // check for date and month
    if (null != tDate)
    {
      tParent.addChild(tDate);
    }
    if (null != tMonth)
    {
      tParent.addChild(tMonth);
    }
    tItem.addItemField(tParent);
    return 0;
  }
  
  /**
   * This method parses a list of event records.
   * 
   * @param bArray : This is the data to be parsed.
   * @param bLen : Length of the data.
   * @param objDS : ItemStore record object.
   * @param appDS : Not used.
   * @return int : 0 on success, otherwise an error code.
   */
  private int parseRecordList(final byte[] bArray, final int bLen, ItemStore objDS, ItemStore appDS)
  {
    boolean alarmEvent = false;
    boolean bReadBackLog = false;
    boolean troubleEvent = false;
    boolean superEvent = false;
    // couple of local variable declarations
    ItemField tItemsRead = new ItemField();
    tItemsRead.setStringValue(5100, "");
    boolean bSendToView2 = false;
    ItemField tItemsTroubleRead = new ItemField();
    tItemsTroubleRead.setStringValue(5101, "");
    boolean bSendTroubleToView2 = false;
    // when both tags are present the record is dropped
    boolean bHasTag2C = false;
    boolean bHasTag34 = false;
    // Make a new instance of itemrecord
    ItemRecord tRecord = new ItemRecord();
    // set the start position for event data
    int iStartPosition = 14;
    // 2 for the data length
    int dataLength = 0;
    int eventId = 0;
    while (iStartPosition + 2 < bLen)
    {
      boolean bInteger = false;
      // Check for next boundary record data
      dataLength = (bArray[iStartPosition + 1] << 8 & (0xFF) << 8)
          | (bArray[iStartPosition] & (0xFF));
      iStartPosition+=2;
      // check for wrong record size
      if (iStartPosition + dataLength >= bLen)
      {
        return 10002;
      }
      int tag = 0xFF & bArray[iStartPosition++];
      if (tag >= 128)
      {
        tag -= 128;
        bInteger = true;
      }
      eventId = 0;
      switch (tag)
      {
        case 0x01:
        {
          if (false == bReadBackLog)
          {
            bReadBackLog = true;
            eventId = 1000;
          }
          else
          {
            if (false == troubleEvent && bReadBackLog)
            {
              troubleEvent = true;
              eventId = 1001;
            }
            else
            {
              if (false == superEvent && bReadBackLog)
              {
                superEvent = true;
                eventId = 1002;
              }
              else
              {
                eventId = 0;
              }
            }
          }
          break;
        }
        case 0x03:
        {
          eventId = 110;
          break;
        }
        case 0x06:
        {
          eventId = 100;
          break;
        }
        case 0x07:
        {
          eventId = 102;
          break;
        }
        case 0x08:
        {
          eventId = 104;
          break;
        }
        case 0x09:
        {
          eventId = 106;
          break;
        }
        case 0x0a:
        {
          eventId = 3036;
          break;
        }
        case 0x10:
        {
          eventId = 101;
          break;
        }
        case 0x11:
        {
          eventId = 103;
          break;
        }
        case 0x12:
        {
          eventId = 108;
          break;
        }
        case 0x13:
        {
          eventId = 105;
          break;
        }
        case 0x14:
        {
          eventId = 111;
          break;
        }
        case 0x20:
        {
          // the first alarm gets 1, every later one 2
          eventId = alarmEvent ? 2 : 1;
          alarmEvent = true;
          break;
        }
        case 0x21:
        {
          eventId = 4033;
          break;
        }
        case 0x23:
        {
          eventId = 2010;
          break;
        }
        case 0x24:
        {
          eventId = 2011;
          break;
        }
        case 0x26:
        {
          eventId = 2012;
          break;
        }
        case 0x27:
        {
          eventId = 2013;
          break;
        }
        case 0x28:
        {
          eventId = 2014;
          break;
        }
        case 0x29:
        {
          eventId = 2016;
          break;
        }
        case 0x2A:
        {
          eventId = 4015;
          break;
        }
        case 0x2c:
        {
          bHasTag2C = true;
          break;
        }
        case 0x34:
        {
          bHasTag34 = true;
          break;
        }
        case 0x36:
        {
          eventId = 1500;
          break;
        }
        case 0x37:
        {
          eventId = 4001;
          break;
        }
        case 0x3b:
        {
          eventId = 3018;
          break;
        }
        case 0x3d:
        {
          eventId = 2002;
          break;
        }
        case 0x3e:
        {
          eventId = 2003;
          break;
        }
        case 0x40:
        {
          eventId = 3002;
          break;
        }
        case 0x41:
        {
          eventId = 4045;
          break;
        }
        case 0x42:
        {
          eventId = 4046;
          break;
        }
        case 0x43:
        {
          eventId = 4047;
          break;
        }
        case 0x44:
        {
          eventId = 4048;
          break;
        }
        case 0x45:
        {
          eventId = 2004;
          break;
        }
        case 0x46:
        {
          eventId = 2005;
          break;
        }
        case 0x47:
        {
          eventId = 2006;
          break;
        }
        case 0x48:
        {
          eventId = 2008;
          break;
        }
        case 0x52:
        {
          eventId = 4003;
          break;
        }
        case 0x53:
        {
          eventId = 4019;
          break;
        }
        case 0x56:
        {
          eventId = 4005;
          break;
        }
        case 0x5A:
        {
          eventId = 4028;
          break;
        }
        case 0x5b:
        {
          eventId = 4025;
          break;
        }
        case 0x5C:
        {
          eventId = 4029;
          break;
        }
        case 0x5d:
        {
          eventId = 4023;
          break;
        }
        case 0x5e:
        {
          eventId = 4024;
          break;
        }
        default:
        {
          eventId = 0;
          break;
        }
      }
      // check if the tag type is found
      if (eventId != 0)
      {
        String strTemp;
        try
        {
          if (true == bInteger)
          {
            // the first byte selects the string encoding
            if ((0xFF & bArray[iStartPosition]) == 0)
            {
              // UTF-8 encoding.
              strTemp = new String(bArray,
                  iStartPosition + 1, dataLength - 1, "UTF-8");
            }
            else if (1 == (0xFF & bArray[iStartPosition]))
            {
              // Unicode encoding.
              strTemp = new String(bArray, iStartPosition + 1,
                  dataLength - 1, "UNICODE");
            }
            else
            {
              strTemp = new String(bArray, iStartPosition + 1,
                  dataLength - 1, "UNICODE");
            }
          }
          else
          {
            // ISO-8859-1 encoding.
            strTemp = new String(bArray, iStartPosition,
                dataLength - 1, "ISO8859-1");
            // VMF
            strTemp = replaceC1Chars(strTemp);
          }
        }
        catch (final UnsupportedEncodingException ex)
        {
          ex.printStackTrace();
          return 10009;
        }
        // convert day/month/year into the VMF date format
        if (0x52 == tag || 0x53 == tag)
        {
          String[] strSplit = strTemp.split("/");
          if (strSplit.length >= 3)
          {
            strTemp = String.format("%04d%02d%02dT000000", Integer.valueOf(strSplit[2]),
                Integer.valueOf(strSplit[1]), Integer.valueOf(strSplit[0]));
          }
        }
        if (2010 <= eventId && 2016 >= eventId)
        {
          bSendTroubleToView2 = true;
          ItemField tTemp = new ItemField();
          tTemp.setStringValue(eventId, strTemp);
          tItemsTroubleRead.addChild(tTemp);
        }
        else if (2002 <= eventId && 2008 >= eventId)
        {
          ItemField tTemp = new ItemField();
          tTemp.setStringValue(eventId, strTemp);
          tItemsRead.addChild(tTemp);
          bSendToView2 = true;
        }
        else
        {
          tRecord.addStringField(eventId, strTemp);
        }
      }
      iStartPosition += dataLength;
      dataLength = 0;
    }
    if (!(bHasTag2C && bHasTag34))
    {
      if (bSendToView2)
      {
        tRecord.addItemField(tItemsRead);
      }
      // add the trouble values
      if (bSendTroubleToView2)
      {
        tRecord.addItemField(tItemsTroubleRead);
      }
      // send it to parent object
      objDS.addItem(tRecord);
    }
    return 0;
  }
  
  /**
   * This method parses a list of tagged text, time and entry records.
   * 
   * @param bArray : This is the data to be parsed.
   * @param bLen : Length of the data.
   * @param objDS : ItemStore record object.
   * @param appDS : Not used.
   * @return int : 0 on success, otherwise an error code.
   */
  private int parseTextRecords(byte[] bArray, final int bLen,
      ItemStore objDS, ItemStore appDS)
  {
    // Make a new instance of itemrecord
    ItemRecord tRecord = new ItemRecord();
    // set the start position after reading the data
    int iStartPosition = 14;
    // 2 for the data length
    int dataLength = 0;
    int extensionType = 0;
    int eventId = 0;
    while (iStartPosition + 2 < bLen)
    {
      // Check for next boundary record data
      dataLength = (bArray[iStartPosition + 1] << 8 & (0xFF) << 8)
          | (bArray[iStartPosition] & (0xFF));
      // 2 for the data length
      iStartPosition += 2;
      // Case of wrong size
      if (iStartPosition + dataLength >= bLen)
      {
        return 10002;
      }
      // 1 for the event id
      int vmfFlag = 0xFF & bArray[iStartPosition++];
      boolean bInteger = false;
      if (vmfFlag >= 128)
      {
        // global id
        vmfFlag -= 128;
        bInteger = true;
      }
      eventId = vmfFlag;
      extensionType = 0;
      int iTemp = 0;
      switch (eventId)
      {
        case 0x02:
        case 0x03:
        case 0x04:
        {
          String strTemp;
          try
          {
            if (true == bInteger)
            {
              // the first byte selects the string encoding
              if ((0xFF & bArray[iStartPosition]) == 0)
              {
                // UTF-8 encoding.
                strTemp = new String(bArray, iStartPosition + 1,
                     dataLength - 1, "UTF-8");
              }
              else if ((0xFF & bArray[iStartPosition]) == 1)
              {
                // UNICODE encoding.
                strTemp = new String(bArray, iStartPosition + 1,
                    dataLength - 1, "UNICODE");
              }
              else
              {
                strTemp = new String(bArray, iStartPosition + 1,
                     dataLength - 1, "UNICODE");
              }
            }
            else
            {

              // ISO-8859-1 encoding.
              strTemp = new String(bArray, iStartPosition,
                  dataLength - 1, "ISO8859-1");
              // VMF
              strTemp = replaceC1Chars(strTemp);
            }
          }
          catch (final UnsupportedEncodingException ex)
          {
            ex.printStackTrace();
            return 10009;
          }
          if (0x02 == eventId)
          {
            extensionType = 11;
            if (strTemp.length() > 255)
            {
              // trim
              strTemp = strTemp.substring(0, 255);
            }
          }
          else if (0x04 == eventId)
          {
            extensionType = 13;
            if (strTemp.length() > 255)
            {
              // trim
              strTemp = strTemp.substring(0, 255);
            }
          }
          else if (0x03 == eventId)
          {
            extensionType = 12;
            if (strTemp.length() > 500)
            {
              // trim
              strTemp = strTemp.substring(0, 500);
            }
          }
          tRecord.addStringField(extensionType, strTemp);
          break;
        }
        case 0x05:
        case 0x06:
        case 0x07:
        {
          long lTemp;
          
          lTemp = 0xFF000000L
              & ((long) bArray[iStartPosition + 3] << (long) 24)
              | 0xFF0000L
              & ((long) bArray[iStartPosition + 2] << (long) 16)
              | 0xFF00L
              & ((long) bArray[iStartPosition + 1] << (long) 8)
              | 0xFFL
              & ((long) bArray[iStartPosition]);
          
          // an unset station time is skipped
          if (0xFFFFFFFFL == lTemp && 0x05 == eventId)
          {
            break;
          }
          
          SimpleDateFormat format = new SimpleDateFormat(
              "yyyy-MM-dd HH:mm:ss");
          Date tDateTemp = new Date();
          // minutes since 1900-01-01 00:00 UTC
          tDateTemp.setTime(lTemp * 60000L + -2209017600000L - -28800000L);
          // convert to string
          String strT = format.format(tDateTemp);
          // remove '-' from the string VMF
          strT = strT.replace("-", "");
          // remove ':' from the string VMF
          strT = strT.replace(":", "");
          // replace space with 'T' character to define end of date VMF
          strT = strT.replace(" ", "T");
          if (0x05 == eventId)
          {
            ItemField tEx = new ItemField();
            tEx.resetToInteger(201, 3);
            // station time string
            ItemField tStation = new ItemField();
            tStation.setStringValue(105, strT);
            tEx.addChild(tStation);
            tRecord.addItemField(tEx);
          }
          else if (0x06 == eventId)
          {
            // on time
            tRecord.addStringField(101, strT);
          }
          else if (0x07 == eventId)
          {
            // off time
            tRecord.addStringField(102, strT);
          }
          break;
        }
        case 0x0c:
        {
          iTemp = parseEntry(bArray, iStartPosition, dataLength, tRecord);
          if (iTemp != 0)
          {
            // unsuccessfull parsing of data
            return iTemp;
          }
          break;
        }
        case 0x1c:
        {
          tRecord.addIntField(221, 0xFF & bArray[iStartPosition]);
          break;
        }
        // ignored tags
        case 0x01:
        case 0x08:
        case 0x09:
        case 0x0a:
        case 0x0e:
        case 0x0f:
        case 0x10:
        case 0x12:
        case 0x1b:
        case 0x28:
        case 0x2a:
        case 0x2b:
        case 0x2c:
        case 0xFF:
        {
          break;
        }
        default:
        {
          break;
        }
      }
      iStartPosition += dataLength;
      dataLength = 0;
    }
    tRecord.addIntField(1, 0);
    // send it to parent object
    objDS.addItem(tRecord);
    return 0;
  }
  
  /**
   * This method parses a status packet.
   * 
   * @param bArray : This is the data to be parsed.
   * @param bLen : Length of the data.
   * @param objDS : ItemStore record object.
   * @param appDS : Not used.
   * @return int : 0 on success, otherwise an error code.
   */
  private int parseStatusRecords(byte[] bArray, final int bLen,
      ItemStore objDS, ItemStore appDS)
  {
    // Make a new instance of itemrecord
    ItemRecord tRecord = new ItemRecord();
    // set the start position for event data
    int iStartPosition = 14;
    // 2 for the data length
    int dataLength = 0;
    // 1 for the event id
    int eventId = 0;
    ItemField tFault = new ItemField();
    tFault.setStringValue(3, "");
    boolean bFaultPresent = false;
    byte strEncoding = 4;
    byte[] strTemp = null;
    while (iStartPosition + 2 < bLen)
    {
      // Check for next boundary record data
      dataLength = (bArray[iStartPosition + 1] << 8 & (0xFF) << 8)
          | (bArray[iStartPosition] & (0xFF));
      iStartPosition += 2;
      // Case of wrong size
      if (iStartPosition + dataLength >= bLen)
      {
        return 10002;
      }
      eventId = 0xFF & bArray[iStartPosition++];
      switch (eventId)
      {
        case 0x07: // string encoding byte
        {
          strEncoding = bArray[iStartPosition];
          break;
        }
        case 0x01:
        {
          // the four status flag bytes select the mode
          if ((0xFF & bArray[iStartPosition + 5]) == 0xFF
              && (0xFF & bArray[iStartPosition + 6]) == 0xFF
              && (0xFF & bArray[iStartPosition + 7]) == 0xFF
              && (0xFF & bArray[iStartPosition + 8]) == 0x7F)
          {
            tRecord.addIntField(2, 2);
            tRecord.addIntField(01, 0x00);
          }
          else if ((0xFF & bArray[iStartPosition + 5]) == 0xFF
              && (0xFF & bArray[iStartPosition + 6]) == 0x07
              && (0xFF & bArray[iStartPosition + 7]) == 0x00
              && (0xFF & bArray[iStartPosition + 8]) == 0x00)
          {
            tRecord.addIntField(2, 1);
            if ((0xFF & bArray[iStartPosition + 1]) == 1
                && (0xFF & bArray[iStartPosition + 2]) == 0)
            {
              tRecord.addIntField(01, 0x00);
            }
            else
            {
              tRecord.addIntField(01, 0x01);
            }
          }
          else if ((0xFF & bArray[iStartPosition + 5]) == 0xFF
              && (0xFF & bArray[iStartPosition + 6]) == 0x1F
              && (0xFF & bArray[iStartPosition + 7]) == 0x00
              && (0xFF & bArray[iStartPosition + 8]) == 0x00
              || (0xFF & bArray[iStartPosition + 5]) == 0xFF
              && (0xFF & bArray[iStartPosition + 6]) == 0x3F
              && (0xFF & bArray[iStartPosition + 7]) == 0x00
              && (0xFF & bArray[iStartPosition + 8]) == 0x00
              || (0xFF & bArray[iStartPosition + 5]) == 0xFF
              && (0xFF & bArray[iStartPosition + 6]) == 0xFF
              && (0xFF & bArray[iStartPosition + 7]) == 0xFF
              && (0xFF & bArray[iStartPosition + 8]) == 0x07)
          {
            tRecord.addIntField(2, 0);
            tRecord.addIntField(01, 0x00);
          }
          else if ((0xFF & bArray[iStartPosition + 5]) == 0xFF
              && (0xFF & bArray[iStartPosition + 6]) == 0xFF
              && (0xFF & bArray[iStartPosition + 7]) == 0xFF
              && (0xFF & bArray[iStartPosition + 8]) == 0x01)
          {
            tRecord.addIntField(2, 3);
            tRecord.addIntField(01, 0x00);
          }
          else
          {
            tRecord.addIntField(2, 1);
            tRecord.addIntField(01, 0x00);
          }
          // last poll time in milliseconds, stored little endian
          long lTime = ((long) bArray[iStartPosition + 20] << 56)
              & 0xFF00000000000000L
              | ((long) bArray[iStartPosition + 20 - 1] << 48)
              & 0x00FF000000000000L
              | ((long) bArray[iStartPosition + 20 - 2] << 40)
              & 0x0000FF0000000000L
              | ((long) bArray[iStartPosition + 20 - 3] << 32)
              & 0x000000FF00000000L
              | ((long) bArray[iStartPosition + 20 - 4] << 24)
              & 0x00000000FF000000L
              | ((long) bArray[iStartPosition + 20 - 5] << 16)
              & 0x0000000000FF0000L
              | ((long) bArray[iStartPosition + 20 - 6] << 8)
              & 0x000000000000FF00L
              | ((long) bArray[iStartPosition + 20 - 7])
              & 0x00000000000000FFL;
          SimpleDateFormat tFormat = new SimpleDateFormat(
              "yyyy-MM-dd HH:mm:ss");
          Date tDate = new Date();
          tDate.setTime(lTime);
          // convert to string
          String strT = tFormat.format(tDate);
          // remove '-' from the string VMF
          strT = strT.replace("-", "");
          // remove ':' from the string VMF
          strT = strT.replace(":", "");
          // replace space with 'T' character to define end of date VMF
          strT = strT.replace(" ", "T");
          tRecord.addStringField(5,strT);
          break;
        }
        case 0x02: // description
        {
          if (dataLength > 4)
          {
            try
            {
              String strT = new String(bArray, iStartPosition + 4,
            	 dataLength - 4 - 1, ("ISO8859-1"));
              // VMF
              strT = replaceC1Chars(strT);
              if (strT.length() > 0)
              {
                bFaultPresent = true;
                ItemField tInItem = new ItemField();
                tInItem.setStringValue(3, strT);
                tFault.addChild(tInItem);
              }
            }
            catch (final UnsupportedEncodingException ex)
            {
              ex.printStackTrace();
              return 10009;
            }
          }
          break;
        }
        case 0x04: // specification
        {
          if (dataLength > 0)
          {
            strTemp = new byte[dataLength];
            System.arraycopy(bArray, iStartPosition, strTemp, 0, dataLength);
          }
          break;
        }
        default:
        {
          break;
        }
      }
      iStartPosition += dataLength;
      dataLength = 0;
      eventId = 0;
    }
    if (null != strTemp)
    {
      String str = null;
      try
      {
        if (strEncoding == 0x00)
        {
          str = StringDecoder.decode(strTemp, 0, strTemp.length);
        }
        else if (strEncoding == 0x02)
        {
        	// Unicode encoding.
          str = new String(strTemp, 0, strTemp.length, "UNICODE");
        }
        else
        {
          str = new String(strTemp, 0, strTemp.length,"ISO8859-1");
          // For VMF
          str = replaceC1Chars(str);
        }
      }
      catch (final UnsupportedEncodingException ex)
      {
        ex.printStackTrace();
        return 10009;
      }
      tRecord.addStringField(7, str);
    }
    if (bFaultPresent)
    {
      tRecord.addItemField(tFault);
    }
    objDS.addItem(tRecord);
    return 0;
  }
  
  /**
   * This method parses a header packet.
   * 
   * @param bArray : This is the data to be parsed.
   * @param bLen : Length of the data.
   * @param objDS : ItemStore record object.
   * @param appDS : Not used.
   * @return int : 0 on success, otherwise an error code.
   */
  private int parseHeaderRecords(final byte[] bArray, final int bLen,
      ItemStore objDS, ItemStore appDS)
  {
    int iReturn = 10002;
    // Make a new instance of itemrecord
    ItemRecord tRecord = new ItemRecord();
    if (16 <= bLen)
    {
      try
      {
        // 2 for the data length
        int dataLength = (bArray[15] << 8 & (0xFF) << 8)
            | (bArray[14] & (0xFF));
        if (dataLength + 16 >= bLen)
        {
          return iReturn;
        }
        // the offset of the details tag depends on the device type
        int iStartPosition;
        if (deviceType == 38)
        {
          iStartPosition = 7;
        }
        else
        {
          iStartPosition = 8;
        }
        iStartPosition += 16;
        if (iStartPosition >= bLen)
        {
          return iReturn;
        }
        // look for the 0x04 0x01 marker at the expected place, one byte
        // before it and one byte after it
        boolean bFound = bArray[iStartPosition - 1] == 0x04
            && bArray[iStartPosition] == 0x01;
        if (!bFound)
        {
          --iStartPosition;
          bFound = iStartPosition < bLen
              && bArray[iStartPosition - 1] == 0x04
              && bArray[iStartPosition] == 0x01;
        }
        if (!bFound)
        {
          iStartPosition += 2;
          bFound = iStartPosition < bLen
              && bArray[iStartPosition - 1] == 0x04
              && bArray[iStartPosition] == 0x01;
        }
        if (bFound)
        {
          if (iStartPosition + 2 >= bLen)
          {
            return iReturn;
          }
          iStartPosition++;
          int iLength = (bArray[iStartPosition] << 8 & (0xFF) << 8)
              | (bArray[iStartPosition + 1] & (0xFF));
          int iStartPositionTemp = iStartPosition + 2;
          if (iStartPositionTemp + iLength > bLen)
          {
            return iReturn;
          }
          // details string
          tRecord.addStringField(1, new String(bArray, iStartPositionTemp, iLength, "UTF-8"));
        }
        int iNamePosition = dataLength + 19;
        if (iNamePosition >= bLen)
        {
          return iReturn;
        }
        if (bArray[iNamePosition] == 0x12)
        {
          if (iNamePosition + 2 >= bLen)
          {
            return iReturn;
          }
          iNamePosition++;
          int iLength = (bArray[iNamePosition] << 8 & (0xFF) << 8)
              | (bArray[iNamePosition + 1] & (0xFF));
          int iStartPositionTemp = iNamePosition + 2;
          if (iStartPositionTemp + iLength > bLen)
          {
            return iReturn;
          }
          // For System name
          tRecord.addStringField(2, new String(bArray, iStartPositionTemp, iLength, "UTF-8"));
        }
      }
      catch (final UnsupportedEncodingException ex)
      {
        ex.printStackTrace();
        return 10009;
      }
      objDS.addItem(tRecord);
      iReturn = 0;
    }
    return iReturn;
  }
  
  /**
   * This method is not implemented.
   */
  @Override
  public int sendString(int iArgument, String strValue, ItemStore objDS,
      ItemStore appDS)
  {
    return 1;
  }
  
  /**
   * Parses the data with the parsing function selected by iArgument.
   * 
   * @param iArgument : It decides which case to be parsed.
   * @param bArray : This is the data to be parsed.
   * @param bLen : Length of the data.
   * @param objRI : ItemStore record object.
   * @param appDS : Passed on to the parsing function.
   * @return int : 0 on success, otherwise an error code.
   */
  @Override
  public int sendBytes(final int iArgument, final byte[] bArray,
      final int bLen, ItemStore objRI, ItemStore appDS)
  {
    int iReturn;
    if (0 == iArgument)
    {
      iReturn = parseRecordList(bArray, bLen, objRI, appDS);
    }
    else if (1 == iArgument)
    {
      iReturn = parseTextRecords(bArray, bLen, objRI, appDS);
    }
    else if (2 == iArgument)
    {
      iReturn = parseStatusRecords(bArray, bLen, objRI, appDS);
    }
    else if (3 == iArgument)
    {
      iReturn = parseHeaderRecords(bArray, bLen, objRI, appDS);
    }
    else
    {
      iReturn = 20002;
    }
    return iReturn;
  }
  
  /**
   * This method implement the interface method. It is not in use right now.
   * 
   * @param dl : This is the activity context.
   * @param iArgument : It decides which case to be parsed.
   * @param strValue : This is the data to be parsed.
   * @return int : It returns 0.
   */
  @Override
  public int prepare(Context dl, int iArgument, String strValue)
  {
    return 0;
  }
  
  /**
   * This method is the interface method which implemented in this class. It's
   * blank right now.
   */
  @Override
  public void configure(ItemStore objRI)
  {
  }
  
  /**
   * This method replaces the C1 control characters with the CP-1252
   * characters.
   * 
   * @param text : This is the text to be converted.
   * @return the converted text
   */
  private String replaceC1Chars(String text)
  {
    for(int i = 0; i < c1ControlChars.length; i++)
    {
      text = text.replace(c1ControlChars[i], cp1252Replacements[i]);
    }

    return text;
  }
  
  /**
   * This method sets the device type.
   * 
   * @param cHexMajorNumber : This is the major version of the device
   * @param cHexMinorNumber : This is the minor version of the device
   */
  public static void setDeviceType(int cHexMajorNumber, int cHexMinorNumber)
  {
    deviceType = cHexMajorNumber * 0xff + cHexMinorNumber;
  }
}
