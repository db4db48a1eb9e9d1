package com.torvilor.weimai.model;

/**
 * Pairs an image id with its selection state; the no-arg constructor leaves imageId null and
 * selected false.
 */
public class Image {
	
	private String imageId;
	
	private boolean selected;

	public Image() {
		
	}
	
	public Image(String imageId, boolean selected) {
		this.imageId = imageId;
		this.selected = selected;
	}
	
	/**
	 * @return the imageId
	 */
	public String getImageId() {
		return imageId;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param imageId the imageId to set
	 */
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
