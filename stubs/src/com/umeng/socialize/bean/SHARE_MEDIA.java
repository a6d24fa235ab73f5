package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng share's SHARE_MEDIA (the share targets). The UMeng share service and the
 * WeChat/QQ apps can't be reached here, so the share classes are plain stand-ins; only the
 * platforms the app offers (ShareDialog) are listed.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
