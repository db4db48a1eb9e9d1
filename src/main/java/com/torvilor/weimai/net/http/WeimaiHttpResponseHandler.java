/*
 * Turns a text HTTP response into a typed API result and passes it to two abstract callbacks. The
 * body is parsed with JsonHelper using the type reference from setResultTypeRef. A successful
 * result goes to onSuccess(T), and any other result goes to onFailure(int, T). Transport failures
 * and unparseable bodies also reach onFailure(int, T), but with a null result, so implementations
 * must accept null.
 */
package com.torvilor.weimai.net.http;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.JsonHelper;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.ErrorCode;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * Use Jackson as json converter.
 */
public  abstract class WeimaiHttpResponseHandler<T extends BaseApiResult> extends
		TextHttpResponseHandler {
	private TypeReference<T> resultTypeRef;
	/**
	 * Captured when the handler is built, so it holds the token this request was sent with.
	 */
	private String tokenUsedByThisRequest=UserPrefs.getUserToken();
	
	public static void handleCommonFailure(Context context, int statusCode,
			BaseApiResult result) {
		Toast.makeText(context.getApplicationContext(),
				AppUtils.getResultMessage(result),
				Toast.LENGTH_SHORT).show();
	}

	public WeimaiHttpResponseHandler(String encoding) {
		super(encoding);
	}

	public WeimaiHttpResponseHandler() {
		super();
	}

	public TypeReference<T> getResultTypeRef() {
		return resultTypeRef;
	}

	public abstract void onFailure(int statusCode, T result);

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		onFailure(ErrorCode.UNKNOWN.getCode(), (T) null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		DebugLog.log("gggg res"+":x:"+responseString);
		T result = JsonHelper.fromJson(responseString, resultTypeRef);
		if (result != null) {
			if(result.isSuccess()){				
				onSuccess(result);
			}else{
				// An invalid-sign reply logs the user out only if the token this request used is
				// still the current one and the user is logged in. A late reply to an old request
				// therefore cannot end a newer session.
				if(result.getCode()==ErrorCode.INVALID_SIGN.getCode()){
					
					//用户已经退出
					if(StringUtils.equals(tokenUsedByThisRequest, UserPrefs.getUserToken())&&UserPrefs.isLoggedIn()){
						UserPrefs.setLoggedIn(false);
						UserPrefs.clearUserSession();
					}}
			onFailure(result.getCode(),result);
		}
		}else {
			onFailure(ErrorCode.ILLEGAL_JSON.getCode(), null);
		}
	}

	public abstract void onSuccess(T response);

	public void setResultTypeRef(TypeReference<T> resultTypeRef) {
		this.resultTypeRef = resultTypeRef;
	}
}
