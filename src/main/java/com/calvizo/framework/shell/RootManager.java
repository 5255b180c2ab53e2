package com.calvizo.framework.shell;

import android.content.Context;

import com.calvizo.framework.lifecycle.BaseService;

import java.util.concurrent.ExecutorService;

/**
 * 提供 shell 命令执行与 root 检测
 */ 
public final class RootManager extends BaseService {

    private final CommandRunner runner;
    private final RootChecker checker;

    public RootManager(Context context, ExecutorService executor) {
        super(context);
        // The same runner and executor serve both the root check and getRunner callers.
        this.runner = new ShellRunner(executor);
        this.checker = new RootChecker(runner);
    }

    /**
     * With a command runner of the caller's own (another shell, or none at all).
     */
    public RootManager(Context context, CommandRunner runner) {
        super(context);
        this.runner = runner;
        this.checker = new RootChecker(runner);
    }

    /**
     * 获取脚本线程
     *
     * @return The command runner.
     */
    public CommandRunner getRunner() {
        return runner;
    }

    /**
     * 判断当前设备是否以获取 ROOT权限
     *
     * @return <code>true</code> 是
     *         <code>false</code> 否
     */
    public boolean isRooted() {
        try {
            // The first call can block for up to two 3-second waits. Later calls return the cached
            // result.
            checker.verify();
        } catch (InterruptedException ignored) {
            // keep the interrupt for the thread's owner
            Thread.currentThread().interrupt();
        }
        return checker.isRooted();
    }

}
