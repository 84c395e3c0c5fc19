/*
 * Tests the WoDe page inside HomeActivity's pager and the screens it links to, using AppConfig
 * preferences as shared state between the test and the app. "USERINFO" holds the cached profile,
 * "Local" the CN or US choice that also switches AppConfig.apiUrl, and "ReadStyle" the reader
 * settings. Each test writes the values it depends on before building the screen that reads them,
 * since screens read them while being set up. The version test changes the server's latest version
 * and restores it in a finally block so later tests still see v2.129. ReaderStyle's JSON round
 * trip and its defaults are also checked directly.
 */
package net.dorverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.dorverio.app.callback.ArticleHtml;
import net.dorverio.app.model.ReaderStyle;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.service.UserService;
import net.dorverio.app.ui.HomeActivity;
import net.dorverio.app.ui.issue.ReaderActivity;
import net.dorverio.app.ui.widget.ImageActivity;
import net.dorverio.app.ui.widget.MeiZuoActivity;
import net.dorverio.app.ui.widget.VideoActivity;
import net.dorverio.app.ui.wode.BanBenActivity;
import net.dorverio.app.ui.wode.WoDeFragment;
import net.dorverio.app.ui.wode.WoDeYueLiActivity;
import net.dorverio.app.ui.wode.WoDeZiTiActivity;
import net.dorverio.app.ui.wode.renwu.RenWuActivity;
import net.dorverio.app.util.ZoomImage.ImageViewTouch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 我的 page, reading settings, version, 阅历, image/video/other screens.
 */
public class WoDeTest extends AppTest {

