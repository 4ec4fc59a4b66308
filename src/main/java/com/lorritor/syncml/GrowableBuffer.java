package com.lorritor.syncml;

public class GrowableBuffer
{
   protected byte[] data;
   protected int position;
   
   public GrowableBuffer()
   {
      position = 0;
      data = new byte[0];
   }
   
   public GrowableBuffer(int iInitialSize)
   {
      position = 0;
      data = new byte[iInitialSize];
   }
   
   public int ensureCapacity(int iCount)
   {
      //do we need to expand?
      if (remaining() < iCount)
      {
         //need to expand the buffer
         int iNewPartSize = iCount < 512 ? 512 : iCount;
         //create a larger byte array
         byte[] biggerData = new byte[data.length + iNewPartSize];

         System.arraycopy (data, 0, biggerData, 0, data.length);
         data = biggerData;
      }
      return data.length;      
   }
   
   public void setContent(byte[] buffer)
   {
      //set content, make sure we copy the buffer
      data = new byte[buffer.length];
      System.arraycopy(buffer, 0, data, 0, buffer.length);
      position = 0;
   }
   
   public byte[] toByteArray()
   {
      //return a snapshot of the data written so far, not of the whole capacity
      byte[] snapshot = new byte[position];
      System.arraycopy (data, 0, snapshot, 0, position);
      return snapshot;
   }
   
   public int remaining()
   {
      return data.length - position;
   }

   public void writeBytes(byte[] bytes)
   {
      ensureCapacity(bytes.length);
      
      //copy all the bytes into the buffer
      System.arraycopy (bytes, 0, data, position, bytes.length);
      position += bytes.length;
   }
   
   public byte[] readBytes(int howMuch)
   {
      if (howMuch < 0 || howMuch > remaining())
         throw new IndexOutOfBoundsException("read of " + howMuch + " bytes exceeds " + remaining() + " remaining");
      byte[] bytes = new byte[howMuch];
      System.arraycopy (data, position, bytes, 0, bytes.length);      
      position += howMuch;
      return bytes;
   }
   
   public int readByte()
   {
      // remove the sign bit 
      int value = data[position] & 0xff;
      position++;
      return value;
   }
   
   public void writeStringTerminated(byte [] terminatedString)
   {
     ensureCapacity(terminatedString.length + 1);
     writeBytes(terminatedString);
     
      //if the last byte is already zero the string is terminated
      if(terminatedString.length == 0 || terminatedString[terminatedString.length -1] != 0)
      {
         // terminate the string
         writeByte(0x00);
      }
   }
   
   public byte[] readByteArray(int size)
   {
      return readBytes(size);
   }
   
   public int readMultiByteInt()
   {
      //make sure we don't count the flag bit, that is the 8th bit on each character
      int value = (data[position] & 0x7f);

      // check the flag bit, as long as the flag is set, there are more bytes
      while((data[position] & 0xff & 0x80) == 0x80)
      {
         position++;
         int v2 = data[position];
         value = (value << 7) | (v2 & 0x7f);
      }
      position++;
      return value;
   }   
   
   public void writeByte(int value)
   {
      ensureCapacity(1);
      data[position] = (byte)value;
      position++;
   }
   
   public void writeMultiByteInt (int value)
   {
      //make sure we have room for the encoded bytes
      ensureCapacity(5);

      int initialFlag = 0; //no bit set
      int shift = 0; 
      byte[] multiByteBuffer = new byte[5];
      do
      {
         // and the bottom 7 bits of the INT
         multiByteBuffer[shift] = (byte) value;
         multiByteBuffer[shift] &= 0x7f;  
         
         //set the flag bit, which indicates another byte is to follow   
         multiByteBuffer[shift] |= initialFlag; 
         
         //shift the INT to the right past the bottom 7 bits
         value >>= 7; 
         
         // every byte after the lowest one carries the flag bit
         initialFlag = 0x80;        
         if(value > 0)   
            shift++;
         else
            break;
      } while (true);

      //now shift the bytes into the buffer, msb first
      while(shift >= 0) //we haven't reached zero yet, so there are more
      {
         data[position] = multiByteBuffer[shift];
         position ++;
         --shift;
      }  
   }   
   
   public byte[] readTerminatedBytes()
   {
      byte[] result = new byte[0];
      for(int i = position; i < data.length; i++)
      {
         if(data[i] == 0)
         {
            result = readBytes(i - position + 1);
            ++i;
            position = i;
            break;
         }
      }
      return result;
   }
}
