/*
 * Implements DataChecker by testing whether a received byte buffer already holds a whole frame. A
 * frame is a fixed three-byte header, optionally after one leading byte 6, followed by a type byte
 * that decides how many more bytes are needed. isComplete only reads the array and returns false
 * for anything shorter or not matching.
 */
package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

class FrameMatcher implements DataChecker
{

    final RIMReadThread owner;

    FrameMatcher(RIMReadThread r)
    {
        owner = r;
    }

    // Checks whether the buffer holds a complete frame, optionally preceded by a 0x06 byte
    @Override
    public boolean isComplete(byte input[])
    {
        boolean rc = false;
        // This guarantees that indexes 0 to 3 exist for the header reads below.
        if(input.length > 3)
        {
            int playButter;
            int changeCnt;
            // changeCnt is where the header starts, 0 or 1. playButter and changeCnt then leapfrog
            // through the header, so the type byte ends at index 3 without the prefix or index 4
            // with it.
            if(input[0] == 6)
                changeCnt = 1;
            else
                changeCnt = 0;
            playButter = changeCnt + 1;
            if(input[changeCnt] == -39)
            {
                changeCnt = playButter + 1;
                if(input[playButter] == -82)
                {
                    playButter = changeCnt + 1;
                    if(input[changeCnt] == -5 && input.length > playButter)
                        if(input[playButter] == -63)
                        {
                            // Type -63 needs the byte four past the type byte to be -50, so at
                            // least type index + 5 bytes.
                            if(input.length > playButter + 4 && input[playButter + 4] == -50)
                                rc = true;
                        } else
                        if(input[playButter] == 65)
                        {
                            // Type 65 needs two zero bytes directly after the type byte.
                            if(input.length > playButter + 2 && input[playButter + 1] == 0 && input[playButter + 2] == 0)
                                rc = true;
                        } else
                        if((input[playButter] == 64 || input[playButter] == 96) && input.length > playButter + 3)
                        {
                            int length;
                            // The bytes at type+2 and type+3 form a 16-bit big-endian length. %
                            // 256 keeps a byte's signed value, so the shifted high byte is masked
                            // with 0xff00 and the low byte with 0xff. For example, 0x01 and -1
                            // give 0x0100 | 0x00ff = 511.
                            int i = input[playButter + 2] % 256;
                            int temp = input[playButter + 3] % 256;
                            length = i << 8;
                            length &= 0xff00;
                            int j = temp & 0xff;
                            length |= j;
                            // This needs type index + 6 + length bytes. For example, with no
                            // prefix and length 258, at least 267 bytes are needed.
                            if(input.length > playButter + 5 + length)
                                rc = true;
                        }
                }
            }
        }
        return rc;
    }
}
