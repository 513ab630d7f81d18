/*
 * Retrofit endpoints for three gzip-named JSON files under the base URL, each in a plain form and
 * a form adding a v query parameter; each distinct v value makes a distinct URL and so a separate
 * OkHttp cache entry.
 */
package jp.bellero.newsviewer.Retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InfoService {
    @GET("info.json.gz")
    Call<InfoResponse> getInfo();

    @GET("info.json.gz")
    Call<InfoResponse> getInfo(@Query("v") long timestamp);

    @GET("info_all.json.gz")
    Call<InfoResponse> getInfoAll();

    @GET("info_all.json.gz")
    Call<InfoResponse> getInfoAll(@Query("v") long timestamp);

    @GET("{category}.json.gz")
    Call<InfoResponse.CategoryResponse> getCategory(@Path("category") String category);

    @GET("{category}.json.gz")
    Call<InfoResponse.CategoryResponse> getCategory(@Path("category") String category, @Query("v") long timestamp);
}
