/*
 * Builds the encrypted request bodies the app sends and hands each one to an HttpEngine submitted
 * to the shared HttpTaskPool, with the caller's Handler registered as its listener. Each body is a
 * small JSON object written with JSONStringer and passed through encrypt. Registration uses a
 * fixed key and no query string. Most other requests encrypt with the user secret and go through
 * sendRequest, which appends app_code, token and auth_code. Those session values come from the
 * registration reply stored by ParseResponce, so the other requests depend on registration having
 * completed first.
 */
package com.daldatix.http;

import android.content.Context;
import android.os.Handler;

import com.daldatix.UIApplication;
import com.daldatix.utils.BASE64Decod;
import com.daldatix.utils.Base64;

import org.json.JSONStringer;

public class RequestBuilder {

	/**
	 * Application object that supplies the user model's session values and is passed to every
	 * HttpEngine built here.
	 */
	private UIApplication appModel;
	private Context context;

	private String mall_id = "1";

	public RequestBuilder(UIApplication app) {
		appModel = app;
	}

	/**
	 * 数据加密
	 * 
	 * @param requestStr
	 * @param aesKey
	 * @return
	 */
	private String encrypt(final String requestStr, String aesKey)
			throws Exception {
		// Encrypts the JSON text's default-charset bytes with the key bytes, then encodes the
		// result as text with BASE64Decod so it can be sent as the POST body.
		final byte[] aesKeyBtyes = aesKey.getBytes();
		byte[] result = Base64.encrypt(requestStr.getBytes(), aesKeyBtyes);
		return BASE64Decod.encode(result);
	}

	/**
	 * 拼接公共参数并提交请求
	 */
	private HttpEngine sendRequest(String methodUrl, String param,
			Handler handler, UIApplication app) {

		// Query values are appended as they are, so token abc and auth_code 42 give
		// ?app_code=...&token=abc&auth_code=42. A null token appends the text "null".
		StringBuffer getparams = new StringBuffer();
		getparams.append("?").append("app_code").append("=")
				.append("REPLACE_WITH_APP_CODE").append("&")
				.append("token").append("=")
				.append(app.getUserModel().token).append("&")
				.append("auth_code").append("=")
				.append(app.getUserModel().auth_code);

		// The encrypted body is sent by POST while the session values travel in the URL; none of
		// the callers here use the returned engine.
		HttpEngine httpEngine = new HttpEngine(methodUrl + getparams,
				param, "POST", appModel);

		httpEngine.setHttpListener(handler);
		HttpTaskPool.getInstance().submit(httpEngine);
		return httpEngine;

	}

	/*
	 * 注册
	 */
	public void sendRegisterRequest(int handlerType, Handler handler,
			String methodUrl, String client_code) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("client_code");
			jsonStringer.value(client_code);
			jsonStringer.endObject();
			// Registration is encrypted with a fixed key and posted to the bare URL, since no
			// token or secret exists until its reply is stored.
			String result = encrypt(jsonStringer.toString(),
					"REPLACE_WITH_AES_KEY");// 加密
			HttpEngine httpEngine = new HttpEngine(methodUrl, result, "POST",
					appModel);

