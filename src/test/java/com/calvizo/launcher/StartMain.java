/*
 * Runs one Robolectric test from a plain main method to show the program's start. The test prints
 * whether the booted application has its service manager and IdGenerator, then builds the HOME
 * activity and drains the background and main loopers. It then prints the home screen's space
 * label, its page and marker counts, and each page's text labels. main passes the nested class to
 * JUnitCore, prints every failure with its trace and sets the exit code from the result.
 */
package com.calvizo.launcher;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.Workspace;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric: boots the application from the manifest, starts the
 * HOME activity and prints what the start did and what the home screen shows. Run with {@code mvn -q test-compile exec:java}.
 */
public final class StartMain {

    /**
     * Static and nested so JUnitCore can create it without an outer instance and run it under the
     * Robolectric runner.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() {
            Application app = RuntimeEnvironment.getApplication();
            // The casts expect the manifest's application to extend BaseApplication; any other
            // class fails the test with a ClassCastException.
            System.out.println("started " + app.getClass().getName()
                    + ", services " + (((BaseApplication) app).getServiceManager() != null ? "ready" : "missing")
                    + ", IdGenerator " + (IdGenerator.getInstance() != null ? "set up" : "not set up"));

            // The HOME activity, as the system starts it, then what its home screen shows.
            LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
            Looper background = ((BaseApplication) app).getRunnableQueue().getLooper();
            // The five rounds alternate the two loopers because work run on one may post more work
            // to the other; five is a fixed bound, so work queued after the last round is not run.
            for (int i = 0; i < 5; i++) {
                shadowOf(background).idle();
                shadowOf(Looper.getMainLooper()).idle();
            }
            Workspace workspace = home.getWorkspace();
            System.out.println("home screen: space \"" + ((TextView) home.getSpaceIndicator()).getText()
                    + "\", " + workspace.getChildCount() + " page(s), page indicator with "
                    + home.getPageIndicator().getChildCount() + " marker(s)");
            for (int i = 0; i < workspace.getChildCount(); i++) {
                CellLayout page = (CellLayout) workspace.getChildAt(i);
                StringBuilder line = new StringBuilder("  page " + (i + 1) + ":");
                for (int j = 0; j < page.getChildCount(); j++) {
                    View child = page.getChildAt(j);
                    // Only text views are listed, so children such as widgets leave no mark on the
                    // line.
                    if (child instanceof TextView) {
                        line.append(" [").append(((TextView) child).getText()).append(']');
                    }
                }
                System.out.println(line);
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
            System.out.println(failure.getTrace());
        }
        // Ends the JVM even while threads started during the run are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
