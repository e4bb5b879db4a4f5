/*
 * Coordinator layout behavior that makes its child depend on any ViewPager sibling and logs
 * dependency changes, nested scroll starts and nested flings, returning the base Behavior's result
 * for each. A RecyclerView can be attached through setRecyclerView, and updatedEnabled derives the
 * enabled flag from it. The flag becomes true only when the recycler has an adapter and a layout
 * manager and its first visible position is below 5.
 */
package com.peltatec.androidapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrotec.android.util.LogUtil;

public class CustomAppBarBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Recomputed from scratch by updatedEnabled; false whenever the recycler, adapter or layout
     * manager is missing.
     */
    private boolean enabled = false;
    private RecyclerView recyclerView;

    public CustomAppBarBehavior() { super(); }

    public CustomAppBarBehavior(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * A ViewPager of any subclass counts as a dependency, so CoordinatorLayout calls
     * onDependentViewChanged when it moves or resizes.
     */
    @Override public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof ViewPager;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Logs the pager's translation minus its height, clamped to at most zero, so translationY
        // 0 with height 600 logs -600; nothing is applied to the child.
        LogUtil.d("onDependentViewChanged() translationY = " + Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull View child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int axes,
                                       int type) {

        LogUtil.d("onStartNestedScroll()");
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public boolean onNestedFling(
            @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull View child,
            @NonNull View target,
            float velocityX,
            float velocityY,
            boolean consumed) {

        LogUtil.d("onDependentViewChanged()");
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    /**
     * Starts from false, so any missing piece along the way leaves the behavior disabled.
     */
    private void updatedEnabled() {
        enabled = false;
        if (recyclerView != null) {
            // Get RecyclerView.Adapter.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.getItemCount();
                // Get RecyclerView.LayoutManager.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // Layout managers other than LinearLayoutManager keep this 0 and therefore
                    // count as near the top.
                    int firstItem = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                        // findFirstVisibleItemPosition returns -1 (NO_POSITION) when nothing is
                        // visible, and taking the absolute value turns that into 1, which still
                        // counts as near the top.
                        if (firstItem < 0) {
                            firstItem = Math.abs(firstItem);
                        }

                        LogUtil.d("firstItem = " + firstItem);
                    }
                    // True for first visible positions 0 through 4.
                    enabled = (firstItem < 5);
                }
            }
        }

    }

    /**
     * Needed before updatedEnabled can yield true; passing null makes the next update yield false.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

} // end class
