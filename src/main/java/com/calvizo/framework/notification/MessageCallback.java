package com.calvizo.framework.notification;

/**
 * onMessage returns false to stop delivery after the current message.
 */
public interface MessageCallback {

    /**
     * 回调开始. Named apart from Fragment.onStart(), which the message box pages also override.
     */
    void onQueryStart();

    /**
     * 获取到一条消息之后的回调，返回true表示继续查询下一条消息。
     */
    public boolean onMessage(Message2 message);

    /**
     * 回调结束
     */
    public void onQueryResult(int result);
}
