/*
 * Serializable holder for one photo album: a representative image's data and id, the album path
 * and name, a timestamp and an image count. Each field has a plain getter and setter pair, with no
 * validation or defaults beyond Java's nulls and zeros.
 */
package com.torvilor.weimai.model;

import java.io.Serializable;

public class Album implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes,
	 * instead of relying on a computed one.
	 */
	private static final long serialVersionUID = 5736900194609978830L;

	private String data; // 原图
	private String imageId; // 图片在手机内存中Id
	private String albumPath; // 相册所在路径
	private String folder; // 相册的名字
	private long taken; // 相册创建时间
	private int count; // 相册的张数

	public String getAlbumPath() {
		return albumPath;
	}

	public int getCount() {
		return count;
	}

	public String getData() {
		return data;
	}

	public String getFolder() {
		return folder;
	}

	public String getImageId() {
		return imageId;
	}

	public long getTaken() {
		return taken;
	}

	public void setAlbumPath(String albumPath) {
		this.albumPath = albumPath;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setTaken(long taken) {
		this.taken = taken;
	}
}