			httpEngine.setHttpListener(handler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} catch (Exception e) {
			// Failures here are only printed, and the handler gets no message, unlike the requests
			// below.
			e.printStackTrace();
		}
	}

	/*
	 * 仅带公共参数、无请求体的登录请求
	 */
	public void sendLoginCodeaRequest(Handler handler, String methodUrl,
			UIApplication app) {

		StringBuffer getparams = new StringBuffer();
		// Uses its own app_code constant and an empty body, so nothing is encrypted and there is
		// no exception path.
		getparams.append("?").append("app_code").append("=")
				.append("REPLACE_WITH_LOGIN_APP_CODE").append("&")
				.append("token").append("=")
				.append(app.getUserModel().token).append("&")
				.append("auth_code").append("=")
				.append(app.getUserModel().auth_code);

		HttpEngine httpEngine = new HttpEngine(methodUrl + getparams, "",
				"POST", appModel);
		httpEngine.setHttpListener(handler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/*
	 * 版本更新
	 */
	public void sendAndroidUpdateRequest(int i, Handler myHandler,
			String methodUrl, String version, UIApplication app) {

		try {

			// 初始化body
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("version");
			jsonStringer.value(version);
			jsonStringer.key("app_code");
			jsonStringer.value("REPLACE_WITH_APP_CODE");
			jsonStringer.endObject();
			// Encrypted with the stored secret; any exception while building or encrypting is
			// reported to the handler below.
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
			// Posts HTTP_RECEIVE_ERROR with no data, so the caller's handler still gets an answer
			// when the request is never submitted.
			myHandler.sendMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_ERROR, null));
		}

	}

	/*
	 * 获取短信验证码
	 */
	public void sendMobilecodeRequest(int i, Handler handler, String url,
			String mobile, UIApplication app) {

		try {

			// 初始化body
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mobile");
			jsonStringer.value(mobile);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_ERROR, null));
		}

	}

	/*
	 * 登录
	 */
	public void sendLoginRequest(int i, Handler handler, String methodUrl,
			String mobile, String captcha, UIApplication app) {

		try {

			// 初始化body
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mobile");
			jsonStringer.value(mobile);
			jsonStringer.key("captcha");
			jsonStringer.value(captcha);

			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_ERROR, null));
		}

	}

	/*
	 * 相关店铺
	 */
	public void sendClerkRelatedStoreListRequest(int i, Handler handler,
			String methodUrl, UIApplication app) {
		// Sends an empty body, so the request carries only the query-string session values.
		sendRequest(methodUrl, "", handler, app);

	}

	/*
	 * 计算订单信息
	 */
	public void sendCalculateIntegralRequest(int i, Handler handler,
			String methodUrl, String ticketNo, String amount, UIApplication app) {

		try {

			// 初始化body
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("ticketNo");
			jsonStringer.value(ticketNo);
			jsonStringer.key("amount");
			jsonStringer.value(amount);
			jsonStringer.key("storeId");
			// storeId comes from the user model's shop_id, which must be set before this request
			// is built.
			jsonStringer.value(app.getUserModel().shop_id);

			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_ERROR, null));
		}

	}

	/*
	 * 订单查询
	 */
	public void scanOrderRequest(int i, Handler handler, String methodUrl,
			String ticketNo, UIApplication app) {

		try {

			// 初始化body
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("merchantOrder");
			// The ticket number is sent under the key merchantOrder, not ticketNo.
			jsonStringer.value(ticketNo);
			jsonStringer.key("storeId");
			jsonStringer.value(app.getUserModel().shop_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_ERROR, null));
		}

	}

	/*
	 * 积分回扣接口
	 */
	public void backIntegralRequest(int i, Handler myhandler, String methodUrl,
			String amount, String orderid, UIApplication app) {

		try {

			// 初始化body
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("amount");
			jsonStringer.value(amount);
			jsonStringer.key("orderId");
			jsonStringer.value(orderid);
			jsonStringer.key("storeId");
			// The store id is added to the body alongside the amount and the order id.
			jsonStringer.value(app.getUserModel().shop_id);
			jsonStringer.endObject();

			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, myhandler, app);
		} catch (Exception e) {
			e.printStackTrace();
			myhandler.sendMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_ERROR, null));
		}

	}

	/*
	 * 取积分列表
	 */
	public void sendIntegralListRequest(int i, Handler myHandler,
			String methodUrl, int pageno, int pagtsize, String mapping_type,
			String startTime, String endTime, String mobile, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("record_type");
			jsonStringer.value(mapping_type);
			jsonStringer.key("pageNo");
			// Page numbers are sent as text, so pageno 2 and pagtsize 20 become "2" and "20".
			jsonStringer.value(pageno + "");
			jsonStringer.key("pageSize");
			jsonStringer.value(pagtsize + "");
			jsonStringer.key("startTime");
			jsonStringer.value(startTime);
			jsonStringer.key("endTime");
			jsonStringer.value(endTime);
			jsonStringer.key("mobile");
			jsonStringer.value(mobile);
			jsonStringer.key("storeId");
			jsonStringer.value(app.getUserModel().shop_id);
			jsonStringer.endObject();

			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			// Goes through sendRequest like the other encrypted calls, and build failures reach
			// the handler as HTTP_RECEIVE_ERROR.
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_ERROR, null));
		}

	}

}
