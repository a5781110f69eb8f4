/*
 * Wraps each server endpoint in a static method that sends RequestParams through the shared client
 * from HttpAPI and turns the response body into a domain object for a HttpRequestCallBack. Most
 * calls pass their params through putParam first, which adds area_id, uid and token from the
 * application's current user. Some methods show a single static ProgressDialog before sending and
 * hide it in both handler paths, so every show must be matched by a hide on each path. A body that
 * cannot be parsed reaches the caller through onFailure as raw text.
 */
package com.mc.xianyun.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.domain.Cart;
import com.mc.xianyun.domain.Collect;
import com.mc.xianyun.domain.Notification;
import com.mc.xianyun.domain.Order;
import com.mc.xianyun.domain.PageItem;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.domain.SelectItem;
import com.mc.xianyun.domain.SimpleReturn;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.domain.Youpin;
import com.mc.xianyun.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 接口访问类 */
public class HttpRequest {
	/**
	 * Left true, so each onSuccess logs the full response body and putParam logs the outgoing
	 * parameters.
	 */
	private static final boolean DEBUG = true;

	private static final String ENCODING = "UTF-8";
	/** 信息标签 */
	private static final String TAG = "xy";
	/** 进度对话框 */
	private static ProgressDialog pd = null;
	/** 用户登录信息 */
	private static UserInfo loginInfo = null;

