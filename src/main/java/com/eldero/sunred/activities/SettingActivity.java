/*
 * Settings screen, backed by values stored through SharedpUtil. On creation it reads the font-size
 * index, the notification flag and the version name. Changing the font size on the seek bar asks
 * for confirmation; on "yes" it stores the index and restarts the app at MainActivity in a fresh
 * task. The other rows open the password, account-cancel and web pages, toggle and store the
 * notification flag, clear the cache and show its new size, or check for an app update through the
 * update SDK, which can download and then install the APK.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.FileUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pgyersdk.update.DownloadFileListener;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;

import java.io.File;

/** 设置页面 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	public static double[] ss = {1,1.3};
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.set_safe) 
	TextView set_safe;
	@ViewInject(R.id.set_miss)
	TextView set_miss;
	@ViewInject(R.id.layout1) 
	LinearLayout layout1;
	@ViewInject(R.id.size_progress)
	SeekBar size_progress;
	
	@ViewInject(R.id.set_size) 
	TextView set_size;
	@ViewInject(R.id.set_sizell)
	LinearLayout set_sizell;
	@ViewInject(R.id.set_notify)
	ImageView set_notify;
	@ViewInject(R.id.set_versionll)
	LinearLayout set_versionll;
	@ViewInject(R.id.set_version)
	TextView set_version;
	@ViewInject(R.id.set_clearll)
	LinearLayout set_clearll;
	@ViewInject(R.id.set_clear)
	TextView set_clear;
	
	@ViewInject(R.id.set_cancel)
	TextView set_cancel;
	
	@ViewInject(R.id.set_logout)
	TextView set_logout;
	
	@ViewInject(R.id.tv_to_yhxy)
	TextView tvToYhxy;
	@ViewInject(R.id.tv_to_yszc)
	TextView tvToYszc;
	
	/**
	 * index is the chosen font-size position. index1 is the bar position when a drag starts, used
	 * to tell whether the drag changed anything.
	 */
	private int index = 0;
	private int index1 = 0;
	
	@Override
	protected void setPresenter() { 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		// The stored font-size index defaults to 0 when nothing has been saved.
		index = SharedpUtil.getInt(KeyBean.size, 0); 
		initView();
		setDataSize();
	}

	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.set));
		titlebar_left.setOnClickListener(this);
		set_safe.setOnClickListener(this);
		set_miss.setOnClickListener(this);
		layout1.setOnClickListener(this);
		set_size.setOnClickListener(this);
		set_notify.setOnClickListener(this);
		set_versionll.setOnClickListener(this);
		set_clearll.setOnClickListener(this);
		set_cancel.setOnClickListener(this);
		set_logout.setOnClickListener(this);
		tvToYszc.setOnClickListener(this);
		tvToYhxy.setOnClickListener(this);
		
		SharedpUtil.getInt(KeyBean.vc, 1); 
		String vn = SharedpUtil.getString(KeyBean.vn, "1.0"); 
		set_version.setText("当前版本 " + vn);
		
		// The notification switch is shown selected by default, and its selected state mirrors the
		// stored flag.
		set_notify.setSelected(SharedpUtil.getBoolean(KeyBean.user_notification, true));
		
		size_progress.setProgress(index);
		size_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// The check runs only when the finger is released, comparing the release position with
			// the start position. For example, starting at 0 and releasing at 1 opens the dialog;
			// ending where it started does nothing.
			public void onStopTrackingTouch(SeekBar seekBar) {
				index = seekBar.getProgress(); 
				if (index != index1 ) {
					size_progress.setProgress(index);
					showYesNo(false, "是否修改字体大小", "确认后返回首页", "确认", new OnDialogClickListener() {
						
						@Override
						public void onDialogClick(boolean yesno) {
							if (yesno) {
								SharedpUtil.putInt(KeyBean.size, index);
								returnMain();
							}
						}
					}, new OnDialogClickListener() {
						
						@Override
						public void onDialogClick(boolean yesno) {
						 	// On "no" the bar is moved to the other of positions 0 and 1 from
						 	// index. index itself is not changed here.
						 	if (index == 0) {
								size_progress.setProgress(1);
							}else{
								size_progress.setProgress(0);
							} 
						}
					});
				}
			}
			
			// Records the starting position so onStopTrackingTouch can detect a change.
			public void onStartTrackingTouch(SeekBar seekBar) {
				index1 = size_progress.getProgress(); 
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
		 	 
			}
		});
		
	}
	
	/** 计算缓存大小 */
	public void setDataSize() {
		// Re-reads the cache size on every call, so calling it after a clear shows the reduced
		// size.
		String cacheSize = FileUtils.getCacheSize();
		set_clear.setText(cacheSize);
	}
	
	/** 返回首页 */
	public void returnMain () {
		// Clearing the task removes every open activity, so the whole app is rebuilt from
		// MainActivity after the font-size change.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.set_safe: 
			startActivity(new Intent(this, ForgetActivity.class).putExtra("isForget", false));
			break;
		case R.id.set_miss: 
			// set_miss hides the font-size panel, and set_size below shows it.
			set_sizell.setVisibility(View.GONE);
			break;
		case R.id.set_size: 
			set_sizell.setVisibility(View.VISIBLE);
			break;
		case R.id.set_notify: 

			ImageView tempNotify =  set_notify;
			// The toggled selected state is saved straight away, so the stored flag always follows
			// what the switch shows.
			tempNotify.setSelected(!tempNotify.isSelected());
			SharedpUtil.putBoolean(KeyBean.user_notification, set_notify.isSelected());
			break;
		case R.id.set_versionll: 
			check();
			break;
		case R.id.set_clearll: //清理缓存   
			// Clearing runs synchronously between showLoading and closeDialog, and then the cache
			// size text is refreshed.
			showLoading();
			FileUtils.clearCache();
			
			showToast("清理完毕");
			setDataSize();
			closeDialog();
			break;
		case R.id.set_cancel: //注销账号
			startActivity(new Intent(this,CancelActivity.class));
			break;
		case R.id.set_logout: //退出登录
			showYesNo(getResources().getString(R.string.logout_hint),
					"","",new OnDialogClickListener() {
				@Override
				public void onDialogClick(boolean yesno) {
					if(yesno){
						// Only a confirmed "yes" changes the login state; cancelling leaves it as
						// it was.
						KeyBean.setLoginState(false);
					}
				}
			});
			break;
		case R.id.tv_to_yszc: //隐私政策
			// Both policy pages open WebActivity with webview mode 1 and pass the page title and
			// address as extras.
			startActivity(new Intent(this, WebActivity.class)
					.putExtra("webview", 1)
					.putExtra("webviewtitle", "隐私政策")
					.putExtra("webviewurl","https://api.app.example/h5/single_article/1.html"));
			break;
		case R.id.tv_to_yhxy: //用户协议
			startActivity(new Intent(this, WebActivity.class)
					.putExtra("webview", 1)
					.putExtra("webviewtitle", "用户协议")
					.putExtra("webviewurl","https://api.app.example/h5/single_article/5.html"));
			break;
		}
	}
	
	/** 检查更新 */
	private void check () { 
		// This is an optional update: no retry prompt, and old downloaded APKs are removed first.
		// If an update exists a dialog asks the user; on "yes" the APK is downloaded and installed
		// once the download succeeds. A failed download shows a toast, a failed check is only
		// logged, and "no update" shows a toast.
		new PgyUpdateManager.Builder()
				.setForced(false)                //设置是否强制更新
				.setUserCanRetry(false)         //失败后是否提示重新下载
				.setDeleteHistroyApk(true)     // 检查更新前是否删除本地历史 Apk
				.setDownloadFileListener(new DownloadFileListener() {
					@Override
					public void downloadFailed() {
						//下载失败
						showToast("下载失败");
					}

					@Override
					public void downloadSuccessful(Uri uri) {
						showLog("下载成功"); 
						PgyUpdateManager.installApk(uri);
					}

					@Override
					public void onProgressUpdate(Integer... integers) {
					}
				})
				.setUpdateManagerListener(new UpdateManagerListener() {
					@Override
					public void onUpdateAvailable(final AppBean appBean) {
						//有更新时回调此方法
						showLog("发现新版本" );
						showYesNo("发现新版本","","点击更新", new OnDialogClickListener() {
							
							@Override
							public void onDialogClick(boolean yesno) {
								if (yesno) {
									PgyUpdateManager.downLoadApk(appBean.getDownloadURL());
								}
							}
						});
					}

					@Override
					public void onNoUpdateAvailable() {
						//没有更新是回调此方法 
						showToast("已是最新版本");
					}

					@Override
					public void checkUpdateFailed(Exception e) {
						//检查更新失败
						showLog("版本:" + e.getMessage());
					}
				})
				.register();
	}

	/**
	 * Empties both the internal and the external cache directory, then reports that cleaning is
	 * done.
	 */
	private void clearCache() {
		showLoading();
		deleteData(getCacheDir());
		deleteData(getExternalCacheDir());
		long cacheSize = getCacheDir().length();
		long preCacheSize = getExternalCacheDir().length();
		closeDialog();
		showToast("已清理到最低");
	}

	/**
	 * Removes only the direct entries of the directory. File.delete removes a subdirectory only
	 * when it is already empty.
	 */
	private void deleteData(File file) {
		if (file != null && file.exists() && file.isDirectory()) {
			File[] data = file.listFiles();
			for (File f : data) {
				f.delete();
			}
		}
	}
 
}
