package com.calvizo.framework.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvizo.launcher.util.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The root check runs its scripts through a command runner handed in here, so no shell of the
 * machine is started.
 */
@RunWith(RobolectricTestRunner.class)
public class RootManagerTest {

    /**
     * Answers each script with the given output lines and exit code, on a thread of its own like
     * ShellRunner, and records the scripts.
     */
    private static class FakeRunner implements CommandRunner {
        final List<String> scripts = new ArrayList<>();
        final List<String> idOutput;
        final int writeExitCode;

        FakeRunner(List<String> idOutput, int writeExitCode) {
            this.idOutput = idOutput;
            this.writeExitCode = writeExitCode;
        }

        @Override
        public ArrayList<String> runForOutput(String command) {
            return new ArrayList<>(idOutput);
        }

        @Override
        public void run(final String script, final CommandCallback callback) {
            scripts.add(script);
            ThreadPools.getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    boolean isId = script.equals("id");
                    if (isId) {
                        for (String line : idOutput) {
                            if (!callback.onLine(line)) {
                                break;
                            }
                        }
                    }
                    callback.onExit(isId ? 0 : writeExitCode);
                }
            });
        }
    }

    private static RootManager manager(FakeRunner runner) {
        return new RootManager(RuntimeEnvironment.getApplication(), runner);
    }

    @Test
    public void rootShownByIdNeedsNoWriteTest() {
        FakeRunner runner = new FakeRunner(Arrays.asList("uid=0(root) gid=0(root)"), 1);
        RootManager rootManager = manager(runner);

        assertTrue(rootManager.isRooted());
        assertEquals(Arrays.asList("id"), runner.scripts);
    }

    @Test
    public void writeTestExitCodeDecidesAndResultIsKept() {
        FakeRunner granted = new FakeRunner(Arrays.asList("uid=10057(u0_a57)"), 0);
        RootManager rooted = manager(granted);
        assertTrue(rooted.isRooted());
        assertTrue(granted.scripts.get(1).startsWith("echo test > /data/local/tmp/"));

        FakeRunner denied = new FakeRunner(Arrays.asList("uid=10057(u0_a57)"), 1);
        RootManager notRooted = manager(denied);
        assertFalse(notRooted.isRooted());
        // The second call answers from the first check.
        assertFalse(notRooted.isRooted());
        assertEquals(2, denied.scripts.size());

        // An IO error of the shell (code 5) is no root either.
        assertFalse(manager(new FakeRunner(new ArrayList<String>(), 5)).isRooted());
    }
}
