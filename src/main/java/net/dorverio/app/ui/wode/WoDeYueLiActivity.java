/*
 * Screen that starts a refresh as soon as it is set up and sends the getUserYueLiLog command. It
 * then renders every DailyRank from AppDao.listYueLiLogs as one HTML page in the inherited web
 * view. onResult ignores the reply text and reads only the local rows. Errors show a toast, and
 * both paths stop the refresh spinner.
 */
package net.dorverio.app.ui.wode;

import android.widget.Toast;

import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.DailyRank;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.service.UserInfoRefreshCallback;
import net.dorverio.app.ui.fragment.BaseActivityWebview;

/**
 * 阅历：用户每日阅读经验记录，刷新后显示本地保存的记录
 */
public class WoDeYueLiActivity extends BaseActivityWebview {

    @Override
    public final void initContent() {
        title = "阅历";
        // Posted so the spinner and the first refresh run on the UI thread after refreshLayout's
        // current pass.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        UiCallback callback = new UiCallback(this) {
            @Override
            public void onResult(String result) {
                // The days come first, then the jifen row, as listYueLiLogs orders them.
                StringBuilder html = new StringBuilder();
                for (DailyRank rank : AppDao.listYueLiLogs()) {
                    html.append(rank.html);
                }
                // The stylesheet is linked by its absolute android_asset path, so the base URL can
                // be null.
                webView.loadDataWithBaseURL(null, "<html><head><link href=\"file:///android_asset/dorverio.css\" rel=\"stylesheet\" />"
                        + "</head><body>" + html + "</body></html>", "text/html", "UTF-8", null);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        };
        RequestParams params = new RequestParams();
        params.put("Command", "getUserYueLiLog");
        // UserInfoRefreshCallback wraps the UI callback and decides whether onResult or onError
        // runs.
        RemoteApi.postCommand("GetCommand", params, new UserInfoRefreshCallback(callback));
    }
}
