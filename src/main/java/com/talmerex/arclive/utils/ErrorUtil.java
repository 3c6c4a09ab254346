/*
 * Turns a numeric error code from the camera recorder library or a licence check into a Chinese
 * message for the user, always followed by " code=" and the number, so codes sharing a message, or
 * unmatched ones, stay distinguishable.
 */
package com.talmerex.arclive.utils;

import com.talmerex.camerarecorder.CameraTypes;

public class ErrorUtil {

  /**
   * Exactly one message is chosen, with the default covering any code not listed, and then the
   * code is appended; a code matching no case gives "未知错误 code=" plus its value.
   */
  public static String getErrorMsg(int code) {

    StringBuilder errorInfo = new StringBuilder();
    switch (code) {
      // Java rejects duplicate case labels, so every CameraTypes constant used here must be a
      // distinct compile-time value that also differs from the literal codes below.
      case CameraTypes.MEDIA_ERR_AUDIO_INPUT_OPEN:
        errorInfo.append("音频打开失败！请确认麦克风已授权访问...");
        break;
      case CameraTypes.MEDIA_ERR_INVALID_PARAM:
        errorInfo.append("设置参数错误！");
        break;
      case CameraTypes.MEDIA_ERR_OPERATION_NOT_SUPPORT:
        errorInfo.append("Publisher操作不支持！");
        break;
      case CameraTypes.MEDIA_ERR_MEM_NOT_ENOUGH:
        errorInfo.append("Publisher内存不足！");
        break;
      case CameraTypes.MEDIA_ERR_NOT_INIT:
        errorInfo.append("Publisher初始化失败！");
        break;
      case CameraTypes.MEDIA_ERR_GET_PLUGIN_INPUTSTREAM:
        errorInfo.append("Publisher创建失败！");
        break;
      case CameraTypes.MEDIA_ERR_AUDIO_INPUT_PAUSE:
        errorInfo.append("音频暂停失败！");
        break;
      case CameraTypes.MEDIA_ERR_NOT_READY:
        errorInfo.append("Publisher未准备好！");
        break;
      case CameraTypes.MEDIA_ERR_AUDIO_INPUT_CLOSE:
        errorInfo.append("音频关闭失败！");
        break;
      case CameraTypes.MEDIA_ERR_AUDIO_INPUT_RECORDING:
        errorInfo.append("音频录制失败！");
        break;
      case CameraTypes.MEDIA_ERR_AUDIO_INPUT_STOP:
        errorInfo.append("音频停止失败！");
        break;
      case CameraTypes.MEDIA_ERR_AUDIOCODEC_UNSUPPORT:
        errorInfo.append("音频不支持！");
        break;
      case CameraTypes.MEDIA_ERR_VIDEOCODEC_UNSUPPORT:
        errorInfo.append("视频不支持！");
        break;
      case CameraTypes.MEDIA_ERR_SENDDATA:
        errorInfo.append("发送数据异常");
        break;
      case CameraTypes.MEDIA_ERR_CONNECTERROR:
        errorInfo.append("当前网络状况较差，或不可用");
        break;
      // These literal codes carry account, licence, SDK and network check results; the messages
      // for 40001 to 40013 end by saying the action is forbidden, those from 40021 on do not.
      case 40001:
        errorInfo.append("appname不一致，禁止");
        break;
      case 40002:
        errorInfo.append("验证不通过，禁止");
        break;
      case 40003:
        errorInfo.append("账号无设置，禁止");
        break;
      case 40004:
        errorInfo.append("账号信息前后不一致，禁止");
        break;
      case 40005:
        errorInfo.append("目录错误，禁止");
        break;
      case 40006:
        errorInfo.append("内存不足，禁止");
        break;
      case 40007:
        errorInfo.append("平台不支持，禁止");
        break;
      case 40008:
        errorInfo.append("sdk信息不存在，禁止");
        break;
      case 40011:
        errorInfo.append("无更新，禁止");
        break;
      case 40012:
        errorInfo.append("网络错误，禁止");
        break;
      case 40013:
        errorInfo.append("license格式错误，禁止");
        break;
      case 40021:
        errorInfo.append("license没更新");
        break;
      case 40022:
        errorInfo.append("网络错误");
        break;
      case 40023:
        errorInfo.append("license格式错误");
        break;
      case 40031:
        errorInfo.append("sdk过期");
        break;
      case 40041:
        errorInfo.append("无权限");
        break;
      // Both recorder codes fall through to one out-of-space message, so only the appended code
      // tells them apart.
      case CameraTypes.MP4RECODER_ERR_NOTENOUGH_DISKSPACE:
      case CameraTypes.MP4RECODER_ERR_SAVED_FAIL:
        errorInfo.append("内存不足，录制失败");
        break;
      default:
        errorInfo.append("未知错误");
        break;
    }
    errorInfo.append(" code=" + code);
    return errorInfo.toString();
  }
}
