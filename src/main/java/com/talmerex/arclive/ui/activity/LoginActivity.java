/*
 * Login screen that fills in the account and password saved in UserDataCenter, checks on tap that
 * both fields are non-empty, and hands them to LoginPresenter. The presenter answers through the
 * LoginView callbacks: on success it shows a toast, opens SettingActivity and closes this screen;
 * on failure it shows the server's message and leaves the fields for another try.
 */
package com.talmerex.arclive.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.UserDataCenter;
import com.talmerex.arclive.ui.presenter.LoginPresenter;
import com.talmerex.arclive.ui.view.LoginView;
import com.framework.core.bean.RestError;
import com.framework.core.mvp.TitlePresenterActivity;
import com.framework.core.utils.ToastUtil;

public class LoginActivity extends TitlePresenterActivity<LoginPresenter> implements LoginView {

    @BindView(R.id.tv_login) TextView mTvLogin;
    @BindView(R.id.et_account) EditText mEtAccount;
    @BindView(R.id.et_password) EditText mEtPassword;

    /**
     * Set by check() just before login; mPassword keeps its earlier value when the account is
     * empty, because check stops before reading it.
     */
    String mNickname, mPassword;

    public final static String RELOGIN = "RELOGIN";

    /**
     * Created with the activity and returned from getPresenter, so the base class and the click
     * handler share one presenter.
     */
    LoginPresenter mLoginPresenter = new LoginPresenter();

    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // If a login screen is already in the task, the activities above it are closed instead of
        // stacking another login screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void initActivity(View view) {
        super.initActivity(view);
        dismissToolbar();
        showContent();

        String nickname = UserDataCenter.getInstance().getUsername();
        String password = UserDataCenter.getInstance().getPassword();

        // Empty saved values are skipped, so the fields stay as the layout defines them.
        if (!TextUtils.isEmpty(nickname)) {
            mEtAccount.setText(nickname);
        }
        if (!TextUtils.isEmpty(password)) {
            mEtPassword.setText(password);
        }
    }


    @Override
    public int inflateContentView() {
        return R.layout.activity_login;
    }

    @Override
    public LoginPresenter getPresenter() {
        return mLoginPresenter;
    }

    @OnClick(R.id.tv_login)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                if (check()) {
                    mLoginPresenter.login(mNickname, mPassword);
                }
                break;
        }
    }

    /**
     * Checks the account first and returns false with a prompt toast for the first empty field.
     * Whitespace-only input passes, since TextUtils.isEmpty only tests for null or zero length.
     */
    private boolean check() {
        boolean result = false;
        mNickname = mEtAccount.getText().toString();
        if (TextUtils.isEmpty(mNickname)) {
            ToastUtil.showToast("请输入用户名");
        } else {
            mPassword = mEtPassword.getText().toString();
            if (TextUtils.isEmpty(mPassword)) {
                ToastUtil.showToast("请输入密码");
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onGetChannelSuccess() {
        ToastUtil.showToast("登录成功");
        SettingActivity.launch(this, true);
        // Finishing here means going back from the settings screen does not return to login.
        finish();
    }

    @Override
    public void onGetChannelError(RestError restError) {
        ToastUtil.showToast("登录失败," + restError.getMsg());
    }
}
