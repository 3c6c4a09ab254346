package com.talmerex.arclive.utils;

public class ErrorUtil {

  /**
   * Maps a status code to a message. Codes 40090 and 40091 share one text, and unknown codes get a
   * generic one. The code is always appended, e.g. 2 gives "设置参数错误！ code=2".
   */
  public static String getErrorMsg(int code) {

    StringBuilder errorInfo = new StringBuilder();
    switch (code) {
      case 8449:
        errorInfo.append("音频打开失败！请确认麦克风已授权访问...");
        break;
      case 2:
        errorInfo.append("设置参数错误！");
        break;
      case 4:
        errorInfo.append("Publisher操作不支持！");
        break;
      case 3:
        errorInfo.append("Publisher内存不足！");
        break;
      case 8:
        errorInfo.append("Publisher初始化失败！");
        break;
      case 51:
        errorInfo.append("Publisher创建失败！");
        break;
      case 8452:
        errorInfo.append("音频暂停失败！");
        break;
      case 5:
        errorInfo.append("Publisher未准备好！");
        break;
      case 8450:
        errorInfo.append("音频关闭失败！");
        break;
      case 8451:
        errorInfo.append("音频录制失败！");
        break;
      case 8453:
        errorInfo.append("音频停止失败！");
        break;
      case 20492:
        errorInfo.append("音频不支持！");
        break;
      case 20491:
        errorInfo.append("视频不支持！");
        break;
      case 36866:
        errorInfo.append("发送数据异常");
        break;
      case 36867:
        errorInfo.append("当前网络状况较差，或不可用");
        break;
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
      case 40090:
      case 40091:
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
