package com.calvizo.framework.shell;

/**
 * 
 * Command脚本回调.
 *
 */
public interface CommandCallback {

    /** 
     * 开始
     */ 
     void onStart();

    /**
     * 退出
     */
    void onExit(int code);

    /** 
     * 输出一行; 返回 false 时停止读取
     */ 
     boolean onLine(String line);

}
