package com.calvizo.launcher.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user (space) of the launcher: its name, its password (empty for the guest) and its role
 * (see UserRoles). Two users are equal when they have the same id.
 */
public class UserInfo implements Parcelable {

    // the password that no user has: a stored current user that is not set
    public static final String INVALID_PASSWORD = "invalid_password";

    public long id = -1;
    public String name;
    public String password;
    public int role = -1;
    // the position in the user list (column userRank)
    public int order;
    // the home screen page the user was on
    public int currentPage;

    public UserInfo(int role) {
        this.role = role;
    }

    public UserInfo(long id, String name, String password, int role, int order) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.role = role;
        this.order = order;
    }

    protected UserInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        password = in.readString();
        role = in.readInt();
        order = in.readInt();
        currentPage = in.readInt();
    }

    /**
     * A stored password names a user, the empty one the guest; null and the invalid marker name
     * nobody.
     */
    public static boolean isValidPassword(String password) {
        return password != null && !INVALID_PASSWORD.equals(password);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(password);
        dest.writeInt(role);
        dest.writeInt(order);
        dest.writeInt(currentPage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfo && ((UserInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "UserInfo(" + id + ", " + name + ", role " + role + ")";
    }
}
