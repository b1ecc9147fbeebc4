/*
 * One row of the log list: a file name, the text of its size, and a mutable selection flag that
 * starts false.
 */
package com.zalrezo.elfin.entity;

/**
 * 脚本日志
 */
public class ScriptLog {

	private String name;
	// 文件大小的文字，如"1.2KB"
	private String size;
	private boolean isSelect;

	public ScriptLog(String name, String size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
