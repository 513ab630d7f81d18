/*
 * Shows a horizontally scrolling row of tab titles kept in step with a ViewPager. setViewPager
 * rebuilds the TabStripView child with one view per page and installs an internal page listener.
 * That listener moves the strip's indicator, scrolls this view so the active tab is centred,
 * recolours the titles, and forwards every event to the listener given through
 * setOnPageChangeListener. Clicking a tab finds its index in the strip and sets that page, which
 * comes back through the same listener. centerOffset is shared state: the page listener computes
 * it on each selection and scrollToTab subtracts it.
 */
package jp.bellero.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Simple implementation of tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView
{
    /**
     * Allows complete control over the colors drawn in the tab layout.  Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer
    {
        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);
    }

    /**
     * The only child of this scroll view. It holds the tab views and draws the indicator.
     */
    private final TabStripView tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * When nonzero, tabs are inflated from this layout, and tabTitleResId names the title TextView
     * inside it. At zero, the default TextView is used.
     */
    private int tabLayoutResId;
    private int tabTitleResId;
    /**
     * Pixels subtracted from a tab's left edge to centre it. It is zero until the first page
     * selection.
     */
    private int centerOffset;
    private int unselectedTextColor;
    private int selectedTextColor;

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        tabStrip = new TabStripView(context);
        // With fill viewport set, the strip stretches to at least this view's width, so a few tabs
        // still fill the row.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void populateTabStrip()
    {
        // Requires viewPager and its adapter to be set. setViewPager calls this only for a
        // non-null pager.
        final PagerAdapter adapter = viewPager.getAdapter();
        final SlidingTabLayout.TabClickListener tabClickListener = new SlidingTabLayout.TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++)
        {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabLayoutResId != 0)
            {
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabTitleResId);
            }

            // When no layout resource is set or inflation gives nothing, a styled TextView is made
            // instead.
            if (tabView == null)
                tabView = createDefaultTabView(getContext());

            if (tabTitleView == null && TextView.class.isInstance(tabView))
                tabTitleView = (TextView) tabView;

            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
            int tabTextColor = tv.data;
            // This colour is temporary, because updateTabSelection below replaces it with the
            // selected or unselected colour.
            tabTitleView.setTextColor(tabTextColor);
            tabTitleView.setText(adapter.getPageTitle(i));
            // All tabs share one click listener, which finds the clicked view by its position in
            // the strip.
            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }

        // save tab colors.
        resolveTabColors();

        // current tab selected.
        updateTabSelection(0);
    }

    /**
     * Gives the tab at position the selected colour and every other tab the unselected one,
     * casting each strip child to TextView.
     */
    private void updateTabSelection(int position)
    {
        // update text colors.
        for (int i = 0; i< tabStrip.getChildCount(); ++i) {
            final TextView tv = (TextView)tabStrip.getChildAt(i);
            tv.setTextColor(i == position ? selectedTextColor : unselectedTextColor);
        }
    }

    /**
     * Scrolls so that the tab at tabIndex, shifted by positionOffset pixels, sits centred.
     * Out-of-range indexes are ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset)
    {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount)
            return;

        final View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null)
        {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest is not shifted, so the strip scrolls to its start. Example: a
            // 1000 px wide layout and a 200 px tab give centerOffset 400, so a tab with left edge
            // 900 scrolls to 500, leaving 400 px on each side of it.
            if (tabIndex > 0 || positionOffset > 0)
                targetScrollX -= centerOffset;

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Selected titles use the theme's primary text colour and unselected ones use the
     * disabled-only variant. tv.data holds the resolved colour value.
     */
    private void resolveTabColors()
    {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        selectedTextColor = tv.data;

        tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimaryDisableOnly, tv, true);
        unselectedTextColor = tv.data;
    }

    /**
     * Create a default view to be used for tabs.
     */
    protected TextView createDefaultTabView(Context context)
    {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);

        // calculate text size.
        float density = getResources().getDisplayMetrics().density;
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.labelTextSize, tv, true);
        // The theme dimension in pixels is divided by density and then applied as sp. For example,
        // 28 px at density 2.0 gives 14 sp. The int cast drops any fraction.
        int textSize = (int)(getResources().getDimension(tv.resourceId) / density);

        // set text size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        // Setup ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // selectableItemBackground gives the theme's pressed-state background for the tab.
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        // text to upper case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            textView.setAllCaps(true);

        // Set padding.
        final int padding = (int) (14 * density);
        // The padding is 14 dp on each side, which is 42 px at density 3.0.
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Restores the scroll position for the current page once attached, with no offset.
        if (viewPager != null)
            scrollToTab(viewPager.getCurrentItem(), 0);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer)
    {
        // The colorizer takes precedence when drawing until setDividerColors or
        // setSelectedIndicatorColors clears it.
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors)
    {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} to listen for events on the view pager backing tabs.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        // The internal listener on the pager forwards every event here. Installing it replaces any
        // listener already on the pager, so outside code should listen through this method.
        this.pageChangeListener = listener;
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors)
    {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the {@link ViewPager} to use as the backing tabs.
     */
    public void setViewPager(ViewPager viewPager)
    {
        // Old tabs are removed first so a second call does not append a duplicate set. A null
        // pager leaves the strip empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null)
        {
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
        }
    }

    private class TabClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            for (int i = 0; i < tabStrip.getChildCount(); i++)
            {
                if (v == tabStrip.getChildAt(i))
                {
                    // Setting the page routes back through PageChangeListener, which updates the
                    // strip and the scroll position.
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * Last state reported by onPageScrollStateChanged. It starts at 0, which is
         * SCROLL_STATE_IDLE.
         */
        private int scrollState;

        private void updateCenterOffset(int tabIndex) {
            int centerX  = getWidth();
            View tabView = tabStrip.getChildAt(tabIndex);
            int childX   = tabView.getWidth();

            // This is half the leftover width once the tab is placed, for example (1000 - 200) / 2
            // = 400.
            centerOffset = (centerX - childX) / 2;
        }

        @Override
        public void onPageSelected(int position)
        {
            updateCenterOffset(position);

            // Only runs when idle, such as after a programmatic page change. While the pager is
            // dragging or settling, onPageScrolled already moves the indicator and the scroll
            // position.
            if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0.0f);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null)
                pageChangeListener.onPageSelected(position);

            // Title colours change only on selection, not during partial scrolls.
            updateTabSelection(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            int childCount = tabStrip.getChildCount();
            if (childCount == 0 || position < 0 || position >= childCount)
                return;

            // The strip moves its indicator toward the next tab by the same fraction.
            tabStrip.setScrollPosition(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Example: halfway to the next page with a 200 px tab gives offset 0.5 and 100 px of
            // extra scroll.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            // Stored so onPageSelected can tell an idle selection from one that happens during a
            // swipe.
            this.scrollState = state;

            if (pageChangeListener != null)
                pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
