package com.eldero.sunred.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 类描述：微信登录转跳界面
 */
public class WXEntryActivity extends WXCallbackActivity{

}
