package com.jx885.coach.bean;

/**
 * 发布圈子时已上传的图片，path 为 OSS 的 objectKey。
 */
public class BeanPublishPic {
	private String path;

	public BeanPublishPic(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
