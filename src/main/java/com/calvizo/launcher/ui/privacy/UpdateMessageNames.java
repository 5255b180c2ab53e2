/*
 * Maps a message code to the text name of its constant. Any code without a case, such as 2, 3, 14
 * or a negative value, yields "none".
 */
package com.calvizo.launcher.ui.privacy;

public class UpdateMessageNames {
    public static String getWhatName(int what) {
        String whatName = "none";
        switch (what) {
            // 12 is the code GroupedAppAdapter posts to its handler each time an app's selection
            // is toggled.
            case 12:
                whatName = "WHAT_UPDATE_HIDE_APPS_NUM";
                break;
            case 13:
                whatName = "WHAT_UPDATE_SCORE";
                break;
            case 1:
                whatName = "WHAT_UPDATE_VIEW_ONE_KEY_PROTECT_OPEN";
                break;

            case 4:
                whatName = "WHAT_UPDATE_VIEW_APPLICATION_PROTECT_OPEN_SUCCESS";
                break;

            case 5:
                whatName = "WHAT_UPDATE_VIEW_APPLICATION_PROTECT_OPEN_FAIL";
                break;

            case 6:
                whatName = "WHAT_UPDATE_VIEW_MEDIA_PROTECT_OPEN_SUCCESS";
                break;

            case 7:
                whatName = "WHAT_UPDATE_VIEW_MEDIA_PROTECT_OPEN_FAIL";
                break;

            // 8 and 9 are the values SocialAppsProtectFragment.onComplete passes to notifyStep,
            // depending on whether all permissions are granted.
            case 8:
                whatName = "WHAT_UPDATE_VIEW_OPEN_ACCESSIBILITY_SUCCESS";
                break;

            case 9:
                whatName = "WHAT_UPDATE_VIEW_OPEN_ACCESSIBILITY_FAIL";
                break;

            case 10:
                whatName = "WHAT_UPDATE_VIEW_MESSAGE_SUCCESS";
                break;

            case 11:
                whatName = "WHAT_UPDATE_VIEW_MESSAGE_FAIL";
                break;

            // 20 sits before 15 to 19, which has no effect because every case ends in break.
            case 20:
                whatName = "WHAT_UPDATE_VIEW_FIRST_SCAN_LOAD_ERROR";
                break;

            case 15:
                whatName = "WHAT_TO_HIDE_APPS";
                break;
            case 16:
                whatName = "WHAT_TO_HIDE_MEDIA";
                break;
            case 17:
                whatName = "WHAT_TO_MESSAGE_BOX";
                break;
            case 18:
                whatName = "WHAT_TO_OPEN_ACCESSIBILITY";
                break;
            case 19:
                whatName = "WHAT_UPDATE_VIEW_DO_LATER";
                break;

        }
        return whatName;
    }
}
