/*
 * Runs on the thread of the Android Handler it is bound to and reacts to three message codes. It
 * shows toast text, shows a no-root notice, or, while MQRunner is starting, stores the pending
 * StartStuff and starts a MonitorThread. That thread polls MQRunner's state and, once it reads
 * IDLE, replays the stored script run or screenshot through MqAgent. If the state is still
 * STARTING after polling, it marks the start as failed and reports back through this handler and
 * MqAgent's status handler. mStuff is the state shared between the handler and the thread.
 */
package com.zalrezo.mobileanjian.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalrezo.mobileanjian.ipc.MQRunner.State;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst;
import com.zalrezo.mobileanjian.ipc.stuff.StartStuff;
import com.zalrezo.rootipc.R;

public class LocalServerHandler extends Handler {

    private static final String TAG = IpcConst.TAG;

    private Context mContext = null;
	/**
	 * A single Toast is kept and its text is replaced on later messages rather than a new toast
	 * being created for each one.
	 */
	private Toast mToast = null;		//用来显示消息提示
    /**
     * Written on the handler thread but read by MonitorThread only when it dispatches, so a second
     * MQRUNNER_STARTING arriving before then replaces what that thread will run.
     */
    private StartStuff mStuff = null;	//用于保存需要传递的参数数据

    public static final int DEFALT_TOAST_TIME = Toast.LENGTH_LONG;	//Toast默认的显示时长

    public LocalServerHandler(Context context) {
        this.mContext = context;
    }

    //按指定的显示时长显示信息
    private void showMessage(String msg, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, msg, duration);
        } else {
            mToast.setDuration(duration);
            mToast.setText(msg);
        }
        mToast.show();
    }

    //使用默认的显示时长显示信息
    private void showMessage(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, msg, DEFALT_TOAST_TIME);
        } else {
            // The default overload leaves the reused toast's duration as the last one set, so
            // after a message shown with duration 0 this one also uses 0.
            mToast.setText(msg);
        }
        mToast.show();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case IpcConst.Command.MQRUNNER_STARTING:{
            //MQRunner启动中：保存要执行的命令，
			// 并起一个线程监听MQRunner运行情况，就绪后执行命令
            mStuff = (StartStuff) msg.obj;
            new MonitorThread().start();
            break;
        }
        case IpcConst.Command.SHOW_MESSAGE: {
            // A negative arg1 selects the default length; any other value is used as the Toast
            // duration, so a message built without arg1 (which is then 0) shows with duration 0.
            if (msg.arg1 < 0) {
                showMessage((String) msg.obj);
            } else {
                showMessage((String) msg.obj, msg.arg1);
            }
            break;
        }
        case IpcConst.Command.ROOT_REFUSED: {
            //没有获得root权限时的提示
            String appName = LocalServerService.getAppName();
            showMessage(appName + mContext.getString(R.string.floatview_noaccessroot_toast));
            break;
        }
        default:
            break;
        }
        super.handleMessage(msg);
    }

    //该线程用以在MQRunner.State处于IDLE的时候来运行具体的命令
    private class MonitorThread extends Thread {
        @Override
        public void run() {
			//最多等待约3.5秒
            for (int i = 15; --i > 0;) {
                try {
                    sleep(250);
                } catch (InterruptedException e) {
                    // An interrupt only cuts one sleep short; polling goes on.
                    e.printStackTrace();
                }
                MQRunner.State state = MQRunner.getInstance().getState();
                if (state == MQRunner.State.IDLE) {
                    // A from value other than these two is ignored but still ends polling.
                    switch (mStuff.from) {
                    case RUN_SCRTIPT:   //如果是执行脚本命令
                        MqAgent.getInstance().runScript(mStuff.script);
                        break;
                    case SCREENSHOT:    //执行截图命令
                        MqAgent.getInstance().screenShot(mStuff.screenshotId, mStuff.srceenshotNum);
                        break;
		    default:
			break;
                    }
                    break;
                }
            }

            // Checked again after polling, so only a start that never left STARTING is reported as
            // failed.
            if (MQRunner.getInstance().getState() == MQRunner.State.STARTING) {
                MQRunner.getInstance().setState(MQRunner.State.START_FAILED);

                // Posted to this handler instead of shown directly because this code runs on the
                // worker thread; arg1 is 0 here, so the toast gets duration 0.
                obtainMessage(IpcConst.Command.SHOW_MESSAGE,
                        IpcConst.Prompt.MQRUNNER_START_FAILED).
                        sendToTarget();
                Handler hanlder = MqAgent.getInstance().getHanderS();
                if (hanlder != null) {
                    hanlder.sendEmptyMessage(
                            IpcConst.Command.MQRUNNER_START_FAILED);
                }
            }
        }
    }
}
