/*
 * Lets the user pick, place and size a logo overlay, and saves that setup separately for each
 * screen orientation. A grid lists two built-in logos, an optional custom image and an add tile.
 * Tapping a tile shows it in the LogoView, while drags on the root area move it sideways or scale
 * it. Showing the layout or calling orientationChange reads the saved JSON for the current
 * orientation from SettingDataCenter and rebuilds both the preview and the grid from it. Confirm
 * writes the current logo for the current orientation, copies its type, size and image into the
 * other orientation while keeping that orientation's own position, and then calls the listener.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.LogoStatusBean;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.arclive.utils.FileUtil;
import com.framework.core.utils.AppUtil;
import com.framework.core.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LogoSettingLayout extends RelativeLayout {
    /**
     * Receives add-tile taps and confirm; both calls are skipped while it is null.
     */
    private OnLogoListener mOnLogoListener;

    @BindView(R.id.grid_view)
    GridView mGridView;
    private LogoAdapter mLogoAdapter;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;
    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;
    @BindView(R.id.logo_view)
    LogoView mLogoView;

    private Context mContext;
    /**
     * Last touch point seen by the root's touch listener. It is reset on each down and each move,
     * so every move works on the step since the previous event, not since the finger went down.
     */
    private float mLastX;
    private float mLastY;
    private static final String TAG = "ARC_LIVE";

    /**
     * Reloads the saved setup for whatever orientation the configuration now reports, so the
     * preview and grid switch to that orientation's config.
     */
    public void orientationChange() {
        initLogo();
    }

    public LogoView getLogoView() {
        return mLogoView;
    }

    public interface OnLogoListener {
        public void onAddClick();

        public void onConfirm();
    }

    public void setOnLogoListener(OnLogoListener logoListener) {
        this.mOnLogoListener = logoListener;
    }

    public LogoSettingLayout(Context context) {
        this(context, null);
    }

    public LogoSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * 展示自定义logo
     */
    public void updateCustomLogo(String path) {
        Log.d(TAG, "LogoSettingLayout updateCustomLogo() path=" + path);
        // When FileUtil.compressBitmap returns null, a toast is shown and the grid and preview are
        // left as they were.
        if (mLogoAdapter != null) {
            // 自定义，压缩出一张新图，存在/sdcard/temp/
            Bitmap bitmap = FileUtil.compressBitmap(path);
            if (bitmap == null) {
                ToastUtil.showToast("图片读取失败");
            } else {
                // The file name is the current time in milliseconds, so each pick gets a new file,
                // and the custom tile points at this compressed copy rather than at the picked
                // path.
                String savePath = "/sdcard/temp/";
                String fileName = System.currentTimeMillis() + ".png";
                FileUtil.saveBitmap(bitmap, savePath, fileName);
                mLogoAdapter.updateCustomLogo(savePath + fileName);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each change to visible resets the preview and grid to the saved config, so moves,
        // scaling or picks made since the last confirm are dropped.
        if (visibility == View.VISIBLE) {
            // 显示logo的layout， 加载已有配置
            initLogo();
        }
    }

    private void initLogo() {
        Log.d(TAG, "LogoSettingLayout initLogo()");
        // An orientation that is neither landscape nor portrait leaves logoStr empty, and it is
        // handled like having no saved logo.
        int orientation = getResources().getConfiguration().orientation;
        String logoStr = "";
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // 横屏
            logoStr = SettingDataCenter.getInstance().getLandscapeLogo();
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // 竖屏
            logoStr = SettingDataCenter.getInstance().getPortraitLogo();
        }
        LogoStatusBean logoStatusBean = null;
        if (!TextUtils.isEmpty(logoStr)) {
            Gson gson = new Gson();
            logoStatusBean = gson.fromJson(logoStr, LogoStatusBean.class);
        }
        // With no saved config, the preview is hidden and the three default tiles show with none
        // checked. Otherwise the preview takes the saved logo and the grid marks its tile.
        if (logoStatusBean == null) {
            mLogoView.setVisibility(View.GONE);
            mLogoAdapter.setData(buildData());
        } else {
            initLogoParam(logoStatusBean);
            mLogoAdapter.setData(buildData(logoStatusBean));
        }
    }

    /**
     * Shows the preview with the saved type and image path, and hands the saved width, height, top
     * and left to LogoView.setRlLogoParam.
     */
    private void initLogoParam(LogoStatusBean logoStatusBean) {
        mLogoView.setVisibility(View.VISIBLE);
        mLogoView.setLogo(logoStatusBean.getType(), logoStatusBean.getPath());
        mLogoView.setRlLogoParam(logoStatusBean.getWidth(), logoStatusBean.getHeight(), logoStatusBean.getTop(), logoStatusBean.getLeft());
    }

    /**
     * Serialises the preview into both orientation slots. Type -1, set when the selected logo is
     * removed, clears both slots. Otherwise the current orientation gets the full state. The other
     * gets the same type, size and path but keeps its earlier top and left, or LogoView's initial
     * position when it had none saved.
     */
    private void saveLogoStatus() {
        Gson gson = new Gson();
        int orientation = getResources().getConfiguration().orientation;
        String portraitStr = "";
        String landscapeStr = "";
        LogoStatusBean logoStatusBean = new LogoStatusBean();
        logoStatusBean.setType(mLogoView.getType());

        // 获取itemlogo参数
        MarginLayoutParams lp = mLogoView.getRlLogoParam();
        int itemLogoWidth = lp.width;
        int itemLogoHeight = lp.height;
        int leftOffset = mLogoView.getLeftOffset();
        int topOffset = mLogoView.getTopOffset();
        // Saved positions are the layout margins minus LogoView's offsets: a topMargin of 120 with
        // a top offset of 40 is stored as 80.
        int itemLogoTop = lp.topMargin - topOffset;
        int itemLogoLeft = lp.leftMargin - leftOffset;

        logoStatusBean.setWidth(itemLogoWidth);
        logoStatusBean.setHeight(itemLogoHeight);
        logoStatusBean.setTop(itemLogoTop);
        logoStatusBean.setLeft(itemLogoLeft);
        logoStatusBean.setPath(mLogoView.getPath());

        // 未选择logo时清空横竖屏配置
        if (mLogoView.getType() == -1) {
            SettingDataCenter.getInstance().setPortraitLogo(portraitStr);
            SettingDataCenter.getInstance().setLandscapeLogo(landscapeStr);
            return;
        }
        if (Configuration.ORIENTATION_LANDSCAPE == orientation ) {
            // 横屏保存新配置，竖屏读取旧配置更新
            landscapeStr = gson.toJson(logoStatusBean);

            // The landscape JSON was taken before this same bean's top and left are overwritten
            // below, so it keeps the current position while the portrait JSON gets the older one.
            int portraitTop = 0;
            int portraitLeft = 0;
            portraitStr = SettingDataCenter.getInstance().getPortraitLogo();
            if (!TextUtils.isEmpty(portraitStr)) {
                // 竖屏有配置，取旧配置
                LogoStatusBean portraitLogoBean = gson.fromJson(portraitStr, LogoStatusBean.class);
                portraitTop = portraitLogoBean.getTop();
                portraitLeft = portraitLogoBean.getLeft();
            } else {
                // 竖屏无配置, 取初始位置
                portraitTop = mLogoView.getInitTop();
                // The initial left is computed from the window height that AppUtil reports.
                portraitLeft = mLogoView.getInitLeft(AppUtil.getWindowHeight(mContext));
            }

            logoStatusBean.setTop(portraitTop);
            logoStatusBean.setLeft(portraitLeft);
            portraitStr = gson.toJson(logoStatusBean);

        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // 竖屏保存新配置，横屏读取旧配置更新
            portraitStr = gson.toJson(logoStatusBean);

            // Mirrors the landscape branch: portrait is serialised first, then the bean is reused
            // for landscape with that orientation's earlier or initial position.
            int landscapeTop = 0;
            int landscapeLeft = 0;
            landscapeStr = SettingDataCenter.getInstance().getLandscapeLogo();
            if (!TextUtils.isEmpty(landscapeStr)) {
                // 横屏有配置，取旧配置
                LogoStatusBean landscapeLogoBean = gson.fromJson(landscapeStr, LogoStatusBean.class);
                landscapeTop = landscapeLogoBean.getTop();
                landscapeLeft = landscapeLogoBean.getLeft();
            } else {
                // 横屏无配置, 取初始位置
                landscapeTop = mLogoView.getInitTop();
                landscapeLeft = mLogoView.getInitLeft(AppUtil.getWindowHeight(mContext));
            }
            logoStatusBean.setTop(landscapeTop);
            logoStatusBean.setLeft(landscapeLeft);
            landscapeStr = gson.toJson(logoStatusBean);
        }

        // Both slots are written on every save that reaches here. When the orientation was neither
        // landscape nor portrait, both are written as empty strings.
        SettingDataCenter.getInstance().setPortraitLogo(portraitStr);
        SettingDataCenter.getInstance().setLandscapeLogo(landscapeStr);
    }

    private void init() {
        // The layout is inflated straight into this RelativeLayout, so the bound views are its
        // children. Binding has to follow inflation, or the required view lookups fail.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_logo_setting, LogoSettingLayout.this, true);
        ButterKnife.bind(this, view);

        mLogoAdapter = new LogoAdapter();
        // The grid starts with the default tiles. The saved config is applied later by initLogo,
        // when the layout becomes visible or the orientation changes.
        mLogoAdapter.setData(buildData());
        mGridView.setAdapter(mLogoAdapter);

        // Every touch on the root area is consumed by returning true, which keeps the move events
        // coming after the down.
        mRlRoot.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指按下的X,Y坐标
                        mLastX = event.getX();
                        mLastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 手指移动的X,Y坐标
                        float newX = event.getX();
                        float newY = event.getY();

                        float deltaX = newX - mLastX;
                        float deltaY = newY - mLastY;

                        // A move counts as horizontal only when its x step is more than twice its
                        // y step; otherwise the vertical step drives scaling. With dx 10 and dy 4
                        // the logo moves 10 px; with dx 3 and dy 4 it scales.
                        if (Math.abs(deltaX) > 2 * Math.abs(deltaY)) {
                            // 移动
                            mLogoView.moveX(deltaX);
                        } else {
                            // 缩放
                            float rate = (mLogoView.getHeight() + deltaY/8) / mLogoView.getHeight();
                            // The rate is the current height plus one eighth of the vertical step,
                            // divided by the current height. A 200 px logo with a dy of 16 gets
                            // (200 + 2) / 200 = 1.01, so dragging down grows it and dragging up
                            // shrinks it.
                            mLogoView.scale(rate);
                        }

                        // 更新位置坐标
                        mLastX = newX;
                        mLastY = newY;
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Tiles follow a fixed order: the two built-in logos, then the custom image at index 2 only
     * when the saved type is custom, then the add tile last. LogoAdapter.updateCustomLogo relies
     * on a custom tile sitting at index 2.
     */
    private List<LogoBean> buildData(LogoStatusBean logoStatusBean) {
        List<LogoBean> dataList = new ArrayList<>();
        int type = logoStatusBean.getType();
        String path = logoStatusBean.getPath();
        LogoBean zb = new LogoBean(LogoBean.TYPE_ZB, null, (type == LogoBean.TYPE_ZB));
        dataList.add(zb);
        LogoBean live = new LogoBean(LogoBean.TYPE_LIVE, null, (type == LogoBean.TYPE_LIVE));
        dataList.add(live);

        if (type == LogoBean.TYPE_CUSTOM) {
            LogoBean custom = new LogoBean(LogoBean.TYPE_CUSTOM, path, true);
            dataList.add(custom);
        }

        LogoBean adds = new LogoBean(LogoBean.TYPE_ADD, null, false);
        dataList.add(adds);

        return dataList;
    }
    /**
     * Default tiles have nothing checked and no custom entry, so the add tile sits at index 2.
     */
    private List<LogoBean> buildData() {
        List<LogoBean> dataList = new ArrayList<>();
        LogoBean zb = new LogoBean(LogoBean.TYPE_ZB, null, false);
        LogoBean live = new LogoBean(LogoBean.TYPE_LIVE, null, false);
        LogoBean adds = new LogoBean(LogoBean.TYPE_ADD, null, false);
        dataList.add(zb);
        dataList.add(live);
        dataList.add(adds);
        return dataList;
    }

    /**
     * One grid tile: its type, the image path used only by custom tiles, and whether it is the
     * selected tile, which getView marks with the ic_reduce background.
     */
    public class LogoBean {
        public static final int TYPE_ZB = 1;
        public static final int TYPE_LIVE = 2;
        public static final int TYPE_ADD = 3;
        public static final int TYPE_CUSTOM = 4;
        private int type;
        private String path;
        private boolean isChecked;

        public LogoBean(int type, String path, boolean isChecked) {
            this.type = type;
            this.path = path;
            this.isChecked = isChecked;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    /**
     * The list object passed to setData is kept as given and changed in place by tile clicks and
     * custom updates.
     */
    class LogoAdapter extends BaseAdapter {
        private List<LogoBean> mData = new ArrayList<>();

        public void setData(List<LogoBean> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        public List<LogoBean> getData() {
            return this.mData;
        }

        /**
         * Works only when there are at least three tiles. It unchecks every tile, then either
         * reuses the custom tile at index 2 with the new path or inserts a new checked custom tile
         * there, which pushes the add tile to index 3. The preview then shows that tile.
         */
        public void updateCustomLogo(String path) {
            Log.d(TAG, "LogoAdapter updateCustomLogo() path=" + path);
            if (mData.size() > 2) {
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setChecked(false);
                }
                // 覆盖老item
                if (mData.get(2).getType() == LogoBean.TYPE_CUSTOM) {
                    mData.get(2).setPath(path);
                    mData.get(2).setChecked(true);
                    mData.add(2, mData.remove(2));
                } else {
                    LogoBean custom = new LogoBean(LogoBean.TYPE_CUSTOM, path, true);
                    mData.add(2, custom);
                }
                LogoBean logoBean = mData.get(2);
                updateLogoImageView(logoBean);
                notifyDataSetChanged();
            }
        }
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LogoBean logoBean = mData.get(position);

            // A fresh item view is inflated on each call, so the listeners below are tied to the
            // bean at this position.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logo, parent, false);
            ImageView iv_bg = view.findViewById(R.id.iv_bg);
            ImageView iv_logo = view.findViewById(R.id.iv_logo);
            RelativeLayout rl_root = view.findViewById(R.id.rl_root);
            ImageView iv_remove = view.findViewById(R.id.iv_remove);

            // 设置宽高
            AbsListView.LayoutParams lp =  (AbsListView.LayoutParams) rl_root.getLayoutParams();
            int screenWidth = AppUtil.getWindowWidth(mContext);
            int screenHeight = AppUtil.getWindowHeight(mContext);
            // Tiles are square at a quarter of the shorter window side: a 1080 by 1920 window
            // gives 270 px.
            int layoutWidth = Math.min(screenWidth, screenHeight) / 4;
            lp.width = layoutWidth;
            lp.height = layoutWidth;
            rl_root.setLayoutParams(lp);

            // 移除监听、单击监听
            iv_remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remove acts only on the checked tile. It hides the preview and sets its type
                    // to -1, which confirm then saves as no logo for both orientations.
                    if (logoBean.isChecked) {
                        dismissLogoImageView();
                    }
                }
            });
            rl_root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile only notifies the listener. Any other tile becomes the preview
                    // and the only checked tile, and the grid redraws to move the selected
                    // background.
                    if (logoBean.getType() == LogoBean.TYPE_ADD) {
                        if (mOnLogoListener != null) {
                            mOnLogoListener.onAddClick();
                        }
                    } else {
                        updateLogoImageView(logoBean);

                        for (int i = 0; i < mData.size(); i++) {
                            mData.get(i).setChecked(position == i);
                        }
                        LogoBean selectData = mData.remove(0);
                        mData.add(0, selectData);
                        LogoAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            // Checked built-in and custom tiles show ic_reduce behind the logo; the add tile
            // always shows ic_add and no logo.
            if (logoBean != null) {
                switch (logoBean.getType()) {
                    case LogoBean.TYPE_ZB:
                        if (logoBean.isChecked()) {
                            iv_bg.setVisibility(View.VISIBLE);
                            iv_bg.setImageDrawable(getResources().getDrawable(R.mipmap.ic_reduce));
                        } else {
                            iv_bg.setVisibility(View.GONE);
                        }
                        iv_logo.setVisibility(View.VISIBLE);
                        iv_logo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_zb));
                        break;
                    case LogoBean.TYPE_LIVE:
                        if (logoBean.isChecked()) {
                            iv_bg.setVisibility(View.VISIBLE);
                            iv_bg.setImageDrawable(getResources().getDrawable(R.mipmap.ic_reduce));
                        } else {
                            iv_bg.setVisibility(View.GONE);
                        }
                        iv_logo.setVisibility(View.VISIBLE);
                        iv_logo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_live));
                        break;
                    case LogoBean.TYPE_ADD:
                        iv_bg.setVisibility(View.VISIBLE);
                        iv_bg.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add));
                        iv_logo.setVisibility(View.GONE);
                        break;
                    case LogoBean.TYPE_CUSTOM:
                        if (logoBean.isChecked()) {
                            iv_bg.setVisibility(View.VISIBLE);
                            iv_bg.setImageDrawable(getResources().getDrawable(R.mipmap.ic_reduce));
                        } else {
                            iv_bg.setVisibility(View.GONE);
                        }
                        iv_logo.setVisibility(View.VISIBLE);
                        // The custom image is decoded from its path on each bind. If the file
                        // cannot be decoded, BitmapFactory returns null and the tile shows no
                        // image.
                        Bitmap bitmap = BitmapFactory.decodeFile(logoBean.getPath());
                        iv_logo.setImageBitmap(bitmap);
                        break;
                    default: break;
                }
            }
            return view;
        }
    }

    private void updateLogoImageView(LogoBean logoBean) {
        Log.d(TAG, "updateLogoImageView() path=" + logoBean.getPath());
        mLogoView.setVisibility(View.VISIBLE);
        mLogoView.setLogo(logoBean.getType(), logoBean.getPath());
    }
    /**
     * Type -1 is the marker that saveLogoStatus reads as no logo chosen.
     */
    private void dismissLogoImageView() {
        mLogoView.setVisibility(View.GONE);
        mLogoView.setType(-1);
    }

    /**
     * Saves before notifying, so the listener runs with the new config already stored in
     * SettingDataCenter.
     */
    @OnClick(R.id.tv_confirm)
    public void onClick() {
        saveLogoStatus();
        if (mOnLogoListener != null) {
            mOnLogoListener.onConfirm();
        }
    }
}
