/*
 * Implements CommandRunner on an executor supplied by the caller. runForOutput submits a non-root
 * CommandTask, blocks until the task exits and returns the stdout lines it collected. run submits
 * a root task and returns at once.
 */
package com.calvizo.framework.shell;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * 通过线程池执行 shell 命令.
 *
 */
public class ShellRunner implements CommandRunner {

    private final ExecutorService executor;

    public ShellRunner(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public ArrayList<String> runForOutput(String command) throws InterruptedException {
        final ArrayList<String> lines = new ArrayList<>();

        final CountDownLatch latch = new CountDownLatch(1);

        executor.execute(new CommandTask(false, command, new CommandCallback() {
            @Override
            public void onStart() {
                // ignore
            }

            @Override
            public boolean onLine(String line) {
                lines.add(line);
                return true;
            }

            @Override
            public void onExit(int exitCode) {
                latch.countDown();
            }
        }));

        // Waits with no timeout until onExit counts the latch down; the list is empty if the shell
        // printed nothing or failed to start.
        latch.await();
        return lines;
    }

    /**
     * 以 root 方式运行脚本
     */
    @Override
    public void run(String command, CommandCallback callback) {
        executor.execute(new CommandTask(true, command, callback));
    }

}
