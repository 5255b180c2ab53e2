/*
 * Holds one message with final fields except flags, which callers may change before saving the
 * message again.
 */
package com.calvizo.framework.notification;

/**
 * 一条消息：操作记录（类型2）或通知（类型1），属于一个用户（contactId）和一个应用（packageName）。
 */
public class Message2 {

    public final long id;

    public final String title;

    public final String content;

    public final int type;

    /**
     * 标志位，可修改后再保存
     */
    public int flags;

    /**
     * 操作时间，毫秒
     */
    public final long time;

    /**
     * 消息所属用户的ID
     */
    public final long contactId;

    public final String packageName;

    public Message2(final long id, final String title, final String content, final int type,
            final int flags, final long time, final long userId, final String pkg) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
        this.flags = flags;
        this.time = time;
        // The constructor's userId argument fills contactId and pkg fills packageName, so callers
        // pass the owning user's ID here.
        this.contactId = userId;
        this.packageName = pkg;
    }
}
