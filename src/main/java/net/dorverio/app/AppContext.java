/*
 * Sets up process-wide state before any activity runs. It publishes the application context and
 * instance statics, fills AppConfig's screen metrics and takes a first network reading. It then
 * creates Prefs, configures Fresco image loading over OkHttp and registers crash reporting.
 */
package net.dorverio.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.pgyersdk.crash.PgyCrashManager;

import net.dorverio.app.http.UserAgentInterceptor;
import net.dorverio.app.util.FileUtil;
import net.dorverio.app.util.Prefs;

import okhttp3.OkHttpClient;

public class AppContext extends Application {

	static Resources resources;
	static Context context;

	public static synchronized AppContext getApp() {
		return (AppContext) context;
	}

	private static AppContext instance;
	public static AppContext getInstance(){
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		resources = context.getResources();
		// Must be set before checkNetwork, which fetches the connectivity service through
		// getInstance.
		instance=this;
		DisplayMetrics metrics  = getResources().getDisplayMetrics();
		AppConfig.density=metrics.density;
		AppConfig.screenWidth=metrics.widthPixels;
		AppConfig.screenHeight=metrics.heightPixels;
		// Pixel width picks the image size: a width of 1080 gives 1080, 720 gives 720, 480 gives
		// 480, and 400 or less gives 320.
		AppConfig.imageWidth =AppConfig.screenWidth>900?1080:(AppConfig.screenWidth>600?720:(
				AppConfig.screenWidth>400?480:320
		));
		AppConfig.checkNetwork();
		// Created only when absent; AppConfig pref calls depend on it, so anything reading Prefs
		// must run after this point.
		if (Prefs.instance == null) {
			Prefs.instance = new Prefs();
			Prefs.instance.context = this;
		}

		DiskCacheConfig diskCacheConfigSmall = DiskCacheConfig.newBuilder(this)
				.setBaseDirectoryPath(FileUtil.getCacheDirectory(this))
				.setBaseDirectoryName("ImageSmall")
				.build();
		DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
				.setBaseDirectoryPath(FileUtil.getCacheDirectory(this))
				.setBaseDirectoryName("ImageDefault")
				.build();
		// Every image request goes through this client, so the interceptor applies to all of them;
		// both disk caches share the app cache directory under separate folder names.
		OkHttpClient okHttpClient = new OkHttpClient.Builder().addNetworkInterceptor(new UserAgentInterceptor()).build();
		ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this,okHttpClient)
				.setSmallImageDiskCacheConfig(diskCacheConfigSmall)
				.setMainDiskCacheConfig(diskCacheConfig)

                .build();
		Fresco.initialize(this, config);

		PgyCrashManager.register(this);
	}
}
