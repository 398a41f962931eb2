/*
 * Sends one HTTP request built by RestClientBuilder through a shared Retrofit service that returns
 * bodies as plain strings. The get method sends a GET with the params. The post method sends a
 * POST with the params or, when a raw body was set, a raw POST of that body. An optional busy
 * dialog is shown before the call is queued and is closed on the main thread before the matching
 * callback runs.
 */
package com.mivorix.changehome.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivorix.changehome.constant.Urls;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.ui.CustomProgress;

import java.util.WeakHashMap;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One request to the app server through RestService. The base URL is the setting
 * "changehome.base.url", Urls.BASE_URL by default. Callbacks run on the main thread: success gets
 * the body of a 2xx reply, error the HTTP code and message of any other reply, failure a request
 * that got no reply.
 */
public class RestClient {

    /**
     * Every reply and failure is posted through this main-thread handler before the loader is
     * closed or a callback runs.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Caches the service shared by all clients, together with the base URL it was built for.
     */
    private static String sBaseUrl;
    private static RestService sService;

    private final String mUrl;
    private final WeakHashMap<String, Object> mParams;
    private final ISuccess mSuccess;
    private final IFailure mFailure;
    private final IError mError;
    private final RequestBody mBody;
    private final Context mLoaderContext;
    private CustomProgress mLoader;

    RestClient(String url, WeakHashMap<String, Object> params, ISuccess success, IFailure failure,
               IError error, RequestBody body, Context loaderContext) {
        this.mUrl = url;
        this.mParams = params;
        this.mSuccess = success;
        this.mFailure = failure;
        this.mError = error;
        this.mBody = body;
        this.mLoaderContext = loaderContext;
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    /**
     * Synchronized so that concurrent first requests build only one service. The service is
     * rebuilt only when the property now differs from the cached URL: after the property changes
     * from the default to another host, the next request builds a new Retrofit instance and later
     * ones reuse it.
     */
    private static synchronized RestService getRestService() {
        String baseUrl = System.getProperty("changehome.base.url", Urls.BASE_URL);
        if (sService == null || !baseUrl.equals(sBaseUrl)) {
            sService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(RestService.class);
            sBaseUrl = baseUrl;
        }
        return sService;
    }

    private void request(HttpMethod method) {
        final RestService service = getRestService();
        Call<String> call;
        switch (method) {
            case GET:
                call = service.get(mUrl, mParams);
                break;
            case POST:
                call = service.post(mUrl, mParams);
                break;
            case POST_RAW:
                call = service.postRaw(mUrl, mBody);
                break;
            // Any other method value returns before the loader is shown, so no request is sent and
            // no callback ever runs.
            default:
                return;
        }
        // The dialog is created here, on the thread that calls get or post, so that thread must be
        // able to show a dialog, normally the main thread.
        if (mLoaderContext != null) {
            mLoader = CustomProgress.show(mLoaderContext, null, false, null);
        }
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoader();
                        // A 2xx reply goes to success with the body as received. Any other code
                        // goes to error; a 404, for example, arrives as 404 with the status
                        // message. If the matching callback is unset, the reply is dropped.
                        if (response.isSuccessful()) {
                            if (mSuccess != null) {
                                mSuccess.onSuccess(response.body());
                            }
                        } else if (mError != null) {
                            mError.onError(response.code(), response.message());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoader();
                        if (mFailure != null) {
                            mFailure.onFailure();
                        }
                    }
                });
            }
        });
    }

    private void stopLoader() {
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.cancel();
        }
    }

    public final void get() {
        request(HttpMethod.GET);
    }

    public final void post() {
        request(mBody == null ? HttpMethod.POST : HttpMethod.POST_RAW);
    }
}
