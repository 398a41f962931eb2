/*
 * Gathers the url, params, raw body, callbacks and loader choice, then build hands them to a new
 * RestClient. Build passes the builder's own params map rather than a copy, so params added after
 * build also reach that client.
 */
package com.mivorix.changehome.net;

import android.content.Context;

import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.ui.loader.LoaderStyle;

import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Collects one request for RestClient: every call returns the builder, params merge and a null
 * value is left out.
 */
public class RestClientBuilder {

    private String mUrl;
    private final WeakHashMap<String, Object> mParams = new WeakHashMap<>();
    private ISuccess mSuccess;
    private IFailure mFailure;
    private IError mError;
    private RequestBody mBody;
    private Context mContext;
    private boolean mShowLoader;

    RestClientBuilder() {
    }

    public final RestClientBuilder url(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * Copies entries one by one through the single-pair form, so null values are skipped here too,
     * and a key already present takes the later value.
     */
    public final RestClientBuilder params(WeakHashMap<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            params(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * A null value is dropped rather than sent. For example, params("page", null) leaves any
     * earlier page value in place, since nothing is removed.
     */
    public final RestClientBuilder params(String key, Object value) {
        if (value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    /**
     * The JSON text is sent as the whole request body.
     */
    public final RestClientBuilder raw(String raw) {
        // Once a body is set, post sends it as the whole request, and the params are then not
        // sent.
        this.mBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), raw);
        return this;
    }

    public final RestClientBuilder success(ISuccess success) {
        this.mSuccess = success;
        return this;
    }

    public final RestClientBuilder failure(IFailure failure) {
        this.mFailure = failure;
        return this;
    }

    public final RestClientBuilder error(IError error) {
        this.mError = error;
        return this;
    }

    /**
     * Shows the default loader while the request runs.
     */
    public final RestClientBuilder loader(Context context) {
        return loader(context, LoaderStyle.BallSpinFadeLoaderIndicator);
    }

    /**
     * A null style shows no loader.
     */
    public final RestClientBuilder loader(Context context, LoaderStyle style) {
        // Only whether the style is null is kept. Any non-null style shows the same CustomProgress
        // spinner, and with a null style build passes no context.
        this.mContext = context;
        this.mShowLoader = style != null;
        return this;
    }

    public final RestClient build() {
        return new RestClient(mUrl, mParams, mSuccess, mFailure, mError, mBody,
                mShowLoader ? mContext : null);
    }
}
