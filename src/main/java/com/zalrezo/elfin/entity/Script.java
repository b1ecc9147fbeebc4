/*
 * Immutable name and description of the script packaged with the app, filled by AppContext from
 * string resources.
 */
package com.zalrezo.elfin.entity;

/**
 * 应用打包的脚本
 */
public class Script {

	private String name;
	private String description;

	public Script(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
