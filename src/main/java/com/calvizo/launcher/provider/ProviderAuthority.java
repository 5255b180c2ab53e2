package com.calvizo.launcher.provider;

/**
 * The authorities of the launcher's providers.
 */
public final class ProviderAuthority {

    /**
     * LauncherProvider: favorites, hide_apps, users, user_screens, apps.
     */
    public static final String AUTHORITY = "com.calvizo.launcher.settings";

    /**
     * MessageProvider: messages, notification_settings.
     */
    public static final String MESSAGE_AUTHORITY = "com.calvizo.launcher.messages";

    private ProviderAuthority() {
    }
}
