/*
 * Lays out the tab views in a row and draws beneath them the selection indicator, a full-width
 * bottom border and short dividers between tabs. SlidingTabLayout feeds it the current page and
 * fractional offset through setScrollPosition. onDraw slides the indicator and blends its colour
 * toward the next tab by that fraction. Colours come from a custom colorizer when one is set, and
 * otherwise from the built-in ColorScheme. Setting colours on the built-in scheme drops the custom
 * colorizer.
 */
package jp.bellero.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import jp.bellero.impressviewer.R;

class TabStripView extends LinearLayout
{
    /**
     * Default colorizer. Colour arrays are read cyclically, so with two indicator colours,
     * position 3 uses index 1.
     */
    private static class ColorScheme
            implements SlidingTabLayout.TabColorizer
    {
        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors)
        {
            indicatorColors = colors;
        }

        private int[] indicatorColors;

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setDividerColors(int... colors)
        {
            dividerColors = colors;
        }

        private int[] dividerColors;
    }

    /**
     * Index of the tab the indicator starts from. positionOffset, from 0 up to 1, is how far the
     * indicator has moved toward the next tab.
     */
    private int selectedPosition;
    private float positionOffset;

    private final Paint bottomBorderPaint;
    private final Paint selectedIndicatorPaint;
    private final Paint dividerPaint;
    private final float dividerHeightRatio;
    private final int bottomBorderThickness;
    private final int selectedIndicatorThickness;
    private final int bottomBorderColor;
    private final ColorScheme defaultColorizer;
    private SlidingTabLayout.TabColorizer customTabColorizer;

    TabStripView(Context context)
    {
        this(context, null);
    }

    TabStripView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Without this, LinearLayout skips onDraw, so the indicator and dividers would not be
        // drawn.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int foregroundColor = outValue.data;
        // Alpha 0 makes the bottom border fully transparent while keeping the foreground's RGB.
        bottomBorderColor = withAlpha(foregroundColor, (byte) 0);

        defaultColorizer = new ColorScheme();

        final TypedValue accentValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, accentValue, true);
        defaultColorizer.setIndicatorColors(new int[]{accentValue.data});
        // Default dividers are also transparent, while the indicator uses the theme accent colour.
        defaultColorizer.setDividerColors(new int[]{withAlpha(foregroundColor, (byte) 0)});

        // 2 dp, shared by the border and the indicator. At density 3.0 that is 6 px.
        bottomBorderThickness = (int) (density * 2);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        selectedIndicatorThickness = bottomBorderThickness;
        selectedIndicatorPaint = new Paint();
        dividerHeightRatio = 0.5f;
        dividerPaint = new Paint();
        // Dividers are 1 dp wide and, through dividerHeightRatio, half the strip's height.
        dividerPaint.setStrokeWidth((int) (density * 1));
    }

    // UTILITY METHODS.
    private static int withAlpha(int color, byte alpha)
    {
        // Replaces only the alpha channel and keeps the red, green and blue of color.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Weights color1 by ratio and color2 by its complement, channel by channel, and the result is
     * always opaque. For example, red values of 255 and 0 at ratio 0.25 give 63 after truncation.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    void setScrollPosition(int position, float positionOffset)
    {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;

        // Redraws so the indicator follows the new position.
        invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer)
    {
        this.customTabColorizer = customTabColorizer;

        invalidate();
    }

    void setSelectedIndicatorColors(int... colors)
    {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultColorizer.setIndicatorColors(colors);

        invalidate();
    }

    void setDividerColors(int... colors)
    {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The ratio is clamped to the range 0 to 1 before scaling. With 0.5 and a 96 px strip, the
        // dividers are 48 px tall and start 24 px down.
        final int dividerHeight = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);

        // Thick colored underline below the current selection
        if (childCount > 0) {
            SlidingTabLayout.TabColorizer localTabColorizer;
            if (customTabColorizer != null)
                localTabColorizer = customTabColorizer;
            else
                localTabColorizer = defaultColorizer;

            final View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = localTabColorizer.getIndicatorColor(selectedPosition);

            // Only applies mid-scroll and when a next tab exists, since the last tab has none to
            // move toward.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                final int nextColor = localTabColorizer.getIndicatorColor(selectedPosition + 1);
                // At offset 0 the current colour is kept, and values near 1 approach the next
                // colour.
                if (color != nextColor)
                    color = blendColors(nextColor, color, positionOffset);

                final View nextTitle = getChildAt(selectedPosition + 1);
                // Both edges are interpolated linearly. For example, a current left of 0, a next
                // left of 200 and an offset of 0.25 give a left of 50.
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // Drawn as a band of indicator thickness flush with the bottom edge.
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeight) / 2;
        // One divider per gap, drawn at each tab's right edge, so the last tab gets none.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = getChildAt(i);
            SlidingTabLayout.TabColorizer localTabColorizer;
            if (customTabColorizer != null) {
                localTabColorizer = customTabColorizer;
            } else {
                localTabColorizer = defaultColorizer;
            }
            dividerPaint.setColor(localTabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeight, dividerPaint);
        }
    }
}
