/*
 * Story segment stored as text and image strings; the Bitmap is transient and @JsonIgnore, so
 * neither Java serialization nor Jackson writes it.
 */
package com.torvilor.weimai.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 宝贝故事中的一段: 文字或图片(image为网络地址或本地路径)
 */
public class StoryItemData implements Serializable {

	private static final long serialVersionUID = -3127960476180938413L;
	private String text;
	private String image;
	// 本地图片, 仅界面使用
	@JsonIgnore
	private transient Bitmap bitmap;

	/**
	 * Jackson needs this no-arg constructor to create the object before it fills the fields.
	 */
	public StoryItemData() {
	}

	public StoryItemData(String text, String image) {
		this.text = text;
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public String getText() {
		return text;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setText(String text) {
		this.text = text;
	}
}
