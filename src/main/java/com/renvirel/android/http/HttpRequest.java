/*
 * Builds and sends one signed form POST to the app's server and hands the parsed reply to a
 * callback. The builder methods fill a shared params map, which is seeded with the stored token
 * and user_id, and set the response class, the field mappings, the callback and the UI flags.
 * execute turns that map into a form body, adds a timestamp, its HmacSha1Utils signature and any
 * stored auth value, and queues the call with OkHttp. The OkHttp callback reads the body and
 * parses it into an ApiResponse. It posts the outcome, the toast and the progress HUD work through
 * x.task(): status 200 goes to onSuccess, and any other status, parse error or I/O failure goes to
 * onError.
 */
package com.renvirel.android.http;

import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.activity.LoginActivity;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.AppConstants;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xutils.http.RequestParams;
import org.xutils.x;

import app.util.HmacSha1Utils;
import app.util.HtmlConverter;
import app.util.LogUtils;
import util.TimeUtils;

public class HttpRequest {

    /**
     * May stay null. Every place that calls it checks for null first, so a request with no
     * callback still runs but reports nothing.
     */
    private ResponseCallback callback;
    /**
     * Created lazily by initParams. Besides request fields it holds the control keys "uri" and
     * "show_login". execute removes "uri", but "show_login" stays and is posted with the form.
     */
    private HashMap<String, String> params;

    /**
     * Read and replaced only inside runnables posted through x.task(), so show and dismiss run in
     * the order they were posted.
     */
    private KProgressHUD progressDialog;
    private boolean enabled = true;

    /**
     * Maps a response field name to the class that ApiResponse.parseValueMap uses for that field;
     * listClassMap below does the same for parseListMap.
     */
    private HashMap<String, Class> classMap;


    private HashMap<String, Class> listClassMap;
    /**
     * 请求的响应参数类
     */
    private Class responseClass;
    /**
     * 是否显示加载框
     */
    private boolean showProgress = true;

