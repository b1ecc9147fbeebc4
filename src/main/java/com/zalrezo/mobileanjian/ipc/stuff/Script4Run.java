/*
 * Parameters for one script run, handed to MqAgent.runScript. The defaults give one repeat, zero
 * trial time and no encryption.
 */
package com.zalrezo.mobileanjian.ipc.stuff;

//运行脚本所需的参数
public class Script4Run {
    public boolean encrypt = false;
    public int trialTime = 0;
    public int repeatNum = 1;
    public String lcPath = null;        //脚本文件路径
    public String atcPath = null;
    public String uiCfgPath = null;
    public String encryptData = "";
    public String encryptKey = "";
}
