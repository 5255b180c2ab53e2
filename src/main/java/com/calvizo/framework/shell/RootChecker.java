package com.calvizo.framework.shell;

import com.calvizo.framework.EncodedValues;
import com.calvizo.framework.ZeroCheck;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 检查设备是否已经 root.
 *
 */
final class RootChecker {

    private final CommandRunner runner;

    /**
     * Only 3 counts as rooted (see isRooted). The write test sets 1 or 2 for other exit codes.
     */
    private volatile int rootState = 0;
    private volatile boolean checked;

    public RootChecker(CommandRunner runner) {
        this.runner = runner;
        checked = false;
    }

    /**
     * 验证 root
     */
    public void verify() throws InterruptedException {
        if (!checked) {
            final CountDownLatch latch = new CountDownLatch(1);

            // Runs under su. A "uid=0" line marks the device rooted and stops reading.
            runner.run("id", new CommandCallback() {
                @Override
                public void onStart() {
                    // ignore
                }

                @Override
                public boolean onLine(String s) {
                    if (s.contains("uid=0")) {
                        synchronized (RootChecker.this) {
                            rootState = 3;
                        }
                        return false;
                    }
                    return true;
                }

                @Override
                public void onExit(int i) {
                    latch.countDown();
                }
            });

            // Waits at most 3 seconds. On timeout it goes on with whatever state the callback has
            // set.
            boolean finished = latch.await(3, TimeUnit.SECONDS);

            // The write test runs only when the id output did not show uid=0. It writes where only
            // root and the shell user may (Android has no /tmp).
            if (!isRooted()) {
                final CountDownLatch writeLatch = new CountDownLatch(1);

                runner.run("echo test > /data/local/tmp/test.tmp", new CommandCallback() {
                    @Override
                    public void onStart() {
                        // ignore
                    }

                    @Override
                    public boolean onLine(String s) {
                        return true;
                    }

                    @Override
                    public void onExit(int i) {
                        // Rooted when ZeroCheck.isZero accepts the exit code. The IO error (5) and
                        // interrupt (4) codes land in 2.
                        synchronized (RootChecker.this) {
                            if (ZeroCheck.isZero(i) || isRooted()) { rootState = 3; }
                            else if (i == 1) { rootState = 1; }
                            else { rootState = 2; }
                        }
                        writeLatch.countDown();
                    }

                });

                finished = writeLatch.await(3, TimeUnit.SECONDS);
            }

            // Set only when the checks finished in time, so the result is cached. After a timeout
            // or an interrupt the next call retries.
            checked = finished;
        }
    }

    /**
     * root 状态
     */
    public boolean isRooted() {
        return EncodedValues.intsEqual(rootState, 3);
    }

}
