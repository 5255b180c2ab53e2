package com.calvizo.launcher.data;

/**
 * The roles of the users and the rules that hang on them.
 */
public final class UserRoles {

    public static final int GUEST = 0;
    public static final int MYSELF = 1;
    public static final int CHILD = 5;
    public static final int PUBLIC_SPACE = 9;
    public static final int LOVER = 20;
    public static final int FRIEND = 30;
    public static final int COLLEAGUE = 40;
    public static final int OTHER = 99;

    private UserRoles() {
    }

    public static boolean isGuest(int role) {
        return role == GUEST;
    }

    public static boolean isMyself(int role) {
        return role == MYSELF;
    }

    public static boolean isPublic(int role) {
        return role == PUBLIC_SPACE;
    }

    public static boolean isChild(int role) {
        return role == CHILD;
    }

    public static boolean isLover(int role) {
        return role == LOVER;
    }

    public static boolean isFriend(int role) {
        return role == FRIEND;
    }

    public static boolean isColleague(int role) {
        return role == COLLEAGUE;
    }

    public static boolean isOther(int role) {
        return role == OTHER;
    }

    /**
     * The users the launcher makes itself (guest, myself, public space): adding them is not
     * announced.
     */
    public static boolean isSystemRole(int role) {
        return role == GUEST || role == MYSELF || role == PUBLIC_SPACE;
    }

    /**
     * The guest opens with a slide instead of a password.
     */
    public static boolean isSlideRole(int role) {
        return role == GUEST;
    }

    /**
     * The public space works only while the launcher is the default home.
     */
    public static boolean isRestrictedType(int role) {
        return role == PUBLIC_SPACE;
    }

    /**
     * The public space is not offered in the user switch list.
     */
    public static boolean isExcluded(int role) {
        return role == PUBLIC_SPACE;
    }

    /**
     * The user selected first in the user switch list.
     */
    public static boolean isDefaultRole(int role) {
        return role == MYSELF;
    }

    /**
     * Only the owner's home carries the ad widget.
     */
    public static boolean hasAdWidget(int role) {
        return role == MYSELF;
    }

    /**
     * Only the owner sees every item of the vault.
     */
    public static boolean hasFullAccess(int role) {
        return role == MYSELF;
    }
}
