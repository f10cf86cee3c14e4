/*
 * A plain holder of process fields kept as raw strings, with no parsing or checks, so each getter
 * returns null until its setter has been called.
 */
package com.nhn.android.appwatcher.util;

/**
 * /proc/[pid]/status 에서 읽은 프로세스 정보 (모두 문자열 그대로)
 */
public class ProcessData {
    /**
     * Never converted to a number here, so any numeric use must parse it first.
     */
    private String pid;
    private String ppid;
    private String processName;
    private String uid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPpid() {
        return ppid;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
