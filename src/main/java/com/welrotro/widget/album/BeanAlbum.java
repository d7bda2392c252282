/*
 * Holds one album's name, image count and cover image path, all set in the constructor and read
 * through getters.
 */
package com.welrotro.widget.album;

/**
 * 相册（图片文件夹）：名称、图片数量，以及用作封面的一张图片的路径（该图片的 _ID 没有用到，不保存）
 */
public class BeanAlbum {
	private String name;
	private int count;
	private String path;

	/**
	 * count is stored exactly as given, with no check against the number of images.
	 */
	public BeanAlbum(String name, int count, int id, String path) {
		this.name = name;
		this.count = count;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getPath() {
		return path;
	}
}
