/*
 * Turns script and screenshot requests into IpcPkg commands and hands them to LocalServer,
 * checking MQRunner's root and run state where needed. With root obtained, run and screenshot
 * requests are sent unless the runner is not started, crashed, starting or failed to start. While
 * root is being asked, they only notify the status handler. With root refused, they are packed
 * into a StartStuff and the runner is restarted through RootShell. Pause, resume, stop, rotation
 * and exit commands are sent without state checks, and the registered handlers are the way results
 * reach the UI.
 */
package com.zalrezo.mobileanjian.ipc;

import android.os.Handler;

import com.zalrezo.mobileanjian.ipc.MQRunner.State;
import com.zalrezo.mobileanjian.ipc.proto.Ipc.IpcPkg;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;
import com.zalrezo.mobileanjian.ipc.stuff.Script4Run;
import com.zalrezo.mobileanjian.ipc.stuff.StartStuff;
import com.zalrezo.mobileanjian.ipc.utils.CLog;

//所有要执行的操作都委托给该类中的方法来实现
//被MQ客户端调用
public class MqAgent {

    private static final String TAG = IpcConst.TAG;

    private static final String VERSION = "[2014-05-08]";

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls share one
     * instance.
     */
    private static MqAgent mInstance = null;

    private Handler mHandler = null; /*显示Toast提示*/
    /**
     * Only stored and returned through getHanderA; nothing in this class posts to it.
     */
    private Handler mHandlerA = null;
    /**
     * Every post to it checks for null first, so status notifications are dropped until one is
     * registered.
     */
    private Handler mHandlerS = null; /*用于通知root及运行状态*/

    /**
     * Plain storage with no locking; both stay 0 until set.
     */
    private int mResolutionX = 0;
    private int mResolutionY = 0;

    public synchronized static MqAgent getInstance() {
        if(mInstance == null) {
            mInstance = new MqAgent();
        }
        return mInstance;
    }

    //用来注册给handler用以在该Handler中显示提示信息
    public void registerHander(Handler handler) {
        this.mHandler = handler;
    }

    public void registerHanderA(Handler handler) {
        this.mHandlerA = handler;
    }

    //存储一个Hanler，用于通知root及运行状态
    public void registerHanderS(Handler handler) {
        this.mHandlerS = handler;
    }

    public Handler getHanderA() {
        return mHandlerA;
    }

    public Handler getHanderS() {
        return mHandlerS;
    }

    /**
     * 设置和获取屏幕的分辨率
     * @param x 屏幕的分辨率x值**/
    public void SetResolutionX(int x) {
        this.mResolutionX = x;
    }

    public int GetResolutionX() {
        return this.mResolutionX;
    }

    public void SetResolutionY(int y) {
        this.mResolutionY = y;
    }

    public int GetResolutionY() {
        return this.mResolutionY;
    }

	//通过ipc来执行脚本，即通过ipc来发送消息给ClientService实现
    public void runScript(Script4Run script) {

        CLog.i(TAG, "called runScript()" + VERSION);

        MQRunner.RootState rootState = MQRunner.getInstance().getRootState();
        switch (rootState) {
        case OBTAINED: {

        	//已获得root权限，根据MQRunner的状态处理
            MQRunner.State rState =
                    MQRunner.getInstance().getState();
            switch (rState) {
            // No notification in these two states: the request is dropped silently.
            case NOT_START:
            case CRASH:
                return;

            case STARTING:      //启动中：就绪后由LocalServerHandler执行，超时才提示启动异常
                return;

            // Shows the failure toast but, unlike screenShot, sends nothing to mHandlerS.
            case START_FAILED:
                showMessage(
                        LocalServerService.getAppName() +
                        IpcConst.Prompt.MQRUNNER_START_FAILED);
                return;

            default:
                break;
            }

            //可以接收执行脚本的命令
            MQRunner.getInstance().setState(State.READY_TO_RUN);

            // The state was set to READY_TO_RUN before this send and stays there if the send
            // fails. Arguments are positional: arg1 holds trialTime then repeatNum, arg2 holds
            // lcPath, atcPath, uiCfgPath and encryptData, and a null atcPath or uiCfgPath is sent
            // as an empty string.
            IpcPkg pkgRunScript = IpcPkg.newBuilder()
                    .setCmd(Command.RUN_SCRIPT)
                    .setEncrypt(script.encrypt)
                    .addArg1(script.trialTime)
                    .addArg1(script.repeatNum)
                    .addArg2(script.lcPath)
                    .addArg2(script.atcPath == null?"":script.atcPath)
                    .addArg2(script.uiCfgPath == null?"":script.uiCfgPath)
                    .addArg2(script.encryptData)
                    .addArg4(script.encryptKey)
                    .build();

            // A failed send is reported only to mHandlerS as RUN_SCRIPT_FAILED.
            if (!LocalServer.getInstance().sendMessage(pkgRunScript)) {
                if (mHandlerS != null) {
                    mHandlerS.sendEmptyMessage(Command.RUN_SCRIPT_FAILED);
                }
            }

            break;
        }//end of "case OBTAINED"

        // Root is still being requested, so the script is not kept for later; the status handler
        // gets ASKING_ROOT and the request is dropped.
        case ASKING:
            if(mHandlerS != null) {
                CLog.i(TAG, "root进程启动中，无法运行脚本");
                mHandlerS.sendEmptyMessage(Command.ASKING_ROOT);
            }
            break;

        case REFUSED: {
            //通过RootShell重新启动MQRunner，启动后再执行脚本
            StartStuff stuff = new StartStuff();
            stuff.from = StartStuff.From.RUN_SCRTIPT;
            stuff.script = script;
            RootShell.open().
                startMQRunner(stuff);
            break;
        }

        default:
            break;
        }
    }

