/*
 * Holds an XML declaration string, a DOCTYPE string and a root XmlElement. The constructor and
 * reset both start from empty strings and a fresh, unnamed root, so reset discards the previous
 * tree.
 */
package com.lorritor.xml;

public class XmlDocument {
    protected String xmlDecl;
    protected String doctype;
    protected XmlElement root;

    public String getDoctype() {
        return doctype;
    }

    public void setRoot(XmlElement root) {
        this.root = root;
    }

    public void setXmlDecl(String xmlDecl) {
        this.xmlDecl = xmlDecl;
    }

    public XmlDocument() {
        xmlDecl = new String();
        doctype = new String();
        root = new XmlElement();
    }

    /**
     * Values are inserted unescaped; ("a", "b", "c") produces <!DOCTYPE a PUBLIC "b" "c">.
     */
    public void buildDoctype(String elemName, String publicName, String url) {
        doctype = "<!DOCTYPE ";
        doctype += elemName;
        doctype += " PUBLIC \"";
        doctype += publicName;
        doctype += "\" \"";
        doctype += url;
        doctype += "\">";
    }

    public String getXmlDecl() {
        return xmlDecl;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    public void reset() {
        xmlDecl = new String();
        doctype = new String();
        root = new XmlElement();
    }

    public XmlElement getRoot() {
        return root;
    }
}
