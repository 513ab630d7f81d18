/*
 * The three display styles that repositories such as DefaultNewsRepository return from getStyle.
 */
package jp.bellero.newsviewer.data;

public interface DisplayConfig {
    public enum DisplayStyle {
        SIMPLE,
        NORMAL,
        FIXED
    };
}
