package vn.tordavio.wifimaps.fab;

import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;

import vn.tordavio.wifimaps.R;

/**
 * Hides the FAB when scrolling down and shows it when scrolling up. This happens only while the
 * first visible item is unchanged and the offset has moved by more than minSignificantScroll.
 */
public abstract class AbsListScrollDetector implements AbsListView.OnScrollListener {
    /**
     * the listView which is being tracked for scrolling events
     */
    private AbsListView listView;
    /**
     * The minimum amount of scroll that is considered to be meaningful.
     */
    private int minSignificantScroll;
    /**
     * Keeps track of the last observed first visible item.
     */
    private int lastFirstVisibleItem;
    /**
     * Keeps track of the last observed position, so that we know which direction we're scrolling in.
     */
    public int lastScrollOffset;
    /**
     * Notified when the FAB should be shown or hidden.
     */
    private FabScrollCallback callback;
    /**
     * The scroll offset at the last significant scroll.
     */
    private int lastPosition;

    /**
     * Reads the minimum significant scroll from the resources.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Resources resources = view.getContext().getResources();
        // Until the first scroll-state change, minSignificantScroll is 0, so any nonzero offset
        // change counts as significant.
        minSignificantScroll = resources.getDimensionPixelOffset(R.dimen.fab_min_significant_scroll);
    }

    /**
     * Notify the callback, with a significant scroll
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The offset is 0 when no list is set or the list has no children.
        int scrollOffset = computeScrollOffset();
        if (callback != null) {
            // The && short-circuits: when the first visible item changed, lastScrollOffset is not
            // updated. lastFirstVisibleItem, however, is always updated.
            if (isSameFirstVisibleItem(firstVisibleItem) && isSignificantChange(scrollOffset)) {
                // lastPosition changes only on significant scrolls, so the direction is measured
                // from the last significant offset.
                if (isScrollingDown(scrollOffset)) callback.hide();
                else callback.show();
            }
        }
    }

    /**
     * Sets the callback notified on significant scrolls.
     */
    public void setCallback(FabScrollCallback callback) {
        this.callback = callback;
    }

    /**
     * Check if we're scrolling down or up, by comparing the position of the last object for this event, to the new position.
     */
    private boolean isScrollingDown(int position) {
        boolean isScrollingDown = (position > lastPosition);
        lastPosition = position;
        return isScrollingDown;
    }

    /**
     * Check if the amount scrolled is significant enough.
     *
     * @param position - the current scroll offset
     */
    private boolean isSignificantChange(int position) {

        // The comparison is strict, so a change equal to the threshold is ignored. Small steps
        // accumulate until they exceed it.
        boolean isSignificantScroll = Math.abs(lastScrollOffset - position) > minSignificantScroll;
        if (isSignificantScroll) {
            lastScrollOffset = position;
        }
        return isSignificantScroll;
    }

    /**
     * Check if the first visible item is unchanged since the last scroll event.
     */
    private boolean isSameFirstVisibleItem(int firstVisibleItem) {
        boolean isSameFirstVisibleItem = (firstVisibleItem == lastFirstVisibleItem);
        lastFirstVisibleItem = firstVisibleItem;
        return isSameFirstVisibleItem;
    }

    /**
     * Check how much we're scrolling, so we know if the scroll is meaningful.
     */
    private int computeScrollOffset() {
        int firstVisiblePosition = 0;
        int top = 0;

        if (listView != null && listView.getChildAt(0) != null) {
            View child0 = listView.getChildAt(0);
            firstVisiblePosition = listView.getFirstVisiblePosition();
            int itemViewHeight = child0.getHeight();
            int firstTopViewHeight = child0.getTop();
            // Assumes every row has the first child's height. For example, position 3, height 100
            // and top -20 give 320.
            top = (firstVisiblePosition * itemViewHeight) - firstTopViewHeight;
        }
        return top;
    }

    /**
     * Sets the list whose scroll offset is tracked.
     */
    public void setListView(AbsListView listView) {
        this.listView = listView;
    }
}
