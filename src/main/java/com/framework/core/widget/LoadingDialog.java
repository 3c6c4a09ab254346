/*
 * Shows a progress dialog with its own layout, and every constructor applies the mySelectorDialog
 * style. The constructors only record the message id and the cancelable flag, and onCreate applies
 * them when the dialog is first created.
 */
package com.framework.core.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.framework.core.R;

public class LoadingDialog extends ProgressDialog
{
    
    /**
     * Holds the string resource id shown in tv_message. It is default_loading_message unless the
     * four-argument constructor supplies another.
     */
    private int mMsgId;
    
    /**
     * Defaults to false, so dialogs built with the first two constructors cannot be dismissed by
     * cancelling.
     */
    private boolean mCancelable;
    
    public LoadingDialog(Context pContext)
    {
        super(pContext, R.style.mySelectorDialog);
        mMsgId = R.string.default_loading_message;
    }
    
    public LoadingDialog(Context pContext, int pTheme)
    {
        super(pContext, R.style.mySelectorDialog);
        mMsgId = R.string.default_loading_message;
    }
    
    public LoadingDialog(Context pContext, boolean pCancelable)
    {
        super(pContext, R.style.mySelectorDialog);
        mCancelable = pCancelable;
        mMsgId = R.string.default_loading_message;
    }
    
    public LoadingDialog(Context pContext, boolean pCancelable, int pMsgId)
    {
        super(pContext, R.style.mySelectorDialog);
        mCancelable = pCancelable;
        mMsgId = pMsgId;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_layout);
        TextView message = (TextView) findViewById(R.id.tv_message);
        message.setText(mMsgId);
        // Running here, this overrides any setCancelable call made before the dialog was first
        // shown.
        setCancelable(mCancelable);
    }
    
}
