/*
 * Runs a script in a child "su" or "sh" shell on the calling thread and reports through a
 * CommandCallback. onStart comes first, then onLine for each stdout line until one returns false,
 * then onExit with the shell's exit status or a local failure code. The process is destroyed in
 * the finally block whenever one was created.
 */
package com.calvizo.framework.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

final class CommandTask implements Runnable {
    
    private final String script;
    private final CommandCallback callback;

    private final boolean asRoot;

    /**
     * These are the local codes passed to onExit when the shell's own status is unavailable.
     * IO_ERROR covers a failed exec or stream, INTERRUPTED an interrupted wait, and NO_PERMISSIONS
     * a null process. RUN_FAILED is only the starting value, replaced whenever waitFor returns.
     */
    private static final int NO_PERMISSIONS = 1;
    private static final int RUN_FAILED = 0;
    private static final int IO_ERROR = 5;
    private static final int INTERRUPTED = 4;

    public CommandTask(boolean asRoot, String script, CommandCallback callback) {
        this.asRoot = asRoot;
        // The trailing newline ends the script's last line, so the "exit" written afterwards
        // starts a line of its own.
        this.script = new StringBuilder(script).append("\n").toString();
        this.callback = callback;
    }

    /** 
     * 在 shell 中执行脚本并通知回调
     */ 
    @Override
    public void run() {
        int exitStatus = RUN_FAILED;
        callback.onStart();
        Process process = null;

        try {
            // asRoot selects su, otherwise sh; if exec cannot start the program it throws
            // IOException, which becomes IO_ERROR.
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            if (process == null) {
                callback.onExit(NO_PERMISSIONS);
                return;
            } else {
                // The whole script and "exit" are written, and stdin closed, before any output is
                // read. Only stdout is passed to the callback; stderr is drained and discarded.
                drain(process.getErrorStream());
                writeScript(process.getOutputStream());
                readOutput(process.getInputStream());
                exitStatus = process.waitFor();
            }
        } catch (IOException e) {
            exitStatus = IO_ERROR;
        } catch (InterruptedException e) {
            exitStatus = INTERRUPTED;
        } finally {
            if (process != null) {
                // This runs on the IOException and interrupt paths too, so the child shell is not
                // left running when waitFor is cut short.
                process.destroy();
            }
            callback.onExit(exitStatus);
        }
    }

    /**
     * Reads and discards a stream on a background thread, then closes it.
     */
    private static void drain(final InputStream is) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    while (is.read(buf) != -1) {
                        // discard
                    }
                } catch (IOException ignored) {
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        // The thread is a daemon, so a read blocked on stderr does not keep the VM from exiting.
        t.setDaemon(true);
        t.start();
    }

    /** 
     * 将脚本写入进程
     */ 
    private void writeScript(OutputStream os) throws IOException {
        OutputStreamWriter osw = new OutputStreamWriter(os);
        osw.write(script);
        osw.flush();
        // "exit" makes the shell stop after the script; closing the writer then closes the shell's
        // stdin.
        osw.write("exit\n");
        osw.flush();
        osw.close();
    }

    /** 
     * 逐行读取进程输出
     */ 
    private void readOutput(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = br.readLine();

        while (line != null) {
            // A false return stops reading early: the rest of stdout is left unread and the run
            // goes on to waitFor.
            if (!callback.onLine(line)) break;
            line = br.readLine();
        }
        
        br.close();
    }

}
