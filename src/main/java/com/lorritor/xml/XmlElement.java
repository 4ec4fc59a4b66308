package com.lorritor.xml;

import java.util.ArrayList;

/**
 * Lists are created on first add, so getChildren returns null for a childless element. Encoding is
 * 0 plain, 1 raw, 2 hex. No add method sets the child's parent; call setParent separately.
 */
public class XmlElement {
    protected String name;
    protected BinaryText text;
    protected int encoding;
    protected ArrayList attributes;
    protected ArrayList children;
    protected XmlElement parent;
    protected int type;

    public XmlElement() {
        name = null;
        text = null;
        encoding = 0;
        attributes = null;
        children = null;
        parent = null;
    }

    public XmlElement(String name) {
        this.name = name;
        this.text = null;
        encoding = 0;
        attributes = null;
        children = null;
        parent = null;
    }

    public XmlElement(String name, String text) {
        this.name = name;
        this.text = new BinaryText(text);
        encoding = 0;
        attributes = null;
        children = null;
        parent = null;
    }


    /**
     * Creates a child element with the given name and text and appends it.
     *
     * @return the new child
     */
    public XmlElement addChild(String name, String value) {
        // The new child has no parent link.
        XmlElement child = new XmlElement(name, value);
        if (children == null) {
            children = new ArrayList();
        }

        children.add(child);
        return child;
    }

    /**
     * Returns an ArrayList that contains all child nodes, null if there are no children.
     *
     * @return ArrayList containing child objects
     */
    public ArrayList getChildren() {
        return children;
    }

    /**
     * Copies the elements contained in arg to this node's children
     *
     * @param arg
     */
    public void addChildren(ArrayList arg) {
        if (children == null) {
            children = new ArrayList();
        }
        // Adds the same element references to this node, so both lists share them. The children
        // list is created even when arg is empty.
        children.addAll(arg);
    }

    /**
     * Returns the value of the attribute named as the argument or null
     * if it is not present.
     *
     * @param aName
     * @return String containing value or null if not present
     */
    public String getAttribute(String aName) {
        if (attributes != null) {
            int size = attributes.size();
            for (int i = 0; i < size; i++) {
                // Exact, case-sensitive match; aName and every stored name must be non-null. With
                // duplicate names the first one added wins.
                if (aName.compareTo(((Attribute) attributes.get(i)).getName()) == 0) {
                    return ((Attribute) attributes.get(i)).getValue();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Sets this node's text object to the hex representation of a byte array
     *
     * @param data
     */
    public void setBinary(byte[] data) {
        // Reuses any existing text object; encoding 2 marks the text as hex, and getText returns
        // that hex string.
        if (this.text == null) this.text = new BinaryText();
        text.setBytes(data);
        encoding = 2;
    }

    public void setParent(XmlElement parent) {
        this.parent = parent;
    }

    public void setType(int value) {
        this.type = value;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Adds an empty tag.
     *
     * @param name - the tag to add
     * @return Reference to the new tag
     */
    public XmlElement addNamedChild(String name) {
        XmlElement child = new XmlElement();
        child.setName(name);

        if (children == null) {
            children = new ArrayList();
        }
        children.add(child);

        return child;
    }

    public Attribute addAttribute(String name, String value) {
        Attribute a = new Attribute();
        a.setName(name);
        a.setValue(value);
        if (attributes == null) {
            attributes = new ArrayList();
        }
        // Duplicates are appended, never replaced.
        attributes.add(a);
        return a;
    }

    public void appendChild(XmlElement child) {
        if (children == null) {
            children = new ArrayList();
        }
        children.add(child);
    }

    public XmlElement getParent() {
        return parent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the text with plain text encoding.
     * Use setRawText() to keep it as raw text.
     *
     * @param data - text to be set
     */
    public void setText(String data) {
        if (this.text == null) text = new BinaryText();
        text.setText(data);
        encoding = 0;
    }

    /**
     * Set the element text as raw text, not escaped or encoded.
     *
     * @param data - text to be set in raw format
     */
    public void setRawText(String data) {
        if (this.text == null) text = new BinaryText();
        text.setText(data);
        encoding = 1;
    }

    /**
     * Returns whether the text of this element is raw or binary encoded
     *
     * @return true for raw or binary text, false for plain text
     */
    public boolean isTextual() {
        // True for raw (1) or hex (2); plain (0) gives false.
        return encoding == 1 || encoding == 2;
    }

    /**
     * Locates a child XmlElement of this object by name.  Name matching is not
     * case sensitive.
     *
     * @param name The name of the requested child
     * @return XmlElement The first child found or null if the child cannot be found
     */
    public XmlElement findChild(String name) {
        XmlElement temp;
        int size = children == null ? 0 : children.size();

        for (int i = 0; i < size; i++) {
            temp = (XmlElement) children.get(i);
            // Every child must have a name. An unnamed child, such as one from the default
            // constructor, makes this throw.
            if (temp.getName().compareToIgnoreCase(name) == 0) {
                return temp;
            }
        }

        return null;
    }

    /**
     * Gets the text associated with this element.
     *
     * @return the text, null if no text has been set.
     */
    public String getText() {
        if (this.text == null)
            return null;
        else
            return text.getText();
    }

    /**
     * Locates all children of this element whose name matches, ignoring case
     *
     * @param name The name of the items to find
     * @return The matching children or null if no match found
     */
    public ArrayList findChildren(String name) {
        // Stays null when nothing matches, so callers get null rather than an empty list.
        ArrayList foundChildren = null;
        ArrayList children = getChildren();
        int size = children == null ? 0 : children.size();
        for (int i = 0; i < size; i++) {
            XmlElement temp = (XmlElement) children.get(i);
            if (temp.getName().compareToIgnoreCase(name) == 0) {
                if (foundChildren == null) {
                    foundChildren = new ArrayList();
                }
                foundChildren.add(temp);
            }
        }

        return foundChildren;
    }
}
