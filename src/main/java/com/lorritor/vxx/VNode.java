/*
 * Holds a named record and its list of parsed property nodes.
 */
package com.lorritor.vxx;

import java.util.ArrayList;

public class VNode {

    public String VName;
    public ArrayList<PropertyNode> propList=new ArrayList<PropertyNode>();
    public int parseStatus = 1;
    
}
