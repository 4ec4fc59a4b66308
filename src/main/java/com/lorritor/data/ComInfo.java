package com.lorritor.data;

/**
 * Class name and policy for one SyncSession; owner never changes.
 */
public class ComInfo {
    public String className = null;
    public String policy = null;
    public String moduleInfo = null;

    final SyncSession owner;

    public ComInfo(SyncSession session){
        owner = session;
        this.className = null;
        this.policy = null;
    }
}
