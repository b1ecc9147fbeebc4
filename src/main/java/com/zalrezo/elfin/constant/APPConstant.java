package com.zalrezo.elfin.constant;

/**
 * 应用常量
 */
public interface APPConstant {
	// 脚本日志所在的文件夹（应用私有目录下）
	String LOG_DIR = "log";
}
