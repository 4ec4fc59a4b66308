/*
 * Declares the calls a parser module provides. initModule readies it for a content type and its
 * marks. parse fills a destination ItemArray from a source one, taking the content either as a
 * string or as a byte stream with a format code. CombineMultiFields works over one array.
 */
package com.lorritor;

import android.content.Context;

import com.lorritor.publicobj.ItemArray;

/* External CallBack from parser proc.
 * 
 *               +-------------+
 *               |  parser     |  
 *               +-------------+
 *               ^            |
 *     send data |            |  Interface Feature
 *               |            V
 *  +-------------+       +-------------+
 * |  reader     |       |  writer     |   
 *  +-------------+       +-------------+
 */

public interface IParser {
    public int initModule(Context context, int contentType, String marks);

    public int parse(int contentType, String strContent,
            ItemArray itemsSrc, ItemArray itemsDes);

    public int parse(int contentType, byte[] bstream, int format,
            ItemArray itemsSrc, ItemArray itemsDes);

    public void CombineMultiFields(ItemArray srcArray);
}
