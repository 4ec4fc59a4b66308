/*
 * Holds one attribute name and value; XmlElement keeps these in a list and getAttribute matches
 * them by exact name.
 */
package com.lorritor.xml;

public class Attribute {
    protected String name = null;
    protected String value = null;

    public String getName() { return name; }
    public void setName(String value) { this.name = value; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
