package com.zalrezo.elfin.log;

/**
 * 通用日志
 */
public class CommonLog {
}
