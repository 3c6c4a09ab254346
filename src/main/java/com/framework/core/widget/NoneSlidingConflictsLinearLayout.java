package com.framework.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新只在内部滚动控件滚到顶部时才触发, 解决滑动冲突
 */
public class NoneSlidingConflictsLinearLayout extends LinearLayout {

    private View mScrollView;

    public NoneSlidingConflictsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(View scrollView) {
        mScrollView = scrollView;
    }

    // SwipeRefreshLayout asks its child whether it can still scroll up before it starts a refresh.
    @Override
    public boolean canScrollVertically(int direction) {
        return mScrollView != null ? mScrollView.canScrollVertically(direction) : super.canScrollVertically(direction);
    }
}
