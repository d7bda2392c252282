/*
 * Holds a media id and a file path, set once; the empty constructor gives id 0 and an empty path.
 */
package com.welrotro.widget.album;

/**
 * 一张本地图片：媒体库的 _ID 和文件路径。无参构造的空项是拍照入口。
 */
public class BeanPhoto {
	private int id;
	private String path;

	public BeanPhoto() {
		this(0, "");
	}

	public BeanPhoto(int id, String path) {
		this.id = id;
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
