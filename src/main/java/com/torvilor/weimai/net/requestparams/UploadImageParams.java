/*
 * getParamsMap skips the transient imgPath; callers read it through getImgPath instead.
 */
package com.torvilor.weimai.net.requestparams;

public class UploadImageParams extends BaseRequestParams {
	// 本地图片路径, 作为文件img上传, 不作为表单字段
	private transient String imgPath;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
