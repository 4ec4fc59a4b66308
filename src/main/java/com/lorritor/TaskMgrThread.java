/*
 * Thread whose body is TaskManager.run, started by startTaskMgr.
 */
package com.lorritor;

class TaskMgrThread extends Thread {

    final TaskManager taskMgr;

    TaskMgrThread(TaskManager taskMgr) {
        super();
        this.taskMgr = taskMgr;
    }

    public void run() {
        this.taskMgr.run();
    }
}
