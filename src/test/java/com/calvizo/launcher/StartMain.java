package com.calvizo.launcher;

import android.app.Application;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.listener.IdGenerator;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric: boots the application from the manifest and prints what
 * the start did. Run with {@code mvn -q test-compile exec:java}.
 */
public final class StartMain {

    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("started " + app.getClass().getName()
                    + ", services " + (((BaseApplication) app).getServiceManager() != null ? "ready" : "missing")
                    + ", IdGenerator " + (IdGenerator.getInstance() != null ? "set up" : "not set up"));
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
