package jp.bellero.newsviewer.data;

/**
 * One article as NewsRepository builds it. Two articles are equal when their ids are, so a list
 * can skip an article it already shows.
 */
public class Article {
    public final String id;
    public final String title;
    public final String url;
    public final String imageUrl;
    public final String author;
    public final String color;
    public final String text;
    public final long date;

    public Article(String id, String title, String url, String imageUrl, String author, String color, String text, long date) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.author = author;
        this.color = color;
        this.text = text;
        this.date = date;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Article && id != null && id.equals(((Article) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
