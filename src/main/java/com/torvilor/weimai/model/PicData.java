/*
 * Mutable bean for one picture entry: an sdcardName and sdcardPath string, an owning albumId and a
 * selection flag. The flag starts false, so new instances count as unselected until
 * setSeleted(true) is called.
 */
package com.torvilor.weimai.model;

public class PicData {
	private String sdcardName;
	private String sdcardPath;
	private int albumId;
	private boolean isSeleted = false;

	public int getAlbumId() {
		return albumId;
	}

	public String getSdcardName() {
		return sdcardName;
	}

	public String getSdcardPath() {
		return sdcardPath;
	}

	public boolean isSeleted() {
		return isSeleted;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public void setSdcardName(String sdcardName) {
		this.sdcardName = sdcardName;
	}

	public void setSdcardPath(String sdcardPath) {
		this.sdcardPath = sdcardPath;
	}

	public void setSeleted(boolean isSeleted) {
		this.isSeleted = isSeleted;
	}
}
