/*
 * Starts the script engine as root in two steps. startMQRunner marks root as being asked and the
 * engine as starting, passes the saved StartStuff to the prompt Handler, then runs askRoot on a
 * new thread so the su wait stays off the caller. askRoot checks that the shell really runs as uid
 * 0 by sending id. It then writes an app_process command line carrying LocalServer's port, so the
 * engine connects back to the local server.
 */
package com.zalrezo.mobileanjian.ipc;

import android.os.Handler;

import com.zalrezo.mobileanjian.ipc.MQRunner.RootState;
import com.zalrezo.mobileanjian.ipc.MQRunner.State;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;
import com.zalrezo.mobileanjian.ipc.stuff.StartStuff;
import com.zalrezo.mobileanjian.ipc.utils.CLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

//通过su获取root权限，并以root身份启动MQRunner（脚本引擎）
public class RootShell {

    private static final String TAG = IpcConst.TAG;

    public static final String SU_SETTING = "rootipc.su";     //su命令的设置项，默认为"su"

    public static RootShell open() {
        return new RootShell();
    }

    public void startMQRunner(StartStuff stuff) {
        // The states are set before the thread starts, so any check made right after this call
        // sees ASKING and STARTING.
        MQRunner.getInstance().setRootState(RootState.ASKING);
        MQRunner.getInstance().setState(State.STARTING);
        final Handler handler = MqAgent.getInstance().getHanderA();
        if (handler != null) {
            handler.obtainMessage(Command.MQRUNNER_STARTING, stuff).sendToTarget();
        }
        new Thread() {
            @Override
            public void run() {
                // Only failure is reported here. On success the state stays STARTING until the
                // engine connects and LocalServer marks it IDLE.
                if (!askRoot()) {
                    MQRunner.getInstance().setRootState(RootState.REFUSED);
                    MQRunner.getInstance().setState(MQRunner.State.NOT_START);
                    if (handler != null) {
                        handler.sendEmptyMessage(Command.ROOT_REFUSED);
                    }
                }
            }
        }.start();
    }

    //以root身份执行id，获得root权限后启动MQRunner，让其连接LocalServer的端口
    private boolean askRoot() {
        try {
            // Merging stderr means an error line from the shell is read in place of id's output
            // and then fails the uid check.
            Process su = new ProcessBuilder(System.getProperty(SU_SETTING, "su"))
                    .redirectErrorStream(true).start();
            OutputStream in = su.getOutputStream();
            in.write("id\n".getBytes());
            in.flush();
            String id = new BufferedReader(new InputStreamReader(su.getInputStream())).readLine();
            // A null line means the shell ended without output. A line without "uid=0" means root
            // was not granted.
            if (id == null || !id.contains("uid=0")) {
                su.destroy();
                return false;
            }
            MQRunner.getInstance().setRootState(RootState.OBTAINED);
            in.write(("app_process /system/bin " + IpcConst.CLIENT_MAIN_CLASS + " "
                    + LocalServer.getInstance().getPort() + "\n").getBytes());
            // Closing the shell's input ends it after the app_process line has been read.
            in.close();
            return true;
        } catch (IOException e) {
            CLog.i(TAG, "su failed: " + e);
            return false;
        }
    }
}