    //暂停当前脚本的运行，只是简单的给Server发送暂停命令，不用考虑Script4Run
    public boolean pauseScript() {
        // Sent with no root or run-state check; the result only says whether LocalServer accepted
        // the package.
        CLog.i(TAG, "call pauseScript()" + VERSION);

        IpcPkg pkgPauseRun = IpcPkg.newBuilder()
                .setCmd(Command.PAUSE_SCRIPT)
                .build();

        return LocalServer.getInstance().sendMessage(pkgPauseRun);
    }

    /*恢复脚本的运行：发送恢复命令给Server*/
    public boolean resumeScript() {
        CLog.i(TAG, "call resumeScript()" + VERSION);

        IpcPkg pkgResumeRun = IpcPkg.newBuilder()
                .setCmd(Command.RESUME_SCRIPT)
                .build();

        return LocalServer.getInstance().sendMessage(pkgResumeRun);
    }

    /*停止脚本的运行：发送停止命令给Server*/
    public boolean stopScript() {
        CLog.i(TAG, "call stopScript()" + VERSION);

        IpcPkg pkgStopRun = IpcPkg.newBuilder()
                .setCmd(Command.STOP_SCRIPT)
                .build();

        return LocalServer.getInstance().sendMessage(pkgStopRun);
    }

    /**
     * Same state gate as runScript, but START_FAILED also notifies mHandlerS, and a successful
     * send sets the runner's shot flag instead of changing its state.
     */
    public void screenShot(int clientId, int shotNum) {
        CLog.i(TAG, "called screenShot(int)" + VERSION);

        MQRunner.RootState rootState = MQRunner.getInstance().getRootState();
        switch (rootState) {
        case OBTAINED: {
            MQRunner.State rState = MQRunner.getInstance().getState();
            switch (rState) {
            case NOT_START:
            case CRASH:
                return;

            case STARTING:      //启动中：就绪后由LocalServerHandler执行，超时才提示启动异常
                return;

            case START_FAILED:
                showMessage(
                        LocalServerService.getAppName() +
                        IpcConst.Prompt.MQRUNNER_START_FAILED);
                if (mHandlerS != null) {
                    mHandlerS.sendEmptyMessage(
                            Command.MQRUNNER_START_FAILED);
                }
                return;

            default:
                break;
            }

            // arg1 carries the client id then the shot count, in that order.
            IpcPkg pkgscreenShot = IpcPkg.newBuilder()
                    .setCmd(Command.SCREENSHOT)
                    .addArg1(clientId)
                    .addArg1(shotNum)
                    .build();

            //发送客户端截图命令
            if (LocalServer.getInstance().sendMessage(pkgscreenShot)) {
                // A failed send leaves the shot flag alone and is not reported.
                MQRunner.getInstance().setShot(true);
            }
            break;
        }

        case ASKING:
            if(mHandlerS != null) {
                CLog.i(TAG, ">>>>>asking");
                mHandlerS.sendEmptyMessage(Command.ASKING_ROOT);
            }
            break;

        case REFUSED: {
            //通过RootShell重新启动MQRunner，启动后再截图
            StartStuff stuff = new StartStuff();
            // These fields are the ones MonitorThread passes back to screenShot once the runner
            // reads IDLE.
            stuff.from = StartStuff.From.SCREENSHOT;
            stuff.screenshotId = clientId;
            stuff.srceenshotNum = shotNum;
            RootShell.open()
                .startMQRunner(stuff);
            break;
        }

        default:
            break;
        }
    }

    //通知旋转状态
	//无需添加对MQRunner状态的判断
    public void notifyRotationStatus(int flag) {
        CLog.i(TAG, "called notifyRotationStatus(int)" + VERSION);

        IpcPkg pkgNotifyRotation = IpcPkg.newBuilder()
                .setCmd(Command.NOTIFY_ROTATION_STATUS)
                .addArg1(flag)
                .build();

        // The send result is ignored.
        LocalServer.getInstance().sendMessage(pkgNotifyRotation);
    }

    //停止本地服务
    public void killAll() {
        CLog.i(TAG, "called killRootProcess()" + VERSION);
        // Stops LocalServer itself, unlike killRootPs, which only sends EXIT over IPC.
        LocalServer.getInstance().stop();
    }

    public void killRootPs() {
        // The result of sending EXIT is not checked.
        IpcPkg pkgExit = IpcPkg.newBuilder().
                setCmd(Command.EXIT).build();

        // 发送消息kill掉root进程
        LocalServer.getInstance().sendMessage(pkgExit);
    }

    /**
     * Posts SHOW_MESSAGE with only obj set, so arg1 is 0 and a handler that reads arg1 as
     * LocalServerHandler does shows the text with duration 0. Without a registered handler the
     * message is dropped.
     */
    private void showMessage(String msg) {
        CLog.d(TAG, "show message; mHandler = " + mHandler);
        if (mHandler != null) {
            mHandler.obtainMessage(IpcConst.Command.SHOW_MESSAGE, msg).sendToTarget();
        }
    }
}
