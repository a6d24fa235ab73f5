/*
 * Share sheet shown as an activity. On creation it posts to the share endpoint and keeps the
 * title, description, cover image and link from a status-0 response. Tapping a platform wraps
 * those values in a web-link share and hands it to the share SDK. Success, error and cancel each
 * show a toast and close the screen. onActivityResult forwards results to the SDK, and onDestroy
 * releases it.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 分享页面 */
public class ShareDialog extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.activity_ll)
	LinearLayout activity_ll;
	@ViewInject(R.id.share_wx)
	TextView share_wx;
	@ViewInject(R.id.share_wxp)
	TextView share_wxp;
	@ViewInject(R.id.share_qq)
	TextView share_qq;
	@ViewInject(R.id.share_qqk)
	TextView share_qqk;

	/**
	 * These stay null until the request succeeds. share uses whatever values are present when the
	 * user taps.
	 */
	private String title;
	private String content;
	private String url;
	private String image;
	
	@Override
	protected void setPresenter() { 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_share);
		ViewUtils.inject(this);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
	}
	
	private void initView() {
		activity_ll.setOnClickListener(this); 
		share_wx.setOnClickListener(this); 
		share_wxp.setOnClickListener(this);
		share_qq.setOnClickListener(this); 
		share_qqk.setOnClickListener(this); 
	}
	
	private void initData() {
		Map<String, String> map = new HashMap<String, String>();
		// The request sends no parameters. A network error shows a toast, and the fields keep
		// their current values.
		OkUtil.postAsyn("https://api.app.example/api/share/index/get_show_data", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}
			@Override
			public void onResponse(String response, int status, String message, String time, JSONObject result,
					JSONArray resultarr) {
				// Only status 0 fills the fields. optString gives "" for any key the response does
				// not contain.
				if (status == 0) {
					title = result.optString("title");
					content = result.optString("description");
					image = result.optString("cover_img");
					url = result.optString("show_url");
				}else{
					showToast("未获取到分享信息");
				}
			}
		});
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		// activity_ll is the outer layout, so tapping it dismisses the sheet.
		case R.id.activity_ll:
			finish();
			break;
		case R.id.share_wx:
			share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.share_wxp:
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.share_qq:
			share(SHARE_MEDIA.QQ);
			break;
		case R.id.share_qqk:
			share(SHARE_MEDIA.QZONE);
			break;
		default:
			break;
		}
	}
	
	private void share(SHARE_MEDIA platform) {
		// The cover image URL becomes the thumbnail, and the link, title and description go on the
		// web object itself.
		UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setThumb(new UMImage(this, image));
		web.setDescription(content);
		new ShareAction(this).setPlatform(platform)
		.withMedia(web)
		.setCallback(shareListener)
		.share();
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK has to receive this result to deliver the outcome from the platform app to
		// shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every outcome ends the sheet with finish(), so each share attempt closes the screen.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		/**
		 * 分享开始的回调
		 * @param platform 平台类型     
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {   
		}
		/**
		 * 分享成功的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtil.showToastN(CsUtil.getString(R.string.share_sccess));
			finish();
		}
		/**
		 * 分享失败的回调
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtil.showToastN(CsUtil.getString(R.string.share_faild));
			finish();
		}
		/**
		 * 分享取消的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastUtil.showToastN(CsUtil.getString(R.string.share_cancel));
			finish();
		}
		
	};

}
