/*
 * Uploads an image file. access() builds RequestParams from the params map, adds the file under
 * "img" along with the stored user id and token, and posts it asynchronously. The handler is told
 * the call is over if the file cannot be attached.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.UploadImageParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.AsyncHttpHelper;
import com.torvilor.weimai.util.UserPrefs;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadImageAcc extends BaseHttpAccessor<UploadImageParams, CommonApiResult<String>> {

	private static final String urlPath = "https://api.shop.example/client/others/upload";

	private static final boolean needLogin = false;

	private static final TypeReference<CommonApiResult<String>> resultTypeRef = new TypeReference<CommonApiResult<String>>() {} ;

	/**
	 * Holds the same params object that was passed to the base constructor, and access() reads it
	 * from here.
	 */
	private UploadImageParams reqParams;

	/**
	 * Holds the same handler that was passed to the base constructor. access() sets its result
	 * type and calls onFinish on failure through this field.
	 */
	private WeimaiHttpResponseHandler<CommonApiResult<String>> responseHandler;

	public UploadImageAcc(UploadImageParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<String>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
		this.reqParams = reqParams;
		this.responseHandler = responseHandler;
	}


	@Override
	public void access() {
		// Returns without any handler callback when params are null.
		if(reqParams == null){
			return;
		}
		try {
			RequestParams rp = new RequestParams(reqParams.getParamsMap());
			// RequestParams.put with a File can throw FileNotFoundException for a missing file,
			// which sends control to the catch block below.
			rp.put("img", new File(reqParams.getImgPath()));
			// The id and token are read from UserPrefs and added whatever the login flag says.
			rp.put("id", UserPrefs.getUserId());
			rp.put("token", UserPrefs.getUserToken());
			responseHandler.setResultTypeRef(resultTypeRef);
			AsyncHttpHelper.postAsync(urlPath, rp, responseHandler);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// With no request made, onFinish is the only signal the handler gets that the call has
			// ended.
			responseHandler.onFinish();
		}
	}
}
