// Stand-in for OkGo 3.x request base: the shared part of the chain; execute runs the call on OkHttp
// and answers the callback on the main thread, unless the call was cancelled by its tag.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request<T, R>> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Object tag;

    /**
     * Only the url is kept here; the library's constructor also copies OkGo's common params and
     * headers, and its retry and cache settings, into each new request.
     */
    Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        if (params != null) this.params.urlParamsMap.putAll(params.urlParamsMap);
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder newBuilder();

    public void execute(AbsCallback<T> callback) {
        Call call = OkGo.getInstance().getOkHttpClient().newCall(newBuilder().tag(tag).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, new Response<>(null, e, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    response = new Response<>(raw.isSuccessful() ? callback.convertResponse(raw) : null, null, raw);
                } catch (Throwable e) {
                    response = new Response<>(null, e, raw);
                } finally {
                    raw.close();
                }
                deliver(call, callback, response);
            }
        });
    }

    private void deliver(Call call, AbsCallback<T> callback, Response<T> response) {
        MAIN.post(() -> {
            if (call.isCanceled()) return;
            if (response.isSuccessful()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }
}
