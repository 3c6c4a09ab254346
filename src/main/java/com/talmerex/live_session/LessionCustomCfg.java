package com.talmerex.live_session;

/**
 * 客户定制
 */
class LessionCustomCfg {
	/** lession sdk 过期时间控制 */
	protected static boolean bExpires = false; // false表示不过期
	protected static int iExpireDate = 20171231; // 过期时间
	protected static boolean bOpenLog = true; // 是否打开sdk调试功能
}
