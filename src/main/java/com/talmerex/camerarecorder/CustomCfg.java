package com.talmerex.camerarecorder;

/**
 * Static switches for the package. A yyyyMMdd int makes later dates larger numbers.
 */
class CustomCfg {
    //授权到期日 (如：20170731)
    protected   static int          iExpireDate         = 20171231;


    //Face	bool	否	是否开启美颜功能
    protected       static boolean      bEnableFaceProcess  = (true);

    //LiveChat	bool	否	是否开启实时通信功能，不开启不允许支持

    protected       static boolean      bEnableLiveChat     = (true);

    //启用agora	bool	否	是否启用Agora
    protected        static boolean      bUseAgora           = (true);

    protected   static boolean  bExpires                =   false; //授权是否到期

}
