package com.calvizo.framework.notification;

/**
 * 异步执行结果通知接口
 */
public interface ResultCallback {

    /**
     * 异步操作开始
     */
    void onBegin();

    /**
     * 异步操作执行结束，结果值为0表示成功。
     */
    void onResult(int resultCode);
}
