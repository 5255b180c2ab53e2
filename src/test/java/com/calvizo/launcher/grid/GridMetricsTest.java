package com.calvizo.launcher.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.ui.FolderIcon;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridMetricsTest {

    private GridMetrics metricsFor(LauncherConfig config, int width, int height) {
        Application app = RuntimeEnvironment.getApplication();
        return new GridMetrics(app, config, new Point(width, width), new Point(height, height),
                width, height, false);
    }

    // The home screen's metrics for its display, then smaller screens and more rows.
    @Test
    public void cellAndIconSizesFollowTheScreenAndTheGrid() {
        LauncherActivity activity = HomeStart.start();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        LauncherConfig config = IdGenerator.getInstance().getConfig();

        // A full phone screen: the rows fit, so icons keep their profile size and the text gap.
        GridMetrics tall = activity.getGridMetrics();
        assertEquals(dm.heightPixels, tall.availableHeight);
        assertEquals(AppConfig.dpToPx(config.iconSize, dm), tall.iconSize);
        assertEquals(tall.iconSize, tall.cellWidth);
        assertTrue(tall.iconTextGap > 0);
        // (The host's Paint gives text no height, so the label line may add nothing here.)
        assertTrue(tall.cellHeight >= tall.iconSize + tall.iconTextGap);
        assertEquals(tall.cellWidth + 4 * tall.edgeMargin, tall.workspaceCellWidth);

        // Half the height: the rows no longer fit, everything shrinks and the gap goes.
        GridMetrics shortScreen = metricsFor(config, dm.widthPixels, dm.heightPixels / 2);
        assertTrue(shortScreen.iconSize < tall.iconSize);
        assertEquals(0, shortScreen.iconTextGap);
        android.graphics.Rect padding = shortScreen.getWorkspacePadding(false);
        assertTrue(shortScreen.cellHeight * config.rowCount
                <= dm.heightPixels / 2 - padding.top - padding.bottom + 2 * config.rowCount);

        // More rows on the same short screen give smaller cells.
        LauncherConfig moreRows = new LauncherConfig(config.rowCount + 2, config.columnCount,
                config.hotseatSize, config.gridColumns, config.gridRows);
        assertTrue(metricsFor(moreRows, dm.widthPixels, dm.heightPixels / 2).cellHeight < shortScreen.cellHeight);
    }

    // The home screen takes its metrics: the workspace padding, and the icon size on the pages and
    // in folders; a smaller screen gives smaller ones.
    @Test
    public void homeScreenTakesTheMetricsOfItsScreen() {
        java.util.ArrayList<android.content.ComponentName> apps = HomeStart.installApps("App", 2);
        int[] iconSizes = new int[2];
        int[] paddings = new int[2];
        for (int i = 0; i < 2; i++) {
            RuntimeEnvironment.setQualifiers(i == 0 ? "w360dp-h640dp-xhdpi" : "w320dp-h480dp-mdpi");
            LauncherActivity activity = HomeStart.start();
            GridMetrics metrics = activity.getGridMetrics();
            Workspace workspace = activity.getWorkspace();
            HomeStart.storeFolder(activity, "Tools", 3, 2, apps.subList(0, 1));
            iconSizes[i] = HomeStart.find(workspace, BubbleTextView.class).getIconSize();
            paddings[i] = workspace.getPaddingTop();
            assertEquals(metrics.iconSize, iconSizes[i]);
            assertEquals(metrics.iconSize, ((BubbleTextView) HomeStart.find(workspace, FolderIcon.class)
                    .getFolder().getContent().getItems().get(0)).getIconSize());
            assertEquals(metrics.getWorkspacePadding(false).top, paddings[i]);
        }
        assertTrue(iconSizes[1] < iconSizes[0]);
        assertTrue(paddings[1] < paddings[0]);
    }

    @Test
    public void allAppsColumnsUseTheGridWidthWhenNoWidthIsGiven() {
        Application app = RuntimeEnvironment.getApplication();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        GridMetrics metrics = metricsFor(IdGenerator.getInstance().getConfig(), dm.widthPixels, dm.heightPixels);

        metrics.updateAllAppsColumns(app.getResources(), 0);
        int fromGrid = metrics.allAppsColumns;
        metrics.updateAllAppsColumns(app.getResources(), dm.widthPixels);
        assertEquals(fromGrid, metrics.allAppsColumns);
        assertTrue(metrics.allAppsColumns > 0);
        assertTrue(metrics.allAppsColumnsMin >= metrics.deviceProfile.minAllAppsColumns);

        // A width of twice the screen gives more columns.
        metrics.updateAllAppsColumns(app.getResources(), dm.widthPixels * 2);
        assertTrue(metrics.allAppsColumns > fromGrid);
    }
}
