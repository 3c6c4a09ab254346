/*
 * Business-level error that carries a server response code and has a built-in Chinese message for
 * each known code. Both constructors pass the code and message to BaseException. getMessage
 * prefers the message from getErrMsg and uses the code table only when that message is empty.
 * Codes are compared as exact strings, so "10001" and "1001" are separate entries.
 */
package com.framework.core.exception;

import android.text.TextUtils;

public class AppException extends BaseException {

    //业务错误码

    /**
     * 10001.频道不存在
     */
    public static final String RESPONSE_CODE_CHANNEL_NOT_EXIST = "10001";

    /**
     * 1001.用户不存在
     */
    public static final String RESPONSE_CODE_USER_NOT_EXIST = "1001";

    /**
     * 1002.邮箱为空
     */
    public static final String RESPONSE_CODE_EMAIL_IS_NULL = "1002";

    /**
     * 1003.邮箱已经被注册
     */
    public static final String RESPONSE_CODE_EMAIL_USED = "1003";


    /**
     * 1004.旧密码为空
     */
    public static final String RESPONSE_CODE_OLD_PWD_EMPTY = "1004";

    /**
     * 1005.旧密码错误
     */
    public static final String RESPONSE_CODE_OLD_PWD_ERROR = "1005";

    /**
     * 1006.密码为空
     */
    public static final String RESPONSE_CODE_PWD_EMPTY = "1006";


    /**
     * 1007.重复密码为空
     */
    public static final String RESPONSE_CODE_REPEAT_PWD_IS_NULL = "1007";

    /**
     * 1008.两次密码不一致
     */
    public static final String RESPONSE_CODE_REPEAT_PWD_NOT_EQUAL_PWD = "1008";

    /**
     * 1010.无权删除他人post
     */
    public static final String RESPONSE_CODE_NO_AUTH_DEL_OTHER_POST = "1010";


    /**
     * 1011.评论不存在
     */
    public static final String RESPONSE_CODE_COMMENT_NOT_EXIST = "1011";

    /**
     * 1012.无权删除他人评论
     */
    public static final String RESPONSE_CODE_NO_AUTH_DEL_OTHER_COMMENT = "1012";

    /**
     * 1013.密码输入错误
     */
    public static final String RESPONSE_CODE_PWD_ERROR = "1013";

    /**
     * 1014.邀请码不存在
     */
    public static final String RESPONSE_CODE_INVITE_CODE_NOT_EXIST = "1014";
    /**
     *  1015  用户被管理员删除
     */
    public static final String RESPONSE_CODE_USER_IS_DELETED = "1015";

    /**
     * 10070.账号已被禁用
     */
    public static final String RESPONSE_CODE_USER_IS_FORBID = "10070";

    /**
     * Both values go to the superclass, and getMessage reads them back through getErrMsg and
     * getErrCode.
     */
    public AppException(String errCode, String errMsg) {
        super(errCode, errMsg);
    }


    /**
     * Passing an empty message here means getMessage always takes its text from the code table.
     */
    public AppException(String errCode) {
        super(errCode, "");
    }

    @Override
    public String getMessage() {
        // The starting value "" is what callers get when there is no message and the code matches
        // no case below.
        String message = "";

        // TextUtils.isEmpty treats null and "" alike, so either one falls through to the code
        // lookup. A non-empty message wins even when the code is known.
        if (!TextUtils.isEmpty(getErrMsg())) {
            message = getErrMsg();
        } else {
            // The string switch dispatches by equals against the constants, and a null code throws
            // NullPointerException here. For example, code "1008" with an empty message yields the
            // text saying the two passwords differ.
            switch (getErrCode()) {
                case RESPONSE_CODE_USER_NOT_EXIST:
                    message = "用户不存在";
                    break;

                case RESPONSE_CODE_EMAIL_IS_NULL:
                    message = "邮箱为空";
                    break;

                case RESPONSE_CODE_EMAIL_USED:
                    message = "邮箱已注册";
                    break;

                case RESPONSE_CODE_OLD_PWD_EMPTY:
                    message = "旧密码为空";
                    break;

                case RESPONSE_CODE_OLD_PWD_ERROR:
                    message = "旧密码错误";
                    break;

                case RESPONSE_CODE_PWD_EMPTY:
                    message = "密码为空";
                    break;

                case RESPONSE_CODE_REPEAT_PWD_IS_NULL:
                    message = "重复密码为空";
                    break;

                case RESPONSE_CODE_REPEAT_PWD_NOT_EQUAL_PWD:
                    message = "两次密码不一致";
                    break;
                case RESPONSE_CODE_NO_AUTH_DEL_OTHER_POST:
                    message = "无权删除他人post";
                    break;
                case RESPONSE_CODE_COMMENT_NOT_EXIST:
                    message = "评论不存在";
                    break;
                case RESPONSE_CODE_NO_AUTH_DEL_OTHER_COMMENT:
                    message = "无权删除他人评论";
                    break;
                case RESPONSE_CODE_PWD_ERROR:
                    message = "密码错误";
                    break;
                case RESPONSE_CODE_INVITE_CODE_NOT_EXIST:
                    message = "邀请码不存在";
                    break;
                case RESPONSE_CODE_USER_IS_DELETED:
                    message = "用户被管理员删除";
                    break;
                case RESPONSE_CODE_USER_IS_FORBID:
                    message = "账号已被禁用";
                    break;

                // This case sits last, but order does not matter: each case breaks and every
                // constant is distinct.
                case RESPONSE_CODE_CHANNEL_NOT_EXIST:
                    message = "频道不存在";
                    break;
            }
        }
        return message;
    }
}
