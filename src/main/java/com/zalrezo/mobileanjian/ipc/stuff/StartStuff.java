/*
 * Records what triggered an engine start, a script run or a screenshot, together with that
 * request's data.
 */
package com.zalrezo.mobileanjian.ipc.stuff;

//启动MQRunner时保存的命令，MQRunner就绪后执行
public class StartStuff {

    public enum From {
        RUN_SCRTIPT,
        SCREENSHOT
    }

    public From from = null;
    public Script4Run script = null;
    public int screenshotId = 0;
    public int srceenshotNum = 0;
}
