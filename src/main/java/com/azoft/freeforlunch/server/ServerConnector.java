/*
 * Lazily builds one Retrofit client for the backend, one for Foursquare and two Picasso loaders,
 * each on the first call of its getter. The getters are synchronized on the class, so concurrent
 * first calls still build a single instance. Both Retrofit clients use ConnectionErrorHandler,
 * which decides the exception that replaces a RetrofitError. Only the backend client adds a
 * language header.
 */
package com.azoft.freeforlunch.server;

import android.content.Context;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.app.Free4LunchApplication;
import com.azoft.freeforlunch.server.exceptions.InternalServerException;
import com.azoft.freeforlunch.server.exceptions.NoConnectionToServerException;
import com.azoft.freeforlunch.server.responses.BaseResponse;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.IOException;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * The connections to the backend and to Foursquare, whose base URLs are settings
 * (R.string.server_base_url, R.string.foursquare_base_url), and the two image loaders. Built on
 * first use with the application's context.
 */
public final class ServerConnector {

    /**
     * Each field stays null until its getter runs; once set, it is kept for the life of the
     * process.
     */
    private static Free4LunchApi sApi;
    private static FoursquareApi sFoursquare;
    private static Picasso sPicasso;
    private static Picasso sPicassoWithCache;

    private ServerConnector() {
    }

    public static synchronized Free4LunchApi getApi() {
        if (sApi == null) {
            // The context is set in Free4LunchApplication.onCreate; before that it is null, and
            // getString would throw NullPointerException.
            final Context context = Free4LunchApplication.getContext();
            sApi = new RestAdapter.Builder()
                    .setEndpoint(context.getString(R.string.server_base_url))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(final RequestFacade request) {
                            // Runs for every request, so the header follows the locale in effect
                            // at each call, not the locale when the client was built.
                            request.addHeader(Free4LunchApi.LANGUAGE_HEADER_NAME, GeneralUtils.returnStringLocale());
                        }
                    })
                    .setErrorHandler(new ConnectionErrorHandler(context))
                    .build()
                    .create(Free4LunchApi.class);
        }
        return sApi;
    }

    public static synchronized FoursquareApi getFoursquare() {
        if (sFoursquare == null) {
            final Context context = Free4LunchApplication.getContext();
            sFoursquare = new RestAdapter.Builder()
                    .setEndpoint(context.getString(R.string.foursquare_base_url))
                    .setErrorHandler(new ConnectionErrorHandler(context))
                    .build()
                    .create(FoursquareApi.class);
        }
        return sFoursquare;
    }

    public static synchronized Picasso getPicasso() {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(Free4LunchApplication.getContext()).build();
        }
        return sPicasso;
    }

    /**
     * The loader for the posts' photos, with a memory cache of its own a quarter of the heap.
     */
    public static synchronized Picasso getPicassoWithCache() {
        if (sPicassoWithCache == null) {
            // maxMemory / 4 is in bytes: a 256 MB heap gives a 64 MB limit for this loader's
            // cache, which is kept apart from getPicasso's.
            sPicassoWithCache = new Picasso.Builder(Free4LunchApplication.getContext())
                    .memoryCache(new LruCache((int) (Runtime.getRuntime().maxMemory() / 4)))
                    .build();
        }
        return sPicassoWithCache;
    }

    /**
     * Checks each field first, so it clears only loaders already built and never builds one just
     * to clear it.
     */
    public static synchronized void clearMemoryCache() {
        if (sPicasso != null) {
            PicassoTools.clearAllCache(sPicasso);
        }
        if (sPicassoWithCache != null) {
            PicassoTools.clearAllCache(sPicassoWithCache);
        }
    }

    /**
     * A failure to reach the server is NoNetworkException when the device is offline and
     * NoConnectionToServerException otherwise; an answer the server gave as an error is an
     * InternalServerException with the parsed body.
     */
    private static final class ConnectionErrorHandler implements ErrorHandler {

        private final Context mContext;

        ConnectionErrorHandler(final Context context) {
            mContext = context;
        }

        @Override
        public Throwable handleError(final RetrofitError error) {
            // NETWORK means the request got no answer. If checkInternet throws IOException the
            // device is offline; otherwise the server is taken as unreachable.
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                try {
                    GeneralUtils.checkInternet(mContext);
                } catch (IOException offline) {
                    return offline;
                }
                return new NoConnectionToServerException();
            }
            // UNEXPECTED errors are passed on unchanged as the RetrofitError.
            if (error.getKind() == RetrofitError.Kind.UNEXPECTED) {
                return error;
            }
            BaseResponse body;
            // Any other kind carries a response: the body is read as BaseResponse, and a body that
            // cannot be read becomes null instead of hiding the HTTP error.
            try {
                body = (BaseResponse) error.getBodyAs(BaseResponse.class);
            } catch (RuntimeException unreadable) {
                body = null;
            }
            return new InternalServerException(error, mContext, body);
        }
    }
}
