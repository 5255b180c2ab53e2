package com.calvizo.framework.shell;

import java.util.ArrayList;

/**
 * 命令运行接口
 *
 */
public interface CommandRunner {

    /**
     * 以非 root 方式运行命令并返回输出的各行
     */
     ArrayList<String> runForOutput(String command) throws InterruptedException;

    /** 
     * 以 root 方式运行脚本
     * 
     * @param script
     *            The source of the script being run. 
     * @param callback 
     *            A callback instance to be notified of the script's progress. 
     */ 
     void run(String script, CommandCallback callback);

}