	/**
	 * 登录接口调用
	 */
	public static void wpLogin(final Context mContext, RequestParams params,
			final HttpRequestCallBack<JSONObject> callBack) {
		// 发送
		HttpAPI.getAsyncHttpClient(mContext).post("http://api.example/index.php?r=user/login", params,
				new AsyncHttpResponseHandler() {
					// response holds whatever body the server sent, or null when there was none.
					// In the null case a connection-error toast is shown in addition to whatever
					// the callback does.
					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("danshen", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.d(TAG, "response:" + response.toString());
						}
						try {
							// A body that is not a JSON object, including an empty one, makes this
							// constructor throw and is passed to onFailure unchanged. return_code
							// is not checked here, so the callback must read it from the object.
							JSONObject jsonObject = new JSONObject(response);

							// This call sits inside the same try, so an exception thrown by the
							// caller's own onSuccess also ends in onFailure with the raw body.
							callBack.onSuccess(jsonObject);

						} catch (Exception e) {
							callBack.onFailure(response);
						}
					}

				});
	}

	/**
	 * 注册接口调用
	 */
	public static void register(final Context mContext, RequestParams params,
			final HttpRequestCallBack<JSONObject> callBack) {
		// 发送
		HttpAPI.getAsyncHttpClient(mContext).post("http://api.example/index.php?r=user/register", params,
				new AsyncHttpResponseHandler() {
					// Same failure handling as wpLogin, and no dialog is shown by this call.
					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("danshen", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.d(TAG, "response:" + response.toString());
						}
						try {
							// Parsed exactly as in wpLogin, so register's callback also gets the
							// whole JSON object with return_code unchecked.
							JSONObject jsonObject = new JSONObject(response);

							callBack.onSuccess(jsonObject);

						} catch (Exception e) {
							callBack.onFailure(response);
						}
					}

				});
	}

	/**
	 * 完成注册信息接口调用
	 */
	public static void regInfo(final Context mContext, RequestParams params,
			final HttpRequestCallBack<UserInfo> callBack) {
		// The dialog is shown before sending, and both handlers below call hideProgressDialog as
		// their last step. An early return added to either handler would leave the dialog on
		// screen.
		showProgressDialog(mContext,mContext.getString(R.string.waiting));
		// 发送
		HttpAPI.getAsyncHttpClient(mContext).post("http://api.example/index.php?r=user/regInfo", putParam(params),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("danshen", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
						hideProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.d(TAG, "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("return_code");
							// Only return_code 1000 produces a UserInfo. Any other code shows
							// return_info as a toast and calls neither callback method, so the
							// caller hears of it only through that toast.
							if (code == 1000) {
								// This local variable shadows the static loginInfo field. putParam
								// refills that field from XYApplication on every call, so nothing
								// here changes later requests.
								UserInfo loginInfo = (UserInfo) Utils.readJson2Entity(jsonObject.getString("user_info"), new UserInfo());
								callBack.onSuccess(loginInfo);
							} else {
								Utils.showToast(mContext, jsonObject.getString("return_info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Only JSONException is caught, so a missing return_code or user_info
							// key lands here with the raw body.
							callBack.onFailure(response);
						}
						hideProgressDialog();
					}

				});
	}

	/**学校列表
	 */
	public static void schoolList(final Context mContext, RequestParams params,
			final HttpRequestCallBack<List<SelectItem>> callBack) {
		// Fixed text is used here instead of the waiting resource. It only takes effect if no
		// dialog already exists, because showProgressDialog keeps the message of a live dialog.
		showProgressDialog(mContext, "加载中....");
		// 串参数
		HttpAPI.getAsyncHttpClient(mContext).post("http://api.example/index.php?r=user/schoolGet", params,
				new AsyncHttpResponseHandler() {
				
					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
						hideProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.d(TAG, "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("return_code");
							if (code == 1000) {
								// The string stored under list is handed to
								// Utils.readJson2EntityList together with an empty SelectItem.
								List<SelectItem> list = Utils.readJson2EntityList(jsonObject.getString("list"), new SelectItem());
								callBack.onSuccess(list);
							} else {
								Utils.showToast(mContext, jsonObject.getString("return_info"));
							}
						} catch (Exception e) {
							// Every Exception is caught, unlike in regInfo, so an error thrown
							// inside the caller's onSuccess also arrives at onFailure.
							callBack.onFailure(response);
						}
						hideProgressDialog();
					}

				});
	}

	/**用户自己信息
	 */
	public static void userInfoMy(Context mContext, final HttpRequestCallBack<UserInfo> callBack) {
		// The params start empty, and putParam supplies the current user's uid and token. With no
		// stored user, or a uid of 0, the request carries no identity at all.
		RequestParams params = new RequestParams();
		// 发送
		HttpAPI.getAsyncHttpClient(mContext).post("http://api.example/index.php?r=userInfo/myInfo", putParam(params),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("danshen", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.d(TAG, "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("return_code");
							// The same return_code rule as regInfo applies, but no dialog is
							// involved, so nothing needs hiding on either path.
							if (code == 1000) {
								UserInfo mUserInfo = (UserInfo) Utils.readJson2Entity(jsonObject.getString("user_info"), new UserInfo());
								callBack.onSuccess(mUserInfo);
							} else {
								Utils.showToast(mContext, jsonObject.getString("return_info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
					}

				});
	}

	/**对象请求，返回带有提示框
	 */
	public static void objAction(final Context mContext, RequestParams params,String url,
										 final HttpRequestCallBack<JSONObject> callBack) {
		// The caller supplies the full URL and interprets the returned JSON object itself. This
		// method only adds the dialog and the user parameters.
		showProgressDialog(mContext,mContext.getString(R.string.waiting));
		// 发送
		HttpAPI.getAsyncHttpClient(mContext).post(url, putParam(params),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						// Here the dialog is hidden before the connection toast, whereas regInfo
						// hides it last. Both orders end with pd null.
						hideProgressDialog();
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.d(TAG, "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							callBack.onSuccess(jsonObject);
						} catch (Exception e) {
							callBack.onFailure(response);
						}
						hideProgressDialog();
					}

				});
	}
	/**对象请求，不带提示框
	 */
	public static void objActionNoPd(final Context mContext, RequestParams params,String url,
							   final HttpRequestCallBack<JSONObject> callBack) {
		// 发送
		HttpAPI.getAsyncHttpClient(mContext).post(url, putParam(params),
				new AsyncHttpResponseHandler() {
					// Same as objAction but with no dialog calls. It therefore never dismisses a
					// dialog that another, dialog-showing request is still relying on.
					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.d(TAG, "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							callBack.onSuccess(jsonObject);
						} catch (Exception e) {
							callBack.onFailure(response);
						}
					}

				});
	}
	
	/**单纯调用接口，并返回SimpleReturn对象
	 */
	public static void simpleAction(final Context mContext, RequestParams params,String Url,
			final HttpRequestCallBack<SimpleReturn> callBack) {
		showProgressDialog(mContext,mContext.getString(R.string.waiting));
		// 串参数
		HttpAPI.getAsyncHttpClient(mContext).post(Url, putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("danshen", "onFailure=" + response);
						hideProgressDialog();
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.d(TAG, "response:" + response.toString());
						}
						try {
							// The whole body, not a nested key, is mapped into SimpleReturn.
							// Anything readJson2Entity throws, or a ClassCastException from the
							// cast, is caught below and sent to onFailure.
							callBack.onSuccess((SimpleReturn) Utils.readJson2Entity(response, new SimpleReturn()));
						} catch (Exception  e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
						hideProgressDialog();
					}

				});
	}
	
	/**产品列表，无需显示提示框
	 */
	public static void getProductList(Context mContext, RequestParams params,
			String Url, final HttpRequestCallBack<List<Product>> callBack) {
		// 串参数
		HttpAPI.getAsyncHttpClient(mContext).get(Url, putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					// This is sent as GET and shows no dialog. The caller's URL decides which
					// products are returned.
					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.e("xy", "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// There is no return_code check: any reply carrying list is accepted.
							// A reply without list makes getString throw JSONException, which
							// reaches onFailure with the raw body.
							callBack.onSuccess(Utils.readJson2EntityList(jsonObject.getString("list"), new Product()));
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
					}

				});
	}
	
	/**优品列表,无需显示提示框
	 */
	public static void getYoupinList(Context mContext, RequestParams params,
			String Url, final HttpRequestCallBack<List<Youpin>> callBack) {
		// 串参数
		HttpAPI.getAsyncHttpClient(mContext).get(Url, putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.e("xy", "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Same shape as getProductList, but the list is read into Youpin
							// objects.
							callBack.onSuccess(Utils.readJson2EntityList(jsonObject.getString("list"), new Youpin()));
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
					}

				});
	}
	
	/**单页列表
	 */
	public static void getPageList(Context mContext, RequestParams params,
			String Url, final HttpRequestCallBack<List<PageItem>> callBack) {
		// Unlike the other list loaders, this one shows the dialog and hides it after either
		// outcome.
		showProgressDialog(mContext,mContext.getString(R.string.waiting));
		// 串参数
		HttpAPI.getAsyncHttpClient(mContext).get(Url, putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
						hideProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.e("xy", "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							callBack.onSuccess(Utils.readJson2EntityList(jsonObject.getString("list"), new PageItem()));
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
						hideProgressDialog();
					}

				});
	}
	
	/**根据last_nid 获取通知列表
	 */
	public static void getNotiList(Context mContext, int last_nid,final HttpRequestCallBack<List<Notification>> callBack) {
		RequestParams params = new RequestParams();
		// The int is sent as a decimal string, so 0 becomes "0". putParam then adds the user
		// fields to the same params object.
		params.put("last_nid", String.valueOf(last_nid));
		HttpAPI.getAsyncHttpClient(mContext).get("http://api.example/index.php?r=notification/list", putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.e("xy", "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							callBack.onSuccess(Utils.readJson2EntityList(jsonObject.getString("list"), new Notification()));
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
					}

				});
	}
	/**订单列表：便于分页加载
	 */
	public static void getOrderList(Context mContext, int last_oid,
			final HttpRequestCallBack<List<Order>> callBack) {
		RequestParams params = new RequestParams();
		// last_oid is sent the same way as last_nid in getNotiList. The order list comes back
		// under the list key, with no return_code check.
		params.put("last_oid", String.valueOf(last_oid));
		HttpAPI.getAsyncHttpClient(mContext).get("http://api.example/index.php?r=order/list", putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.e("xy", "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							callBack.onSuccess(Utils.readJson2EntityList(jsonObject.getString("list"), new Order()));
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
					}

				});
	}
	
	/**根据cid  加载收藏品
	 */
	public static void getCollectList(Context mContext, int last_cid,final HttpRequestCallBack<List<Collect>> callBack) {
		RequestParams params = new RequestParams();
		// Uses the last_cid parameter. The reply's list is mapped into Collect objects.
		params.put("last_cid", String.valueOf(last_cid));
		HttpAPI.getAsyncHttpClient(mContext).get("http://api.example/index.php?r=collect/myList", putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.e("xy", "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							callBack.onSuccess(Utils.readJson2EntityList(jsonObject.getString("list"), new Collect()));
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
					}

				});
	}
	
	/**根据CID加载优品列表
	 */
	public static void getCollectYouList(Context mContext, int last_cid,final HttpRequestCallBack<List<Youpin>> callBack) {
		RequestParams params = new RequestParams();
		params.put("last_cid", String.valueOf(last_cid));
		// Uses the same last_cid name as getCollectList but a different endpoint, and maps the
		// list into Youpin instead of Collect.
		HttpAPI.getAsyncHttpClient(mContext).get("http://api.example/index.php?r=collectYoupin/myList", putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.e("xy", "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							callBack.onSuccess(Utils.readJson2EntityList(jsonObject.getString("list"), new Youpin()));
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
					}

				});
	}
	/**获取购物车列表
	 */
	public static void getCartList(Context mContext,HttpRequestCallBack<List<Cart>> callBack) {
		// The dialog is shown before the params are built. callBack is not declared final but is
		// only read, so the anonymous handler can still capture it.
		showProgressDialog(mContext,mContext.getString(R.string.waiting));
		RequestParams params = new RequestParams();
		HttpAPI.getAsyncHttpClient(mContext).get("http://api.example/index.php?r=cart/list", putParam(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String response) {
						callBack.onFailure(response);
						Log.e("xy", "onFailure=" + response);
						if (response == null) {
							Utils.showToast(mContext, R.string.connect_error);
						}
						hideProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String response) {
						if (DEBUG) {
							Log.e("xy", "response:" + response.toString());
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							callBack.onSuccess(Utils.readJson2EntityList(jsonObject.getString("list"), new Cart()));
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure(response);
						}
						hideProgressDialog();
					}

				});
	}
	
	/**
	 * 先判断是否已经登录了，如果是自动填入用户信息参数
	 */
	private static RequestParams putParam(RequestParams params) {
		// token stays null unless a uid is added, so the masking step below is skipped for
		// requests without a user.
		String token = null;
		// The user is read afresh on every call, so a login or logout elsewhere takes effect on
		// the next request. The value is also left in the static field.
		loginInfo = XYApplication.getInstance().getUserInfo();
		if (loginInfo != null) {
			// Zero counts as absent for both ids: area_id 0 is not sent, and uid 0 sends neither
			// uid nor token.
			if (loginInfo.getArea_id() != 0)
				params.put("area_id", String.valueOf(loginInfo.getArea_id()));// 如果存在，自动填入用户信息
			if (loginInfo.getUid() != 0) {
				params.put("uid", String.valueOf(loginInfo.getUid()));
				// The token comes from XYApplication separately from UserInfo. A user with uid 42
				// and token abc adds uid=42 and token=abc.
				token = XYApplication.getInstance().getToken();
				params.put("token",token);// 如果存在，自动填入用户信息
			}
		}

		String logParams = params.toString();
		// Masking changes only the logged copy, while params still carries the real token. For
		// example, uid=42&token=abc is logged as uid=42&token=***.
		if (!TextUtils.isEmpty(token)) {
			// 日志中隐藏token
			logParams = logParams.replace(token, "***");
		}
		if (DEBUG)
			Log.e(TAG, "params=" + logParams);
		// Returns the very object it was given after adding to it, so the caller's params are
		// changed in place.
		return params;
	}

	/**全部活动执行取消
	 */
	public static void cancelRequest(Context context) {
		// Delegates to HttpAPI, which cancels through the shared client with interruption of
		// running requests allowed.
		HttpAPI.cancelRequest(context);
	}

	/**
	 * 显示对话框
	 */
	private static void showProgressDialog(Context context, String msg) {
		// An empty or null msg shows nothing, and the matching hide is then a no-op.
		if (!TextUtils.isEmpty(msg)) {
			// Only one dialog exists at a time. If pd is already set, its original context and
			// message are reused and msg is ignored.
			if (pd == null) {
				pd = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
				pd.setMessage(msg);
			}
			// show() may throw if the context can no longer display a window. The exception is
			// swallowed, and pd stays set until the next hide.
			try {
				pd.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 隐藏对话框
	 */
	private static void hideProgressDialog() {
		// Null means no dialog is live, so calling this twice does nothing the second time.
		if (pd != null) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			} finally {
				// pd is cleared even when dismiss throws, so the next showProgressDialog builds a
				// fresh dialog with its own context and message. With two dialog requests in
				// flight, the first to finish dismisses the shared dialog while the second is
				// still running.
				pd = null;
			}
		}
	}


}
