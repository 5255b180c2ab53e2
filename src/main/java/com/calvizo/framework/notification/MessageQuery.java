package com.calvizo.framework.notification;

/**
 * 消息查询接口。<br />
 * 不同实现提供的功能可能有差异。
 */
public interface MessageQuery {

    /**
     * 查询消息
     */
    public void queryMessages(long userId, int type, int flag, MessageCallback callback);
}
