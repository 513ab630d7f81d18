/*
 * Builds an InfoService for a given base URL: a Gson converter maps the JSON bodies onto
 * InfoResponse, and an OkHttp client with two pass-through interceptors and a disk cache carries
 * the requests. The Cache object sits in a static field, so the first service NewsRepository
 * builds and any later one for a new API URL share it while the folder stays the same.
 */
package jp.bellero.newsviewer.Retrofit;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InfoServiceFactory {
    // Shared by the services built over the same folder, so that one disk cache holds it.
    private static Cache cache;

    public static InfoService createInfoService(Context context, String url) {
        // The explicit @SerializedName keys on the response fields take precedence over this
        // naming policy.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        // Rebuilds the request with no changes and forwards it down the chain.
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request newRequest = originalRequest.newBuilder()
                        .build();
                return chain.proceed(newRequest);
            }
        });

        // Uses the application context's cache folder, so any Context passed in resolves to the
        // same path.
        File httpCacheDirectory = new File(context.getApplicationContext().getCacheDir(), "responses");
        if(!httpCacheDirectory.exists()) httpCacheDirectory.mkdirs();
        // Replaced only on first use or when the folder differs; the cap is 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        if (cache == null || !cache.directory().equals(httpCacheDirectory))
            cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
        client.cache(cache);
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                Response responseCache = originalResponse.newBuilder()
                        .build();
                return responseCache;
            }
        });

        // Retrofit rejects a base URL that doesn't end in a slash, so url must end with one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(InfoService.class);
    }
}
