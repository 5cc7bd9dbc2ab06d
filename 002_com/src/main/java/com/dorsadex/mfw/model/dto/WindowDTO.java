package com.dorsadex.mfw.model.dto;

/**
 * Snapshot of a top-level window with its native handle and the process id of its JVM.
 */
public class WindowDTO extends ContainerDTO {

    private static final long serialVersionUID = 1L;

    private long hWnd;
    private int pid;

    public long getHWnd() {
        return hWnd;
    }

    public void setHWnd(long hWnd) {
        this.hWnd = hWnd;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