    /**
     * Position 2 of home_pager is the WoDe page. Jumping there without smooth scrolling and idling
     * the looper lets the pager create it. instantiateItem is then expected to hand back that
     * existing fragment, with its view already inflated, rather than a fresh one.
     */
    private static WoDeFragment woDe() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.home_pager);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (WoDeFragment) pager.getAdapter().instantiateItem(pager, 2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, via Robolectric's shadow.
     * The assertions therefore compare R.drawable ids, not pixels.
     */
    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void woDeShowsCacheThenRefreshesAndLinks() throws Exception {
        String phone = signIn();
        // This is written before the page is built, so the first render comes from the cache.
        // Phone "cached" becomes the user name, JiFen "9" the points, Leve "4" maps to lv4, and
        // Face "face_3.png" maps to face_3 without the extension.
        AppConfig.getPrefs().put("USERINFO", "{\"Phone\":\"cached\",\"Face\":\"face_3.png\",\"Info\":\"i\","
                + "\"HuoYue\":\"7\",\"YueLi\":\"8\",\"JiFen\":\"9\",\"Leve\":\"4\",\"JiFenPayAll\":\"0\",\"BuyAll\":\"0\",\"TuiJian\":\"X\"}");
        WoDeFragment page = woDe();
        View root = page.getView();
        assertEquals("cached", text(root, R.id.UserName));
        assertEquals("9", text(root, R.id.info_tab_jifen));
        assertEquals(R.drawable.lv4, icon(root, R.id.UserLeve));
        assertEquals(R.drawable.face_3, icon(root, R.id.UserFace));

        // The cached values all differ from what the server returns for the signed-in account. The
        // switch to the phone number, "0", lv1 and face_1 therefore proves that the refresh
        // replaced them.
        waitFor("the refreshed profile", () -> phone.equals(text(root, R.id.UserName)));
        assertEquals("0", text(root, R.id.info_tab_jifen));
        assertEquals(R.drawable.lv1, icon(root, R.id.UserLeve));
        assertEquals(R.drawable.face_1, icon(root, R.id.UserFace));

        // The first click moves Local from CN to US, and apiUrl to the APPUSv2 path.
        root.findViewById(R.id.wode_wifi_btn).performClick();
        assertEquals("US", AppConfig.getPrefs().get("Local"));
        assertTrue(AppConfig.apiUrl.contains("/APPUSv2/API/"));
        // The cache is emptied so the following wait can only pass once onRefresh has fetched the
        // profile again over the US path.
        AppConfig.getPrefs().put("USERINFO", "{}");
        page.onRefresh();
        waitFor("the profile over US", () -> UserService.getCachedUserInfo() != null
                && phone.equals(UserService.getCachedUserInfo().phone));
        // The second click switches back to CN, so the links below and later code use the APPv2
        // path again.
        root.findViewById(R.id.wode_wifi_btn).performClick();
        assertEquals("CN", AppConfig.getLocal());
        assertTrue(AppConfig.apiUrl.contains("/APPv2/API/"));

        // rows and opens are parallel arrays: clicking rows[i] must start opens[i].
        int[] rows = {R.id.wode_renwu_layout, R.id.wode_yueli_layout, R.id.wode_fankui_layout,
                R.id.wode_ziti_layout, R.id.wode_banben_layout};
        Class<?>[] opens = {RenWuActivity.class, WoDeYueLiActivity.class, MeiZuoActivity.class,
                WoDeZiTiActivity.class, BanBenActivity.class};
        for (int i = 0; i < rows.length; i++) {
            root.findViewById(rows[i]).performClick();
            waitForStarted(opens[i]);
        }
    }

    @Test
    public void badProfileCacheShowsErrorAndGenericIcons() throws Exception {
        // A cache that is not JSON gives no profile at all, and the page is expected to show
        // "error" as the user name.
        AppConfig.getPrefs().put("USERINFO", "not json");
        assertNull(UserService.getCachedUserInfo());
        WoDeFragment page = woDe();
        assertEquals("error", text(page.getView(), R.id.UserName));

        // Leve "8" and Face "face_9.png" are values the page is expected not to map, so it falls
        // back to the generic lv icon and face_0.
        AppConfig.getPrefs().put("USERINFO", "{\"Phone\":\"p\",\"Face\":\"face_9.png\",\"Info\":\"\",\"HuoYue\":\"\","
                + "\"YueLi\":\"\",\"JiFen\":\"\",\"Leve\":\"8\",\"JiFenPayAll\":\"\",\"BuyAll\":\"\",\"TuiJian\":\"\"}");
        // updateUserInfo re-reads the cache into the existing view without rebuilding the
        // fragment.
        page.updateUserInfo();
        assertEquals("p", text(page.getView(), R.id.UserName));
        assertEquals(R.drawable.lv, icon(page.getView(), R.id.UserLeve));
        assertEquals(R.drawable.face_0, icon(page.getView(), R.id.UserFace));
    }

    @Test
    public void readingSettingsAreStoredAndUsedByTheReader() throws Exception {
        // Each size button carries its zoom as its tag. A click must store it in the ReadStyle
        // preference and also apply it to the preview WebView at once.
        WoDeZiTiActivity ziTi = Robolectric.buildActivity(WoDeZiTiActivity.class).setup().get();
        WebView preview = ziTi.findViewById(R.id.webview_wode_ziti);
        int[] sizes = {R.id.btn_wode_ziti_size_1, R.id.btn_wode_ziti_size_2, R.id.btn_wode_ziti_size_3, R.id.btn_wode_ziti_size_4};
        for (int id : sizes) {
            View b = ziTi.findViewById(id);
            b.performClick();
            int zoom = Integer.parseInt(b.getTag().toString());
            assertEquals(zoom, new ReaderStyle(AppConfig.getPrefs().get("ReadStyle")).textZoom);
            assertEquals(zoom, preview.getSettings().getTextZoom());
        }
        // Colour tags keep an alpha prefix. substring(3) drops "#" and the two alpha digits, so
        // "#fff6f6f6" would be looked for as "background-color: #f6f6f6" in the reloaded preview.
        int[] colours = {R.id.btn_wode_ziti_color_1, R.id.btn_wode_ziti_color_2, R.id.btn_wode_ziti_color_3, R.id.btn_wode_ziti_color_4};
        for (int id : colours) {
            View b = ziTi.findViewById(id);
            b.performClick();
            String colour = b.getTag().toString();
            assertEquals(colour, new ReaderStyle(AppConfig.getPrefs().get("ReadStyle")).backgroundColor);
            assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data
                    .contains("background-color: #" + colour.substring(3)));
        }
        // The last size clicked is what the reader sees. The ReaderActivity assertion expects
        // size_3's zoom to be 120, and the HTML check expects the last colour button's value,
        // e3edcd.
        ziTi.findViewById(R.id.btn_wode_ziti_size_3).performClick();

        ReaderStyle stored = new ReaderStyle(AppConfig.getPrefs().get("ReadStyle"));
        // The stored style is pushed into AppConfig so ArticleHtml.buildHtml and the reader pick
        // it up instead of an earlier style.
        AppConfig.setReadStyle(stored);
        assertTrue(ArticleHtml.buildHtml("<p>x</p>", "101", "201644").contains("background-color: #e3edcd"));
        Intent intent = new Intent().putExtra("IssnID", "101").putExtra("IssueID", "201644");
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        assertEquals(120, reader.webView.getSettings().getTextZoom());
    }

    @Test
    public void versionCheckSaysLatestOrOffersTheDownload() throws Exception {
        BanBenActivity banBen = Robolectric.buildActivity(BanBenActivity.class).setup().get();
        // On start the activity shows its version and checks the server. With the server still at
        // v2.129 it must only toast that it is up to date, and show no dialog.
        assertEquals("------  v2.129  ------", text(banBen.getWindow().getDecorView(), R.id.wode_banben_name));
        waitFor("the latest toast", () -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // 20161129 pairs with v2.129 elsewhere in this test, and the larger 20170101 makes the
        // server offer a newer build. The finally block puts the original pair back even if an
        // assertion fails.
        server.setLatestVersion(20170101, "v3.101");
        try {
            banBen.findViewById(R.id.btn_jiancha).performClick();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("最新:v3.101\n"));
            // The upgrade action sits on the negative button, and the positive button is hidden.
            // The click must start an ACTION_VIEW intent for the apk under the CN path on the
            // local server.
            assertEquals("确定升级", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1:" + server.port() + "/APPv2/API/getfile/app/dorverio.apk",
                    view.getData().toString());
        } finally {
            server.setLatestVersion(20161129, "v2.129");
        }
    }

    @Test
    public void yueLiShowsTheSavedLogOrFails() throws Exception {
        signIn();
        // A one-element array lets the anonymous callback report success back to the waiting test.
        boolean[] saved = {false};
        RequestParams params = new RequestParams();
        params.put("Command", "postUserReadLog");
        // UpdateTime is the current time, and the page built below is expected to report this
        // single article with 6 yueLi for it.
        params.put("LogJson", "{\"IssnID\":\"101\",\"IssueID\":\"201644\",\"UpdateTime\":" + System.currentTimeMillis()
                + ",\"ArticleID\":\"a1\",\"ArticleTitle\":\"t\",\"ArticlesIndex\":1,\"ArticlesCount\":3,\"IsFinishRead\":0}");
        RemoteApi.postCommand("GetCommand", params, new ResultCallback() {
            public void onSuccess(byte[] data) {
                saved[0] = new String(data).contains("success");
            }

            public void onError(String message) {
            }
        });
        waitFor("the read log", () -> saved[0]);

        WoDeYueLiActivity yueLi = Robolectric.buildActivity(WoDeYueLiActivity.class).setup().get();
        waitFor("the log page", () -> shadowOf(yueLi.webView).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(yueLi.webView).getLastLoadDataWithBaseURL().data;
        // The day line must appear after position 0, and the points line after it. The page is
        // passed as the assertion message so a failure shows the HTML.
        int day = page.indexOf("阅读文章 <b>1</b> 篇，获得阅历 <b>6</b>");
        assertTrue(page, day > 0);
        assertTrue(page, page.indexOf("当前积分 <b>0</b>") > day);
        assertFalse(yueLi.refreshLayout.isRefreshing());

        // Port 1 on localhost has nothing listening, so the refresh triggered after setLocal is
        // expected to fail and show the failure toast.
        System.setProperty("dorverio.server", "127.0.0.1:1");
        AppConfig.setLocal("CN");
        yueLi.onRefresh();
        waitFor("the failure toast", () -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imageLoadsAndOtherScreensOpen() throws Exception {
        Intent image = new Intent().putExtra("url", AppConfig.buildUrl("105/201610/files/img1.png"));
        ImageActivity imageActivity = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
        ImageViewTouch zoom = imageActivity.findViewById(R.id.imageViewTouch);
        waitFor("the bitmap", () -> zoom.getDrawable() != null);

        Intent video = new Intent().putExtra("url", AppConfig.buildUrl("105/201610/files/clip.mp4"));
        VideoActivity videoActivity = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertNotNull(videoActivity.findViewById(R.id.videoView));
        assertEquals(View.VISIBLE, videoActivity.findViewById(R.id.videoLoadingLayout).getVisibility());

        MeiZuoActivity meiZuo = Robolectric.buildActivity(MeiZuoActivity.class).setup().get();
        assertEquals("功能未开放", ((TextView) meiZuo.findViewById(R.id.headTitle)).getText().toString());

        Intent ids = new Intent().putExtra("IssnID", "101").putExtra("IssueID", "201644");
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, ids).setup().get();
        // onRefresh is expected to load the issue's ids as a query string, built from the two
        // intent extras in that order.
        reader.onRefresh();
        assertEquals("IssnID=101&IssueID=201644", shadowOf(reader.webView).getLastLoadData().data);
    }

    @Test
    public void readerStyleRoundTripAndFallbacks() {
        ReaderStyle style = new ReaderStyle();
        style.fontFamily = "fanti";
        style.backgroundColor = "#fff6f6f6";
        style.textZoom = 180;
        // toString and the String constructor must round-trip all three fields.
        ReaderStyle back = new ReaderStyle(style.toString());
        assertEquals("fanti", back.fontFamily);
        assertEquals("#fff6f6f6", back.backgroundColor);
        assertEquals(180, back.textZoom);

        // With BackgroundColor missing, background falls back to "#ffffffff" and textZoom to 100
        // even though 120 was given; only fontFamily survives. Text that is not JSON gives every
        // default, for example fontFamily "jianti".
        ReaderStyle broken = new ReaderStyle("{\"FontFamily\":\"fanti\",\"TextZoom\":120}");
        assertEquals("fanti", broken.fontFamily);
        assertEquals("#ffffffff", broken.backgroundColor);
        assertEquals(100, broken.textZoom);
        assertEquals("jianti", new ReaderStyle("garbage").fontFamily);

        // "fanti" maps to lanting-fan.ttf and the default to hanyikaiti-jian.ttf. Any other family
        // must leave out the @font-face rule entirely.
        assertTrue(back.toHtmlStyle().contains("lanting-fan.ttf"));
        assertTrue(back.toHtmlStyle().contains("background-color: #f6f6f6"));
        assertTrue(new ReaderStyle().toHtmlStyle().contains("hanyikaiti-jian.ttf"));
        assertFalse(new ReaderStyle().toHtmlStyle().contains("lanting-fan.ttf"));
        back.fontFamily = "other";
        assertFalse(back.toHtmlStyle().contains("@font-face"));
    }
}
