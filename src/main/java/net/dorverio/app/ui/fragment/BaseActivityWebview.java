/*
 * Base screen that hosts a WebView inside a pull-to-refresh layout. onCreate removes the title,
 * inflates the layout and configures the WebView with its settings, a request-intercepting client,
 * paging keys and a script bridge, then calls the subclass's initContent and fills in the header.
 * Requests other than blank, asset and media URLs are served from Fresco's small-image disk cache,
 * which is filled from the network on a miss. Page script reports load completion and opens issues
 * through BaseJavaScriptInterface, whose UI work is posted to handler, and onDestroy calls
 * onRelease before tearing the WebView down.
 */
package net.dorverio.app.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.net.HttpUtils;
import net.dorverio.app.ui.issue.IssueReadActivity;

/**
 * Webview Activity 基类
 */
public abstract class BaseActivityWebview extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shown in the headTitle view once initContent returns, so subclasses set it there or earlier.
     */
    public String title = "标题";
    /**
     * Starts at 0 and changes only when page script passes a positive count to PageFinish.
     */
    public int pageCount = 0;
    public SwipeRefreshLayout refreshLayout;
    public WebView webView;
    public Context context;
    /**
     * Built while the activity is constructed, so it posts to the main thread; the script bridge
     * needs it because its methods run off that thread.
     */
    public Handler handler = new Handler();

    public abstract void initContent();

    /**
     * An override must still supply views with the ids swipeLayout, webView, imgBack and
     * headTitle, which onCreate looks up and uses without null checks.
     */
    public void setContentLayout() {
        setContentView(R.layout.baseactivity_webview);
    }

    /**
     * Called from onDestroy after the WebView is hidden but before it is destroyed; empty by
     * default.
     */
    public void onRelease() {
    }

    // 向下翻一屏
    private boolean scrollPageDown() {
        // Moves by the view height less 108 pixels: scrollY 500 and height 1000 give 500 + 892 =
        // 1392. Returns true so the key listener reports the key as handled.
        int y = webView.getScrollY() + (webView.getHeight() - 108);
        webView.scrollTo(0, y);
        return true;
    }

    // 向上翻一屏，不超过顶部
    private boolean scrollPageUp() {
        // The same step upward: scrollY 300 and height 1000 give -592, which is clamped to 0.
        int y = webView.getScrollY() - (webView.getHeight() - 108);
        webView.scrollTo(0, y < 0 ? 0 : y);
        return true;
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentLayout, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentLayout();

        context = this;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        webView = (WebView) findViewById(R.id.webView);

        // 开启 WebView 调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // 禁止长按
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(false); // 禁用内置缩放控件
        webSettings.setSupportZoom(false); // 不支持网页缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUserAgentString("DorveRio");
        webSettings.setTextZoom(AppConfig.getReadStyle().textZoom);
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setDefaultTextEncodingName("UTF-8"); // 设置文本编码
        // Network images are held back until onPageFinished clears this flag.
        webSettings.setBlockNetworkImage(true);
        webSettings.setAppCacheEnabled(true); // 开启 Application Caches 功能
        // Cached copies are used even when stale; the network is used only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Page script reaches BaseJavaScriptInterface through a global object of this name.
        webView.addJavascriptInterface(new BaseJavaScriptInterface(), "yuewen");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setBlockNetworkImage(false);
                // 加载完成后停止刷新
                if (refreshLayout != null) {
                    // If script never calls PageFinish, the refresh spinner is still cleared 60000
                    // ms after loading finishes; exceptions while clearing it are ignored.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(false);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 60000);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView fetch the resource itself.
                WebResourceResponse webResourceResponse = null;
                // Blank pages, bundled assets and mp3 or mp4 media skip the cache path and load
                // normally.
                if (!(url.equals("about:blank") || url.contains("file:///android_asset/") || url.contains(".mp4") || url.contains(".mp3"))) {
                    // The type is picked by substring: a URL containing .jpg gets image/jpeg,
                    // .webp gets image/webp and .css gets text/css, while .png and everything else
                    // stay octet-stream.
                    String mimeType = "application/octet-stream";
                    if (url.contains(".jpg")) {
                        mimeType = "image/jpeg";
                    } else if (url.contains(".webp")) {
                        mimeType = "image/webp";
                    } else if(url.contains(".css")) {
                        mimeType = "text/css";
                    }

                    try {
                        // The image request is built only to derive a cache key for the URL
                        // through Fresco's default key factory.
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
                        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                                .getEncodedCacheKey(imageRequest, null);

                        FileCache fileCache = Fresco.getImagePipelineFactory().getSmallImageFileCache();
                        byte[] data = null;
                        // There are three cases: a cache hit is read from disk; a miss while
                        // online is downloaded, stored, then served; a miss while offline returns
                        // the bundled error image for .webp, .jpg or .png endings and null
                        // otherwise.
                        if (fileCache.hasKey(cacheKey)) {
                            data = (fileCache.getResource(cacheKey)).read();
                        } else if (AppConfig.checkNetwork()) {
                            final byte[] fetched = HttpUtils.getBytes(url);

                            // The callback writes the fetched bytes into the cache under the same
                            // key, so the next request for this URL is a hit.
                            fileCache.insert(cacheKey, new WriterCallback() {
                                @Override
                                public void write(OutputStream os) throws IOException {
                                    os.write(fetched);
                                }
                            });

                            data = fetched;
                        } else {
                            // This uses endsWith, unlike the contains checks above, so a.jpg?x=1
                            // gets no placeholder and ends with a null response.
                            if (url.endsWith(".webp") || url.endsWith(".jpg") || url.endsWith(".png")) {
                                return new WebResourceResponse("image/png", "UTF-8",
                                        getAssets().open("ic_image_error.png"));
                            }
                        }

                        if (data != null) {
                            webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(data));
                        }
                    } catch (Exception e) {
                        // Any exception leaves the response null, so the WebView loads the URL on
                        // its own.
                        e.printStackTrace();
                    }
                }

                return webResourceResponse;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is reloaded in this same WebView with a Referer header;
                // returning true marks the URL as handled so the default load does not also run.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "DorveRio");
                view.loadUrl(url, extraHeaders);
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按键翻页处理
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Up and page-up scroll up; down, left, page-down and down-right all scroll
                    // down.
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return scrollPageUp();

                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return scrollPageDown();

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            return scrollPageDown();

                        case KeyEvent.KEYCODE_PAGE_UP:
                            return scrollPageUp();

                        case KeyEvent.KEYCODE_PAGE_DOWN:
                            return scrollPageDown();

                        case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                            return scrollPageDown();
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Called after the WebView is fully set up, so content loaded here goes through the client
        // and script bridge above.
        initContent();

        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.headTitle)).setText(title);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in order: hide the WebView, run the subclass hook while the WebView still
        // exists, detach and destroy it, then call super.
        webView.setVisibility(View.GONE);
        onRelease();

        // Exceptions here are ignored so that super.onDestroy still runs.
        try {
            refreshLayout.setRefreshing(false);
            refreshLayout.removeView(webView);
            webView.destroy();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Page script calls these methods on a thread other than the main one, so UI work is posted
     * through handler.
     */
    final class BaseJavaScriptInterface {
        // 页面加载完成
        @SuppressWarnings("unused")
        @JavascriptInterface
        public final void PageFinish(int count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });

            // A count of 0 or less leaves the previous pageCount.
            if (count > 0) {
                pageCount = count;
            }
        }

        // 加载期刊
        @SuppressWarnings("unused")
        @JavascriptInterface
        public final void ShowIssue(final String issnId, final String issueId, final String articleId, final int articlesIndex, final int articlesCount) {
            // Opens IssueReadActivity on the main thread with the five arguments as extras.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, IssueReadActivity.class);
                    intent.putExtra("IssnID", issnId); // 期刊库ID
                    intent.putExtra("IssueID", issueId); // 期刊ID
                    intent.putExtra("ArticleID", articleId); // 文章ID
                    intent.putExtra("ArticlesIndex", articlesIndex); // 文章序号
                    intent.putExtra("ArticlesCount", articlesCount); // 文章数量
                    context.startActivity(intent);
                }
            });
        }
    }
}
