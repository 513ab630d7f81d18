/*
 * Gson model of the info JSON: the top level holds api_url and an items list of categories, and
 * each category holds its own items list of articles, so the same key names a different list at
 * each level. InfoService returns the whole tree for the info files and a lone CategoryResponse
 * for a single category file.
 */
package jp.bellero.newsviewer.Retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InfoResponse {
    @SerializedName("api_url")
    public String apiUrl;

    @SerializedName("items")
    public List<CategoryResponse> categories;

    public class CategoryResponse {
        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("base_url")
        public String baseUrl;

        @SerializedName("logo_url")
        public String logoUrl;

        @SerializedName("color")
        public String color;

        @SerializedName("items")
        public List<ArticleResponse> articles;

        public class ArticleResponse {
            @SerializedName("id")
            public String id;

            @SerializedName("category_id")
            public String categoryId;

            @SerializedName("title")
            public String title;

            @SerializedName("summary")
            public String summary;

            @SerializedName("author")
            public String author;

            @SerializedName("url")
            public String url;

            /**
             * Like url, it is joined with the category's base_url by NewsRepository before use.
             */
            @SerializedName("thumbnail_url")
            public String thumbnailUrl;

            @SerializedName("color")
            public String color;

            /**
             * Kept as text; NewsRepository turns it into a number with AppUtils.parseTimestamp.
             */
            @SerializedName("date")
            public String date;
        }
    }
}
