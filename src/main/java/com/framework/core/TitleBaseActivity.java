/*
 * Base activity that wraps a subclass's layout in a shared frame with an optional toolbar and
 * optional pull-to-refresh, and swaps the frame's container between content and loading views.
 * onCreate picks the outer layout, inflates the subclass layout from inflateContentView without
 * attaching it, binds ButterKnife to it, wires toolbar back navigation, then calls
 * initInstanceState and initActivity in that order. findViewById is overridden to search only the
 * content view, so the frame's own views are reached through super.findViewById. The content stays
 * off screen until showContent adds it to the container.
 */
package com.framework.core;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.framework.core.widget.NoneSlidingConflictsLinearLayout;

public abstract class TitleBaseActivity extends BaseActivity {
    private ViewGroup mContentView;
    protected View mVSeparator;
    private NoneSlidingConflictsLinearLayout mContainerLayout;
    private Unbinder mUnbinder;
    protected Toolbar mToolbar;
    protected TextView mRightText;
    protected SwipeRefreshLayout mSwipeRefresh;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the fullscreen check has to
        // come first.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // useSwipeRefreshLayout is read again later, so an override must return the same value
        // each time or mSwipeRefresh can be null when setRefreshing is called.
        setContentView(useSwipeRefreshLayout() ? R.layout.base_container_add_refresh_layout : R.layout.base_container_layout);
        // Uses super because the overridden findViewById searches mContentView, which is still
        // null here.
        mContainerLayout = (NoneSlidingConflictsLinearLayout) super.findViewById(R.id.ll_container);
        // Inflated with the container as parent only for layout params; it stays detached until
        // showContent adds it.
        mContentView = (ViewGroup) getLayoutInflater().inflate(inflateContentView(), mContainerLayout, false);
        if (useSwipeRefreshLayout()) {
            mSwipeRefresh = (SwipeRefreshLayout) super.findViewById(R.id.refresh);
            mSwipeRefresh.setColorSchemeResources(R.color.colorAccent);
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
        }
        // Binds against the content view, so bound views must live in the subclass layout; the
        // Unbinder is released in onDestroy.
        mUnbinder= ButterKnife.bind(this, mContentView);
        // The toolbar is optional in the frame layout, hence the null check below.
        mToolbar = (Toolbar) super.findViewById(R.id.toolbar);
        mVSeparator = super.findViewById(R.id.v_separator);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.mipmap.ic_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Both hooks run after the views and bindings exist; initActivity receives the container,
        // not the content view.
        initInstanceState(savedInstanceState);
        initActivity(mContainerLayout);
    }

    /**
     * 只在内容布局中查找控件, 不调用 super.findViewById 方法
     *
     * @param id 控件 id
     * @return 通过 id 查找的控件
     */
    @Override
    public View findViewById(@IdRes int id) {
        // Frame views such as the toolbar are not found here, and a call before onCreate assigns
        // mContentView throws a NullPointerException.
        return mContentView.findViewById(id);
    }

    /**
     * Assumes the layout has both a toolbar and a separator.
     */
    public void dismissToolbar() {
        mToolbar.setVisibility(View.GONE);
        mVSeparator.setVisibility(View.GONE);
    }

    public void dismissSeparator() {
        mVSeparator.setVisibility(View.GONE);
    }

    public boolean isFullScreen() {
        return false;
    }

    protected void initInstanceState(Bundle savedInstanceState) {
    }

    public boolean useSwipeRefreshLayout() {
        return false;
    }

    protected void refreshData() {

    }

    public void setHeaderTitle(@StringRes int resId) {
        if (mToolbar != null) {
            mToolbar.setTitle(getResources().getString(resId));
        }
    }

    public void setHeaderTitle(String pTitleStr) {
        if (mToolbar != null) {
            mToolbar.setTitle(pTitleStr);
        }
    }

    /**
     * The argument is a color resource id resolved through getResources, not an ARGB value.
     */
    public void setHeaderTitleColor(int color) {
        if (mToolbar != null)
            mToolbar.setTitleTextColor(getResources().getColor(color));
    }

    /**
     * Each call looks the view up in the frame again and replaces its click listener.
     */
    public void showRightTextView(String pText, final String pUrl) {
        mRightText = (TextView) super.findViewById(R.id.tv_right_text);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(pText);
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty url goes to the one-argument hook; null or "" goes to the
                // no-argument hook.
                if (pUrl != null && !TextUtils.isEmpty(pUrl)) {
                    onRightTextViewClick(pUrl);
                } else {
                    onRightTextViewClick();
                }
            }
        });
    }

    /**
     * Looks the view up itself, so it works before showRightTextView, though the view stays hidden
     * until shown.
     */
    public void setRightTextColor(@ColorRes int color) {
        mRightText = (TextView) super.findViewById(R.id.tv_right_text);
        mRightText.setTextColor(getResources().getColor(color));
    }

    public void setRightTextClickable(boolean clickable) {
        mRightText = (TextView) super.findViewById(R.id.tv_right_text);
        mRightText.setClickable(clickable);
    }

    public void showRightTextView(String pText) {
        showRightTextView(pText, null);
    }

    /**
     * 右侧文字带 url 时点击调用 用来跳转到指定界面
     *
     * @param pUrl 跳往指定界面 url
     */
    public void onRightTextViewClick(String pUrl) {

    }

    /**
     * 右侧文字不带 url 时点击调用
     *
     */
    public void onRightTextViewClick() {
    }

    public Toolbar getToolbar(){
        return mToolbar;
    }

    /**
     * Clearing first is needed because a view can have only one parent; since this also detaches
     * mContentView, repeated calls are fine.
     */
    public void showContent() {
        if (mContainerLayout.getChildCount() > 0) {
            mContainerLayout.removeAllViews();
        }
        mContainerLayout.addView(mContentView);
        if (useSwipeRefreshLayout()) {
            // Ends the refresh spinner that refreshData started once the content is back.
            mSwipeRefresh.setRefreshing(false);
        }
    }

    public View getContentView() {
        return mContentView;
    }

    public void showInPageLoadingView() {
        if (mContainerLayout.getChildCount() > 0) {
            mContainerLayout.removeAllViews();
        }
        // Passing the container as root attaches the loading view to it directly.
        getLayoutInflater().inflate(R.layout.loading_view, mContainerLayout);
    }

    /**
     * 页面内加载失败
     *
     * @param errorMsg 加载失败提示语
     */
    public void showErrorView(@Nullable String errorMsg) {
        showErrorView(errorMsg, R.mipmap.ic_no_network);
    }

    /**
     * 页面内加载失败
     *
     * @param pErrorMes      失败提示语
     * @param pErrorIconRes 失败图标资源
     */
    public void showErrorView(@Nullable String pErrorMes, @DrawableRes int pErrorIconRes) {
        // Only the pull-to-refresh spinner is stopped; the container's views are left as they are.
        if (useSwipeRefreshLayout()) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Layout resource inflated as the content view in onCreate.
     */
    public abstract int inflateContentView();

    /**
     * Called once, at the end of onCreate.
     */
    public abstract void initActivity(View containerLayout);

    public void setScrollView(View scrollView) {
        mContainerLayout.setScrollView(scrollView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUnbinder is assigned in onCreate.
        mUnbinder.unbind();
    }
}
