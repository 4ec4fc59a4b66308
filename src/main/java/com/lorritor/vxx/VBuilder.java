package com.lorritor.vxx;

import com.lorritor.vxx.codec.DecoderException;

import java.util.List;

/**
 * Parse events for one Vxx file come through here, and each implementation decides what objects to
 * build from them.
 */
public interface VBuilder
{   
    /** 
     *   VBuilder receives SAX events parse from the Vxx file,
     *   Presentation layer like the UI module provide actual 
     *   implementation of VBuilder functions to create objects
     *   from raw file data file. 
     */
    public void start();

    public void end();
    
    /** 
     * for property that have multiple fields like: 
     * N:field1;field2;field3...  -- the method name is out of date
     */    
    public void propertyValues_MultiFiled(String field, List<String> valueList); 
    
   /** 
     * for other property that have single field: 
     * N:field1;field2;field3... --the method name is out of date
     */    
    public void propertyValues(String field, boolean hasMultiValues, List<String> valueList)
    throws DecoderException;

    /**
     * Decodes one raw field to text; throws DecoderException when it cannot.
     */
    public String DecodeCurField(String rawData) throws DecoderException;
    
    public void startProperty();
    
    public void endProperty();
    
    public void propertyName(String name);
    
    public void propertyGroup(String value);
    
    public void propertyParamType(String value);
    
    public void propertyParamValue(String value);
    
    /**
     * Opens a record of the given type; endRecord closes it.
     */
    public void startRecord(String type);
    
    public void endRecord();
    
  }
