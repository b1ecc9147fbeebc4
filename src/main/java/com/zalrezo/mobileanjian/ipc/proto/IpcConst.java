/*
 * Holds the IPC layer's shared constants. Command codes serve both as the cmd of each IpcPkg
 * passed to LocalServer and as the what of Android Handler messages. Prompt holds user-visible
 * text. Because one number space serves both uses, every Command value is currently distinct, and
 * a new code must not reuse an existing one.
 */
package com.zalrezo.mobileanjian.ipc.proto;

/**
 * IPC相关的常量定义
 */
public class IpcConst {
    public static final String SOCK_ADDR_SUFFIX = ".event.localserver";     //本地socket地址后缀
    public static final String JNI_LIB_FILENAME = "libmqm.so";              //so文件名字
    public static final String CLIENT_JAR_NAME = "eventservice.jar";        //客户端jar包的名字
    public static final short CLIENT_VERSION = 5;                           //客户端的版本号
    public static final String CLIENT_MAIN_CLASS = "com.zalrezo.mobileanjian.ipc.ClientService";  //客户端主类名
    public static final String IM_SUFFIX = "/.input.inputkb";
    /**
     * Log tag that MqAgent and LocalServerHandler copy into their own TAG.
     */
    public static final String TAG = "IPC";
    public static final String LOCAL_SERVER_ACT = "lserver_act";
    public static final String DATA_PATH = "/data/data";                              //数据存放路径
    public static final String SCRIPT_NAME = "start_eventsrv";                        //启动脚本名字
    public static final int START_LOCAL_SERVER = 1;

    // 用来标识ipc中发送的内容
    public class Command {
        /**
         * Values are listed out of numeric order, so check the whole list for a free value before
         * adding one.
         */
        public static final int DEFAULT = 0x0;
        public static final int RUN_SCRIPT = 0x1;
        public static final int PAUSE_SCRIPT = 0x2;
        public static final int RESUME_SCRIPT = 0x3;
        public static final int STOP_SCRIPT = 0x4;
        public static final int RUN_SCRIPT_OK = 0x5;            //脚本启动成功
        public static final int SCRIPT_IS_RUNNING = 0x6;        //脚本正在运行
        public static final int STOP_SCRIPT_OK = 0x7;           //脚本停止执行
        public static final int RUN_SCRIPT_FAILED = 0x8;        //脚本运行失败
        public static final int STOP_SCRIPT_EXCEPTION = 0x9;
        public static final int STOP_SCRIPT_TIMEOUT = 0xA;

        public static final int NOTIFY_ROTATION_STATUS = 0xF;

        public static final int START_RECORD = 0x10;
        public static final int STOP_RECORD = 0x11;

        public static final int TRACEPRINT = 0x20;
        public static final int SHOW_MESSAGE = 0x21;
        public static final int VIBRATE = 0x22;                 //震动
        public static final int PLAYSOUND = 0x23;               //播放声音
        /**
         * SCREENSHOT and its two replies take 0x18 to 0x1A, between the 0x1x record codes and the
         * 0x2x message codes, despite where they sit in this list.
         */
        public static final int SCREENSHOT = 0x18;              //发送截图请求
        public static final int SCREENSHOT_DONE = 0x19;
        public static final int SCREENSHOT_FAILED = 0x1A;
        public static final int RUN_APP = 0x24;                 //运行应用程序
        public static final int KILL_APP = 0x27;
        public static final int KEEP_SCREENON = 0x25;

        // 原生输入设备事件
        public static final int KEY_EVENT = 0x81;
        public static final int INPUT_TEXT = 0x26;
        // 应用信息
        public static final int APP_INFO = 0xF0;
        public static final int POS_CONTORLBAR = 0x28;

        /**
         * ROOT_REFUSED is also a Handler code: LocalServerHandler answers it with the no-root
         * notice.
         */
        public static final int ROOT_OBTAINED = 0xF1;
        public static final int ROOT_REFUSED = 0xF2;

        /**
         * MQRUNNER_STARTING delivers a StartStuff to LocalServerHandler as msg.obj, and
         * MQRUNNER_START_FAILED is posted to MqAgent's status handler when the start times out.
         */
        public static final int MQRUNNER_STARTING = 0xF3;
        public static final int MQRUNNER_START_FAILED = 0xF4;

        public static final int ASKING_ROOT = 0xF5;

        /**
         * The largest code, kept well apart from the rest; MqAgent.killRootPs sends it.
         */
        public static final int EXIT = 0xFFFF;

        // RPC
        public static final int RPC_UPWARD = 0x30;
        public static final int RPC_DOWNWARD = 0x31;
    }

    /**
     * Prompt and Command both define MQRUNNER_START_FAILED, one a String and one an int, so the
     * qualifying class decides which is meant.
     */
    public final class Prompt {
        public static final String NO_ROOT_YET = "没有获得root权限";
        /**
         * MqAgent prefixes this with the app name, while LocalServerHandler's MonitorThread shows
         * it alone.
         */
        public static final String MQRUNNER_START_FAILED = "启动异常，脚本无法正常运行";
    }
}
