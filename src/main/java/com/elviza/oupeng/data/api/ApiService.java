/*
 * Each public method names a backend path and lists its form fields, then hands them to post. post
 * builds the url from the api_base_url string. On a single worker thread it then encodes the
 * fields, sends them and parses the JSON answer into the expected model. The outcome goes back to
 * the main thread as onSuccess, as a business failure, or as a failure to reach the backend.
 */
package com.elviza.oupeng.data.api;

import android.os.Handler;
import android.os.Looper;

import com.elviza.oupeng.R;
import com.elviza.oupeng.base.BaseApplication;
import com.elviza.oupeng.data.model.AlipayInfo;
import com.elviza.oupeng.data.model.BaseModel;
import com.elviza.oupeng.data.model.WeChatInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend's requests: form posts to the api_base_url resource, answered in JSON. Each runs off
 * the main thread; its callback runs on the main thread.
 */
public class ApiService {
    /**
     * A single thread, so requests run one at a time, in the order they were made.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void uploadPushToken(String token, String platform, ApiCallback<BaseModel> callback) {
        post("push/uploadToken", BaseModel.class, callback, "pushToken", token, "platform", platform);
    }

    public static void requestAliPayOrder(String userId, String serviceId, ApiCallback<AlipayInfo> callback) {
        post("pay/aliPayOrder", AlipayInfo.class, callback, "userId", userId, "serviceId", serviceId);
    }

    public static void requestWeChatPayOrder(String userId, String serviceId, ApiCallback<WeChatInfo> callback) {
        post("pay/weChatPayOrder", WeChatInfo.class, callback, "userId", userId, "serviceId", serviceId);
    }

    public static void sendCallResult(String userId, String remoteId, String type, String status,
                                      ApiCallback<BaseModel> callback) {
        post("call/result", BaseModel.class, callback, "userId", userId, "remoteId", remoteId, "type", type,
                "status", status);
    }

    public static void sendCallInvite(String userId, String remoteId, String account, String channel, int type,
                                      String source, ApiCallback<BaseModel> callback) {
        post("call/invite", BaseModel.class, callback, "userId", userId, "remoteId", remoteId, "account", account,
                "channel", channel, "type", String.valueOf(type), "source", source);
    }

    public static void unlockMessage(String userId, String remoteId, String msgId, String giftId, int type,
                                     ApiCallback<BaseModel> callback) {
        post("message/unlock", BaseModel.class, callback, "userId", userId, "remoteId", remoteId, "msgId", msgId,
                "giftId", giftId, "type", String.valueOf(type));
    }

    /** params: name, value, name, value... */
    private static <T extends BaseModel> void post(final String path, final Class<T> type,
                                                   final ApiCallback<T> callback, final String... params) {
        // Made on the calling thread but bound to the main looper, so the callback always runs on
        // the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = BaseApplication.getContext().getString(R.string.api_base_url) + path;
        EXECUTOR.execute(() -> {
            T answer = null;
            String error;
            try {
                StringBuilder body = new StringBuilder();
                // Pairs are read two at a time, e.g. ("userId", "7", "type", "1") gives
                // userId=7&type=1. A null value is sent as an empty value; only values are
                // URL-encoded, and names go as written.
                for (int i = 0; i < params.length; i += 2) {
                    String value = params[i + 1] == null ? "" : params[i + 1];
                    body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                // setDoOutput makes the request a POST, with the form as its body.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // An HTTP error status makes getInputStream throw an IOException, so it ends as a
                // failure to reach the backend.
                try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    // Gson returns null for an empty body, which is reported as "empty answer".
                    answer = new Gson().fromJson(in, type);
                }
                // When an answer was parsed, the message is the backend's own msg; it is used only
                // if isSucceed is false.
                error = answer == null ? "empty answer" : answer.getMsg();
            } catch (IOException | JsonParseException e) {
                // A missing exception message becomes the text "null".
                error = String.valueOf(e.getMessage());
            }
            final T result = answer;
            final String message = error;
            main.post(() -> {
                // Three outcomes: no answer means the backend was not reached (false), a false
                // success flag means it refused (true), and otherwise the parsed model is passed
                // on with isCache false.
                if (result == null) {
                    callback.onFailure(message, false);
                } else if (result.isSucceed()) {
                    callback.onSuccess(result, false);
                } else {
                    callback.onFailure(message, true);
                }
            });
        });
    }
}
