/*
 * A row for an upload in progress that inflates layout_upload into itself and binds a thumbnail,
 * title, progress bar, speed text and cancel button. Each setter pushes its value directly into
 * the bound views; setPath only stores the path. A click on the cancel text is forwarded to the
 * optional OnUploadListener. Because binding happens in the constructor, the setters work as soon
 * as the view is created.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmerex.arclive.R;

public class UploadView extends LinearLayout {

    private static final String TAG = UploadView.class.getSimpleName();
    private OnUploadListener mOnUploadListener;
    private Context mContext;
    @BindView(R.id.iv_thumbnail)
    ImageView mIvThumbnail;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_speed)
    TextView mTvSpeed;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    private String mThumbnail;

    private String mPath;

    private String mTitle;

    public UploadView(Context context) {
        this(context, null);
    }

    public UploadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_upload, this, true);
        ButterKnife.bind(this, view);
    }

    public void setListener(OnUploadListener listener) {
        mOnUploadListener = listener;
    }

    /**
     * Decodes the file synchronously on the calling thread; if BitmapFactory cannot decode it, it
     * returns null and the image is cleared.
     */
    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnail);
        mIvThumbnail.setImageBitmap(bitmap);
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setTitle(String title) {
        mTitle = title;
        mTvTitle.setText(mTitle);
    }

    /**
     * ProgressBar clamps the progress to its own range; speed is shown as a plain number, so 120
     * displays as "120KB/s".
     */
    public void setProcess(int process, int speed) {
        mProgressBar.setProgress(process);
        mTvSpeed.setText(speed + "KB/s");
    }

    /**
     * The click is dropped silently when no listener has been set.
     */
    @OnClick(R.id.tv_cancel)
    public void onClick() {
        if (mOnUploadListener != null) {
            mOnUploadListener.onCancel();
        }
    }

    /**
     * Callback for the user pressing cancel on this row.
     */
    public interface OnUploadListener {
        void onCancel();
    }
}
