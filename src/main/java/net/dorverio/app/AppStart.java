/*
 * Launch screen that makes sure the device has a server-issued id before moving on. It fades in
 * the layout, records the newest installed versionCode and picks the server region. It then either
 * uses a stored 32-character drive id, or sends a device identifier to the GetDriveInfo call and
 * stores a 32-character reply. Afterwards it opens HomeActivity when a 32-character user id is
 * stored and LoginActivity otherwise; failures show a message and close the screen.
 */
package net.dorverio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import net.dorverio.app.net.HttpUtils;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.jni.YueWenLib;
import net.dorverio.app.ui.HomeActivity;
import net.dorverio.app.ui.LoginActivity;
import net.dorverio.app.util.DeviceUtil;

public class AppStart extends Activity {

	private TextView tipView;
	/**
	 * Created on the activity's thread, so runnables posted from the callbacks touch views there.
	 */
	protected Handler handler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final View view = View.inflate(this, R.layout.app_start, null);
		setContentView(view);
		tipView = (TextView) findViewById(R.id.appstart_tip);
		//Alpha 渐变动画效果
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(800);
		view.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		{
			//如果是该版本新安装客户端
			String currentVersion = AppConfig.getPrefs().get("first_install");
			if (currentVersion == null) {
				currentVersion = "0";
			}
			final int versionCode = AppConfig.versionCode;
			// The stored value only moves forward: it is rewritten only when lower than the
			// running versionCode.
			if (Integer.parseInt(currentVersion) < versionCode) {
				AppConfig.getPrefs().put("first_install", Integer.toString(versionCode));
			}
		}

		{
			// Null reuses the stored region or CN, fixing apiUrl before the request below.
			AppConfig.setLocal(null);

			if(AppConfig.getDriveId().length()==32){
				openNextPage();
			}else{
				String deviceId=null;
				try {
					// Fallback chain: the library's value; if that equals "02:00:00:00:00:00", the
					// MAC from DeviceUtil; if that is null or the same string, ANDROID_ID; if that
					// is null, "03:00:00:00:00:00".
					deviceId=YueWenLib.Lib().getDriveInfo(getApplicationContext());
					if(deviceId.equals("02:00:00:00:00:00")){
						deviceId=DeviceUtil.getMacAddress();
						if(deviceId==null || deviceId.equals("02:00:00:00:00:00")){
							String androidId= Settings.System.getString(AppContext.getInstance().getContentResolver(), Settings.System.ANDROID_ID);
							deviceId=androidId==null?"03:00:00:00:00:00":androidId;
						}
					}
				}catch (Exception ex){
					// Any exception here shows a toast after one second and closes the screen; the
					// return skips the request.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AppStart.this,"权限错误",Toast.LENGTH_LONG).show();
							AppStart.this.finish();
						}
					},1000);
					return;
				}
				ResultCallback callback=new ResultCallback() {
					@Override
					public void onSuccess(byte[] response) {
						final String result=new String(response);
						// Only a body of exactly 32 characters counts as an id; any other body is
						// passed to onError as the message.
						if(result.length()==32){
							AppConfig.setDriveId(result);
							openNextPage();
						}else{
							onError(result);
						}
					}
					@Override
					public void onError(final String error_msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A message containing "Permission" picks the access tip; anything
								// else picks the general error tip.
								if(error_msg.contains("Permission")){
									tipView.setText(R.string.tip_first_init_eacces);
								}else{
									tipView.setText(R.string.tip_first_init_error);
								}
							}
						});
						// Posted after the text update on the same handler, so the toast shows the
						// chosen tip three seconds later.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AppStart.this,tipView.getText().toString(),Toast.LENGTH_LONG).show();
								AppStart.this.finish();
							}
						},3000);
					}
				};
				try {
					byte[] postData=deviceId.getBytes();
					HttpUtils.postAsync("GetDriveInfo",postData,postData,deviceId.getBytes("utf-8"),callback);
				} catch (Exception e) {
					// Exceptions while encoding or sending are only printed, and this screen stays
					// open.
					e.printStackTrace();
				}
			}
		}

	}
	private void openNextPage(){
		// Both branches finish this screen, so Back does not return to it.
		if(AppConfig.getUserId().length()==32){
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}else{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

}
