/*
 * A text view showing two document titles separated by " | ", where each title is a clickable span
 * that opens its web page through a view intent. Every constructor chains to the three-argument
 * one, which calls init, so the text and movement method are set however the view is created,
 * including from XML. Any later setText call replaces this spanned text and its links.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talmerex.arclive.R;

public class AgreementTextView extends AppCompatTextView {
    private static final String TAG = AgreementTextView.class.getSimpleName();
    public static final String S2 = "《服务协议》";
    public static final String S3 = "《隐私政策》";

    public static final String URL2 = "http://agreement.example/law";
    public static final String URL3 = "http://agreement.example/ys2.html";

    private Context mContext;

    public AgreementTextView(Context context) {
        this(context, null);
    }

    public AgreementTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgreementTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        String split = " | ";
        String body = S2 + split + S3;
        SpannableString body2span = new SpannableString(body);
        ClickableSpan sp2 = new MyClickSpan(mContext, URL2);
        // Span ranges are [0, 6) for S2, which has six characters, and [9, 15) for S3, because the
        // separator adds 3 characters.
        body2span.setSpan(sp2, 0, S2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan sp3 = new MyClickSpan(mContext, URL3);
        body2span.setSpan(sp3, S2.length() + split.length(),
                S2.length() + split.length() + S3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(body2span);
        // Needed so that taps are routed to the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Static nested class, so it keeps its own context for starting the intent and reading the
     * link colour.
     */
    private static class MyClickSpan extends ClickableSpan {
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
            // Colours the link and removes the underline that the default link style adds.
            ds.setColor(mContext.getResources().getColor(R.color.dark_sky_blue));
            ds.setUnderlineText(false); // 去掉下划线
        }
    }
 }
