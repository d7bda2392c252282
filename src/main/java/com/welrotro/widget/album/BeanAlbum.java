package com.welrotro.widget.album;

/**
 * 相册（图片文件夹）：名称、图片数量，以及用作封面的一张图片的 _ID 和路径
 */
public class BeanAlbum {
	private String name;
	private int count;
	private int id;
	private String path;

	public BeanAlbum(String name, int count, int id, String path) {
		this.name = name;
		this.count = count;
		this.id = id;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
