/*
 * Holds a school's pid, name and pinyin initial, all set once by the constructor and read-only
 * afterwards.
 */
package com.jx885.coach.bean;

/**
 * 驾校：pid、名称和拼音首字母（本地库中用于分组）。
 */
public class BeanSchool {
	private int pid;
	private String name;
	private String pinyin;

	public BeanSchool(int pid, String name, String pinyin) {
		this.pid = pid;
		this.name = name;
		this.pinyin = pinyin;
	}

	public int getPid() {
		return pid;
	}
	public String getName() {
		return name;
	}
	public String getPinyin() {
		return pinyin;
	}
}