    /**
     * Posted rather than run directly because OkHttp calls this from its own callback thread.
     * Clearing the field lets showProgressDialog start fresh next time.
     */
    private void dismissProgress() {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Runs only while params is still null, so token and user_id are read from SPUtils once per
     * instance. A later addParam with the same key overwrites them, and empty stored values are
     * left out.
     */
    private void initParams() {
        if (params == null) {
            params = new HashMap<>();
            String token = SPUtils.getInstance().getString("token");
            String userId = SPUtils.getInstance().getString("user_id");
            if (!StringUtils.isEmpty(token))
                params.put("token", token);
            if (!StringUtils.isEmpty(userId))
                params.put("user_id", userId);
        }
    }

    /**
     * Use one instance per request: execute removes "uri" from params, so a second execute on the
     * same instance returns without sending anything.
     */
    public static HttpRequest newInstance() {
        return new HttpRequest();
    }

    /**
     * Any HUD still showing is closed first so that two never stack. If creating it on the top
     * activity throws, only the message is logged and the request goes on without a HUD.
     */
    private void showProgressDialog() {

        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                try {
                    progressDialog = KProgressHUD.create(ActivityUtils.getTopActivity())
                            .show();
                } catch (Exception e) {
                    LogUtils.log(e.getMessage());
                }
            }
        });
    }

    /**
     * An empty or null message is dropped before anything is posted, so replies with no info text
     * show no toast.
     */
    private void showToast(String message) {
        if (StringUtils.isEmpty(message))
            return;
        x.task().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public HttpRequest addParam(String key, String value) {
        initParams();
        params.put(key, value);
        return this;
    }

    public HttpRequest addParams(HashMap<String, String> param) {
        initParams();
        params.putAll(param);
        return this;
    }

    /**
     * Both mapping methods also call initParams, so they can open the chain; a repeated fieldName
     * replaces the earlier class.
     */
    public HttpRequest addListClassMapping(String fieldName, Class clazz) {
        initParams();
        if (listClassMap == null) {
            listClassMap = new HashMap<>();
        }
        listClassMap.put(fieldName, clazz);
        return this;
    }

    public HttpRequest addClassMapping(String fieldName, Class clazz) {
        initParams();
        if (classMap == null) {
            classMap = new HashMap<>();
        }
        classMap.put(fieldName, clazz);
        return this;
    }

    /**
     * params must already exist, so at least one builder method has to run before this. Without a
     * "uri" entry the call returns at once and no callback fires.
     */
    public void execute() {
        if (params.get("uri") == null)
            return;
        // For example, setUri("user/login") posts to AppConstants.baseUrl + "user/login".
        // requestParams below only carries query parameters, and it is read again only for the log
        // line in onResponse.
        String url = AppConstants.baseUrl + params.get("uri");
        RequestParams requestParams = new RequestParams(AppConstants.baseUrl + params.get("uri"));
        params.remove("uri");
        for (String key : params.keySet()) {
            requestParams.addQueryStringParameter(key, params.get(key));
        }
        // The current time from TimeUtils is signed as a decimal string, and the signature is
        // encoded with HtmlConverter.toBase64. The time goes out as int_client and the encoded
        // signature as str_server.
        long int_client = TimeUtils.currentTime();
        byte[] signature = HmacSha1Utils.hmacSha1(String.valueOf(int_client));
        String signatureBase64 = HtmlConverter.toBase64(signature);

        LogUtils.log("time = " + int_client + " enc= " + signature + "  base= " + signatureBase64);

        requestParams.addQueryStringParameter("int_client", String.valueOf(int_client));
        requestParams.addQueryStringParameter("str_server", signatureBase64);

        // Added to params as well so that both values travel in the POST form body, not only in
        // requestParams.
        params.put("int_client", String.valueOf(int_client));
        params.put("str_server", signatureBase64);

        // The HUD is requested before the call is queued; each completion path dismisses it later.
        if (showProgress)
            showProgressDialog();

        // Read from SPUtils on every execute, unlike token and user_id, which were fixed when
        // params was first created.
        String auth = SPUtils.getInstance().getString("auth");
        if (!StringUtils.isEmpty(auth))
            params.put("auth", auth);


        StringBuffer buffer = new StringBuffer();
        buffer.append(AppConstants.baseUrl);
        buffer.append(params.get("url"));
        buffer.append("?");
        // Every params entry becomes a form field, including token, user_id, auth and show_login.
        // HashMap gives no fixed order for the fields.
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
            // 日志中隐藏登录凭证
            String logValue = "token".equals(key) || "auth".equals(key) ? "***" : params.get(key);
            buffer.append(key + "&" + logValue);
        }
        LogUtils.log(buffer.toString());


        // A new OkHttpClient is built for each request. enqueue below is asynchronous, so execute
        // returns before any reply arrives.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = builder.build();
        Call call = okHttpClient.newCall(new Request.Builder()
                .url(url)
                .post(formBody).build()
        );
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's callback thread, so onError is posted like the onResponse results.
                LogUtils.log(e.getMessage());
                // Dismisses the HUD, posts a generic error to the callback, then tries to stop the
                // list refresh.
                dismissProgress();
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onError("系统错误");
                    }
                });
                try {
                    // If the top activity is not a BaseListActivity, the cast throws. The catch
                    // only prints it, so other screens are left unaffected.
                    BaseListActivity baseActivity = (BaseListActivity) ActivityUtils.getTopActivity();
                    if (baseActivity != null) {
                        baseActivity.stopRefreshing();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Refresh is stopped before the body is read, so it ends even if parsing fails
                    // later.
                    BaseListActivity baseActivity = (BaseListActivity) ActivityUtils.getTopActivity();
                    if (baseActivity != null) {
                        baseActivity.stopRefreshing();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The whole body is read into memory and can be read only once. A body cut off
                // mid-stream is handled as a failure.
                String returnStr;
                try {
                    returnStr = response.body().string();
                } catch (IOException e) {
                    // Reuses the failure path, so a cut-off body gets the same HUD dismissal,
                    // generic error and refresh stop.
                    onFailure(call, e);
                    return;
                }
                LogUtils.log("uri: " + requestParams.getUri() + "-- result: " + returnStr);
                if (!StringUtils.isEmpty(returnStr)) {
                    // Removes one fixed HTML notice string from the reply wherever it appears,
                    // before the text is parsed.
                    returnStr = returnStr.replace("邮件发送失败：<strong>The following From address failed: test@mailer.example</strong><br />", "");
                }
                dismissProgress();
                try {
                    ApiResponse result;
                    // Without setResponseClass the reply is parsed with String.class as the data
                    // type.
                    if (responseClass == null) {
                        result = new ApiResponse(returnStr, String.class);
                    } else {
                        result = new ApiResponse(returnStr, responseClass);
                    }
                    // Errors from the field mappings are swallowed, so the result is still
                    // delivered, with those fields left as ApiResponse had them.
                    try {
                        if (classMap != null)
                            result.parseValueMap(classMap);
                        if (listClassMap != null)
                            result.parseListMap(listClassMap);
                    } catch (Exception ignored) {
                    }
                    // The server's info text is toasted only for requests that also show a HUD,
                    // whatever the status.
                    if (showProgress)
                        showToast(result.info);

                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Only status 200 counts as success. Any other status sends
                                // result.info to onError.
                                if (result.status == 200) {
                                    callback.onSuccess(result);
                                } else {
                                    String show_login = params.get("show_login");
                                    // Status 300 with show_login "yes" opens the login screen.
                                    // LoginActivity.active keeps it from opening twice. onError
                                    // is still called afterwards.
                                    if (show_login != null &&
                                            !"".equals(show_login) &&
                                            show_login.equals("yes") &&
                                            result.status == 300) {
                                        BaseListActivity baseActivity = (BaseListActivity) ActivityUtils.getTopActivity();
                                        if (baseActivity != null && !LoginActivity.active) {
                                            LoginActivity.active = true;
                                            baseActivity.openActivity(LoginActivity.class);
                                        }
                                    }
                                    callback.onError(result.info);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // ApiResponse construction failed. The HUD was already dismissed above, so
                    // only the generic error and the refresh stop remain.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onError("系统错误");
                        }
                    });
                    try {
                        BaseListActivity baseActivity = (BaseListActivity) ActivityUtils.getTopActivity();
                        if (baseActivity != null) {
                            baseActivity.stopRefreshing();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    public interface ResponseCallback {
        void onSuccess(ApiResponse result);

        void onError(String errorMsg);
    }

    public HttpRequest setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    /**
     * Stored as the string "yes" or "no" because onResponse compares against "yes". The flag is
     * also sent to the server as a form field.
     */
    public HttpRequest setShowLogin(boolean isShowLogin) {
        initParams();
        params.put("show_login", isShowLogin ? "yes" : "no");
        return this;
    }

    /**
     * Controls both the loading HUD and the info toast in onResponse.
     */
    public HttpRequest setShowProgress(boolean isShowProgress) {
        showProgress = isShowProgress;
        return this;
    }

    /**
     * Stored under the "uri" key and joined to AppConstants.baseUrl in execute.
     */
    public HttpRequest setUri(String uri) {
        initParams();
        params.put("uri", uri);
        return this;
    }
}
