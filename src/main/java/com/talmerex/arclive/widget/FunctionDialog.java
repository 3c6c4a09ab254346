/*
 * Creates a dialog with the app's Dialog theme and keeps the creating context.
 */
package com.talmerex.arclive.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.talmerex.arclive.R;

public class FunctionDialog extends Dialog {

    private Context mContext;

    public FunctionDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        mContext = context;

        init();
    }


    private void init() {


    }

}
