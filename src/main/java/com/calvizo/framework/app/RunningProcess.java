package com.calvizo.framework.app;

/**
 * One running process: its pid and its name, which for an app's main process is the package name.
 */
public final class RunningProcess {

    public final int pid;

    private final String processName;

    public RunningProcess(int pid, String processName) {
        this.pid = pid;
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }
}
