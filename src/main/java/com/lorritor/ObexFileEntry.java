/*
 * Mutable record of a name, a path and two untyped lists, tied to an ObexFileReadThread; every
 * field starts empty, not null.
 */
package com.lorritor;

import java.util.ArrayList;

class ObexFileEntry {

    final ObexFileReadThread thread;
    public String name;
    public String path;
    public ArrayList records;
    public ArrayList pending;

    public ObexFileEntry(ObexFileReadThread thread) {
        super();
        this.thread = thread;
        this.name = "";
        this.path = "";
        this.records = new ArrayList();
        this.pending = new ArrayList();
    }
}
