/*
 * Turns raw HTTP reply bytes into models for the screens. Most public parsers decode the bytes as
 * UTF-8 JSON and read the top-level "result" flag. On success they decrypt the "data" field with
 * decryptResult and read fields from the decrypted JSON; on failure they copy error_code and
 * error_msg. Outcome state is written to the static fields of HttpMsg, which callers read
 * alongside the return value, so each reply should be read before the next parse overwrites it.
 * RegisterResponce stores the token and secret, and the other parsers then use that secret as
 * their decryption key.
 */
package com.daldatix.http;

import android.util.Log;

import com.cimen.daldatix.R;
import com.daldatix.UIApplication;
import com.daldatix.model.BackIntegrtionInfoModel;
import com.daldatix.model.BackIntegrtionListModel;
import com.daldatix.model.ClerkRelatedStoreListModel;
import com.daldatix.model.MemberInfoModel;
import com.daldatix.model.RapidIntegrationInfoModel;
import com.daldatix.model.RegisterModel;
import com.daldatix.utils.Base64;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseResponce {
	/**
	 * Application object that gives access to the shared user model (token, secret, auth_code,
	 * custom_id), the services that persist it, and string resources.
	 */
	private UIApplication appModel;

	public ParseResponce(UIApplication app) {
		appModel = app;
	}

	/**
	 * 数据解密
	 * 
	 * @param requestStr
	 * @param aesKey
	 * @return
	 */
	private static String decryptResult(final String requestStr, String aesKey)
			throws Exception {
		// The key string becomes bytes in the platform default charset, and the payload is
		// Base64-decoded before it is decrypted with those bytes; the plaintext is also read in
		// the default charset, not as UTF-8 like the outer reply.
		final byte[] aesKeyBtyes = aesKey.getBytes();
		byte[] result = Base64.decode(requestStr);
		byte[] decryptResult = Base64.decrypt(result, aesKeyBtyes);
		return new String(decryptResult);
	}

	/**
	 * A reply that cannot be read whole is a failure, which the screens show as
	 * msg_communication_failed.
	 */
	private void unreadable() {
		// Only the catch blocks of MemberInfoResponce, calculateIntegralResponce and
		// scanOrderResponce call this, so a reply that breaks mid-parse reads as a failure with an
		// empty code; the other parsers only log.
		HttpMsg.result = false;
		HttpMsg.result_code = "";
		HttpMsg.result_msg = appModel.getString(R.string.msg_communication_failed);
	}

	/*
	 * 注册
	 */
	public RegisterModel RegisterResponce(byte[] resps) {
		RegisterModel registerModel = null;
		// A null byte array stands for no reply: here and in every parser below, the method
		// returns null (or false) and leaves HttpMsg untouched.
		if (resps == null) {
			registerModel = null;
		} else {

			try {
				String jsonStr = new String(resps, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				// Boolean.parseBoolean yields true only for the text "true" in any letter case, so
				// values such as "1" or "yes" count as failure.
				HttpMsg.result = Boolean.parseBoolean(jsonObj
						.getString("result"));
				if (HttpMsg.result) {
					// This reply is decrypted with a fixed key rather than the user secret,
					// because the secret is only set from this very reply a few lines below.
					String obj = decryptResult(jsonObj.getString("data"),
							"REPLACE_WITH_AES_KEY");// 解密

					JSONObject object = new JSONObject(obj);
					registerModel = new RegisterModel();
					// The opt getters with defaults mean a missing field yields an empty string or
					// 0 instead of throwing.
					registerModel.setApp_code(object.optString("app_code", ""));
					registerModel.setClient_code(object.optString(
							"client_code", ""));
					registerModel.setCustom_id(object
							.optLong("custom_id", 0));
					registerModel
							.setExpir_time(object.optLong("expir_time", 0));
					registerModel.setToken(object.optString("token", ""));
					registerModel.setSecret(object.optString("secret", ""));
					registerModel
							.setAuth_code(object.optString("auth_code", ""));

					// Every later request encrypts with secret and sends token and auth_code, so
					// these values must be stored before any other call is made.
					appModel.getUserModel().token = registerModel.getToken();
					appModel.getUserModel().secret = registerModel.getSecret();

					appModel.getUserModel().auth_code = registerModel
							.getAuth_code();
					// custom_id is kept as text, so 1024 becomes "1024".
					appModel.getUserModel().custom_id = registerModel
							.getCustom_id() + "";

					// Persists the updated user model and the settings through the application's
					// services once all session fields are set.
					appModel.getUserService().saveUser();// 保存用户信息
					appModel.getSettingsService().saveSettings();

				} else {
					// If error_code or error_msg is missing, getString throws, and only the log
					// records the failure.
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {
				Log.e("RegisterResponce", e.getMessage(), e);
			}

		}

		return registerModel;
	}

	/*
	 * 只解析结果标志
	 */
	public boolean parseLoginResponce(byte[] bytes) {
		boolean retult = false;
		if (bytes == null) {
			retult = false;
		} else {

			try {
				String jsonStr = new String(bytes, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				// Only the outer flag is checked: no data is decrypted, and HttpMsg.result is not
				// written, so the caller must use the returned boolean.
				retult = Boolean.parseBoolean(jsonObj.getString("result"));
				if (!retult) {
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {
				// A malformed reply leaves the result at false.
				Log.e("parseLoginResponce", e.getMessage(), e);
			}

		}
		return retult;
	}

	/*
	 * 版本更新
	 */
	public String parseappAndroidUpdateResponce(byte[] resps) {
		String retult = null;
		if (resps == null) {
			retult = null;
		} else {

			try {
				String jsonStr = new String(resps, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				HttpMsg.result = Boolean.parseBoolean(jsonObj
						.getString("result"));
				if (HttpMsg.result) {
					String data = jsonObj.getString("data");
					String obj = decryptResult(data,
							appModel.getUserModel().secret);// 解密
					JSONObject jobj = new JSONObject(obj);

					// getString makes appUrl mandatory: without it the method logs and returns
					// null.
					retult = jobj.getString("appUrl");

				} else {
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {

				Log.e("AndroidUpdateResponce ", e.getMessage(), e);
			}

		}
		return retult;
	}

	/*
	 * 登录
	 */
	public String loginResponce(byte[] bytesArray) {
		String retult = null;
		if (bytesArray == null) {
			retult = null;
		} else {

			try {
				String jsonStr = new String(bytesArray, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				HttpMsg.result = Boolean.parseBoolean(jsonObj
						.getString("result"));
				if (HttpMsg.result) {
					// data值
					String data = jsonObj.getString("data");
					String obj = decryptResult(data,
							appModel.getUserModel().secret);// 解密
					JSONObject jobj = new JSONObject(obj);

					// Returns custom_id as text, or an empty string when the decrypted data lacks
					// it. Null means no reply, an error reply, or a parse failure, while empty
					// means success without an id.
					retult = jobj.optString("custom_id", "");

				} else {
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {
				Log.e("loginResponce", e.getMessage(), e);
			}

		}

		return retult;
	}

	/*
	 * 会员信息
	 */
	public MemberInfoModel MemberInfoResponce(byte[] resps) {
		MemberInfoModel memberInfoModel = null;
		if (resps == null) {
			memberInfoModel = null;
		} else {

			try {
				String jsonStr = new String(resps, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				// optString makes a missing flag read as failure instead of throwing, which sends
				// the reply to the error branch.
				HttpMsg.result = Boolean.parseBoolean(jsonObj.optString(
						"result", ""));
				if (HttpMsg.result) {
					// data值
					String data = jsonObj.getString("data");
					String obj = decryptResult(data,
							appModel.getUserModel().secret);// 解密
					JSONObject jsonObjresult = new JSONObject(obj);

					MemberInfoModel model = new MemberInfoModel();
					memberInfoModel = model;
					model.setMember_level(jsonObjresult.optInt("member_level", 0));

					// A JSON null balance reads back from optString as the text "null", which
					// shows as "0".
					if (jsonObjresult.optString("balance", "").equals("null")) {
						model.setBalance("0");
					} else {
						// 保留小数点后2位后只取整数部分

						BigDecimal b = new BigDecimal(jsonObjresult.optString(
								"balance", ""));
						// The balance is rounded half-up to 2 places, made positive, and
						// everything after the point is cut. For example, "12.345" becomes 12.35
						// and shows as "12", and "-7.8" becomes 7.80 and shows as "7". A missing
						// balance gives new BigDecimal("") and throws, so the reply is treated as
						// unreadable.
						BigDecimal b1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.abs();
						String balance = b1 + "";
						if (balance.contains(".")) {
							String number = balance.substring(0,
									balance.indexOf("."));
							model.setBalance(number);
						} else {
							model.setBalance(balance);
						}

					}
					// custom_id, member_name and level_name are mandatory; a missing one, or a
					// custom_id that is not an integer, throws into the catch.
					model.setCustom_id(Integer.parseInt(jsonObjresult
							.getString("custom_id")));
					model.setMember_code(jsonObjresult.optString("member_code",
							""));
					model.setImage(jsonObjresult.optString("image", ""));
					model.setMember_name(jsonObjresult.getString("member_name"));
					model.setType_name(jsonObjresult.getString("level_name"));
					model.setStatus(jsonObjresult.optString("status", ""));
				} else {
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {
				Log.e("MemberInfoResponce", e.getMessage(), e);
				// Drops the partly filled model so the caller sees null together with the
				// communication-failed message.
				memberInfoModel = null;
				unreadable();
			}

		}
		return memberInfoModel;
	}

	/*
	 * 相关店铺
	 */
	public List<ClerkRelatedStoreListModel> clerkRelatedStoreListModelResponce2(
			byte[] resps) {
		List<ClerkRelatedStoreListModel> parseResponse = null;
		if (resps == null) {
			parseResponse = null;
		} else {
			try {
				String jsonStr = new String(resps, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				// Logs the whole outer reply, including the encrypted data, before the flag is
				// checked.
				Log.e("clerkRelatedStoreListModelResponce2", jsonObj.toString());
				HttpMsg.result = Boolean.parseBoolean(jsonObj
						.getString("result"));
				if (HttpMsg.result) {
					// data值
					String data = jsonObj.getString("data");
					String obj = decryptResult(data,
							appModel.getUserModel().secret);// 解密
					JSONObject jsonObjresult = new JSONObject(obj);
					// The list is created as soon as the reply succeeds, so a store list with no
					// entries comes back as an empty list rather than null.
					parseResponse = new ArrayList<ClerkRelatedStoreListModel>();
					JSONArray dataArray = jsonObjresult.getJSONArray("list");
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataobj = dataArray.getJSONObject(i);
							ClerkRelatedStoreListModel model = new ClerkRelatedStoreListModel();
							// logo_url and store_name are required for each entry; a missing one
							// ends the loop in the catch, and the stores already added are still
							// returned.
							model.setLogo_url(dataobj.getString("logo_url"));
							model.setStatus(dataobj.optString("status", ""));
							model.setStatus_value(dataobj.optString(
									"status_value", ""));
							model.setStore_id(dataobj.optInt("store_id", 0));
							model.setStore_name(dataobj.getString("store_name"));
							// The image address is read from the key image_url.
							model.setImg_url(dataobj.optString("image_url", ""));

							parseResponse.add(model);
						}
					}
				} else {
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {
				Log.e("clerkRelatedStoreListModelResponce2", e.getMessage(), e);
			}

		}
		return parseResponse;
	}

	/*
	 * 计算订单信息
	 */
	public RapidIntegrationInfoModel calculateIntegralResponce(byte[] resps) {
		RapidIntegrationInfoModel rapidIntegrationInfoModel = null;
		if (resps == null) {
			rapidIntegrationInfoModel = null;
		} else {
			try {
				String jsonStr = new String(resps, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				HttpMsg.result = Boolean.parseBoolean(jsonObj.optString(
						"result", ""));
				if (HttpMsg.result) {
					// data值
					String data = jsonObj.getString("data");
					String obj = decryptResult(data,
							appModel.getUserModel().secret);// 解密
					JSONObject jsonObjresult = new JSONObject(obj);
					RapidIntegrationInfoModel model = new RapidIntegrationInfoModel();
					rapidIntegrationInfoModel = model;
					// amount, ticketNo, merchantId and qcode are mandatory; the other fields
					// become empty text when absent, including integral, whose optString has no
					// explicit default.
					model.setAmount(jsonObjresult.getString("amount"));
					model.setTicketNo(jsonObjresult.getString("ticketNo"));
					model.setMerchantId(jsonObjresult.getString("merchantId"));
					model.setMerchantName(jsonObjresult.optString(
							"merchantName", ""));
					model.setIntegral(jsonObjresult.optString("integral"));
					model.setStoreId(jsonObjresult.optString("storeId", ""));
					model.setStoreName(jsonObjresult.optString("storeName", ""));
					model.setQcode(jsonObjresult.getString("qcode"));
				} else {
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {
				Log.e("calculateIntegralResponce", e.getMessage(), e);
				rapidIntegrationInfoModel = null;
				// Marks the reply as a communication failure so the screen does not keep a stale
				// success flag.
				unreadable();
			}

		}
		return rapidIntegrationInfoModel;
	}

	/*
	 * 订单查询
	 */
	public BackIntegrtionInfoModel scanOrderResponce(byte[] resps) {
		BackIntegrtionInfoModel backIntegrtionInfoModel = null;
		if (resps == null) {
			backIntegrtionInfoModel = null;
		} else {
			try {
				String jsonStr = new String(resps, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				HttpMsg.result = Boolean.parseBoolean(jsonObj.optString(
						"result", ""));
				if (HttpMsg.result) {
					// data值
					String data = jsonObj.getString("data");
					String obj = decryptResult(data,
							appModel.getUserModel().secret);// 解密
					JSONObject jsonObjresult = new JSONObject(obj);

					BackIntegrtionInfoModel model = new BackIntegrtionInfoModel();
					backIntegrtionInfoModel = model;
					// create_time, custom_id and order_id are read as ints, and each becomes 0
					// when absent.
					model.setCreate_time(jsonObjresult.optInt("create_time", 0));
					model.setCustom_id(jsonObjresult.optInt("custom_id", 0));
					model.setMerchant_order(jsonObjresult.optString(
							"merchant_order", ""));
					model.setOrder_id(jsonObjresult.optInt("order_id", 0));
					// Amounts arrive as text and are parsed to float, so "12.50" gives 12.5. A
					// missing or non-numeric amount throws, and the reply is treated as
					// unreadable.
					model.setOriginal_amount(Float.parseFloat(jsonObjresult
							.getString("original_amount")));
					model.setPaid_amount(Float.parseFloat(jsonObjresult
							.getString("paid_amount")));
					model.setValue(jsonObjresult.getString("value"));
				} else {
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {
				Log.e("scanOrderResponce", e.getMessage(), e);
				backIntegrtionInfoModel = null;
				unreadable();
			}

		}
		return backIntegrtionInfoModel;
	}

	/*
	 * 积分列表
	 */
	public List<BackIntegrtionListModel> PromotionListResponce(byte[] resps) {
		List<BackIntegrtionListModel> parseResponse = null;
		if (resps == null) {
			parseResponse = null;
		} else {
			try {
				String jsonStr = new String(resps, "UTF-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				// Logs the whole outer reply before the flag is checked.
				Log.e("PromotionListResponce", jsonObj.toString());
				HttpMsg.result = Boolean.parseBoolean(jsonObj
						.getString("result"));
				if (HttpMsg.result) {
					// data值
					String data = jsonObj.getString("data");
					String obj = decryptResult(data,
							appModel.getUserModel().secret);// 解密
					JSONObject jsonObjresult = new JSONObject(obj);
					parseResponse = new ArrayList<BackIntegrtionListModel>();
					// totalPage goes into HttpMsg for paging and must be integer text such as "3".
					// Otherwise the exception skips the entries, and the method returns the empty
					// list created just above.
					HttpMsg.totalPage = Integer.parseInt(jsonObjresult
							.getString("totalPage"));
					JSONArray dataArray = jsonObjresult.getJSONArray("list");
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataobj = dataArray.getJSONObject(i);
							BackIntegrtionListModel model = new BackIntegrtionListModel();
							// Every field of an entry is optional: missing ones become 0 or empty
							// text, so an entry can only end the loop if it is not a JSON object.
							model.setBalance(dataobj.optInt("balance", 0));
							model.setCreate_time(dataobj.optString(
									"create_time", ""));
							model.setMerchant_order(dataobj.optString(
									"merchant_order", ""));
							model.setRecord_type(dataobj.optString(
									"record_type", ""));
							model.setReal_name(dataobj.optString("real_name",
									""));
							model.setRecord_type_name(dataobj.optString(
									"record_type_name", ""));

							parseResponse.add(model);
						}
					}

				} else {
					HttpMsg.result_code = jsonObj.getString("error_code");
					HttpMsg.result_msg = jsonObj.getString("error_msg");
				}

			} catch (Exception e) {

				Log.e("PromotionListResponce", e.getMessage(), e);
			}

		}
		return parseResponse;
	}

}
