/*
 * Shows a modal consent dialog. Its body text contains two clickable document titles, and each one
 * opens its web page through a view intent. The constructor inflates and binds the layout, sizes
 * the window, and then builds the spanned body. The agree button stores consent in
 * SettingDataCenter, dismisses the dialog and notifies the listener, but only when the checkbox is
 * ticked; otherwise it shows a toast. The decline button sends the user to the home screen without
 * dismissing the dialog, so the dialog is still there on return.
 */
package com.talmerex.arclive.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.SettingDataCenter;
import com.framework.core.utils.ToastUtil;

public class AgreementDialog extends Dialog {
    private static final String TAG = AgreementDialog.class.getSimpleName();

    /**
     * The span offsets in init are computed from the lengths of S1 and S2 and the single joining
     * character placed between the two titles.
     */
    private static final String S1 = "为了更好地维护您的利益, 在您使用本APP前, 请仔细阅读并充分理解";
    private static final String S2 = "《服务协议》";
    private static final String S3 = "《隐私政策》";

    public static final String URL2 = "http://agreement.example/law";
    public static final String URL3 = "http://agreement.example/ys2.html";

    private Context mContext;

    @BindView(R.id.iv_logo)
    ImageView mIvLogo;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_1)
    TextView mTv1;
    @BindView(R.id.tv_body)
    TextView mTvBody;
    @BindView(R.id.tv_not_agree)
    TextView mTvNotAgree;
    @BindView(R.id.tv_agree)
    TextView mTvAgree;
    @BindView(R.id.cb_confirm)
    CheckBox mCbConfirm;
    /**
     * Optional callback; when it is null, agreeing still saves consent and dismisses the dialog,
     * but nobody is notified.
     */
    private OnConfirmListener mOnConfirmListener;

    public AgreementDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        // initView must run first, because init writes to mTvBody, which is bound by ButterKnife
        // inside initView.
        initView();
        init();
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_agreement, null, false);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ButterKnife.bind(this, view);
        this.addContentView(view, layoutParams);
        Window window = getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window takes 90% of the display width and 60% of its height, so a 1080x1920 display
        // gives 972x1152.
        params.width  = (int)(display.getWidth() * 0.9);
        params.height = (int)(display.getHeight() * 0.6);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // A null background drops the theme's frame, so only the layout's own background is drawn.
        window.setBackgroundDrawable(null);//去掉背景边框

        // Back presses and outside touches cannot close the dialog, so the agree and decline
        // buttons are the only ways out.
        setCancelable(false);
    }

    private void init() {
        String body = S1 + S2 + "和" + S3 + "条款。";
        SpannableString body2span = new SpannableString(body);
        ClickableSpan sp2 = new MyClickSpan(mContext, URL2);
        // The first span covers exactly S2, from offset S1.length() to S1.length() + S2.length().
        body2span.setSpan(sp2, S1.length(), S1.length() + S2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan sp3 = new MyClickSpan(mContext, URL3);
        // The +1 skips the one-character joiner between the two titles; if the joiner text
        // changes, both offsets must change with it.
        body2span.setSpan(sp3, S1.length() + S2.length() + 1,
                S1.length() + S2.length() + S3.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvBody.setText(body2span);
        // Without LinkMovementMethod, taps on the text are never dispatched to the ClickableSpans.
        mTvBody.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.tv_agree, R.id.tv_not_agree})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_not_agree:
                // Only leaves the app; the consent flag is not written and the dialog is not
                // dismissed.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                mContext.startActivity(intent);
                break;
            case R.id.tv_agree:
                if (mCbConfirm.isChecked()) {
                    // Consent is saved before dismiss and before the callback, so the listener
                    // already sees the flag set.
                    SettingDataCenter.getInstance().setIsReadAgreement(true);
                    dismiss();
                    if (mOnConfirmListener != null) {
                        mOnConfirmListener.onConfirm();
                    }
                } else {
                    ToastUtil.showToast("请先选中已阅读后再确认");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Non-static inner class, so updateDrawState can reach the enclosing dialog's getContext().
     */
    class MyClickSpan extends ClickableSpan {
        private Context mContext;
        private String mUrl;

        public MyClickSpan(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Log.d(TAG, "ClickableSpan click=" + mUrl );
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(mUrl);
            intent.setData(content_url);
            mContext.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in dark_sky_blue on top of the default link style set by super.
            ds.setColor(getContext().getResources().getColor(R.color.dark_sky_blue));
            ds.setUnderlineText(false); // 去掉下划线
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
