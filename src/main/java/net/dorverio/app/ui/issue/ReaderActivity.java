/*
 * Each refresh puts the issn and issue ids from the launching intent into the web view as plain
 * text, then stops the spinner. initContent only reads those two ids.
 */
package net.dorverio.app.ui.issue;

import android.content.Intent;

import net.dorverio.app.R;
import net.dorverio.app.ui.fragment.BaseActivityWebview;

public class ReaderActivity extends BaseActivityWebview {

    private String issnId = "";
    private String issueId = "";

    @Override
    public final void setContentLayout() {
        setContentView(R.layout.baseactivity_webview);
    }

    @Override
    public final void initContent() {
        Intent intent = getIntent();
        issnId = intent.getStringExtra("IssnID");
        issueId = intent.getStringExtra("IssueID");
    }

    @Override
    public void onRefresh() {
        webView.loadData("IssnID=" + issnId + "&IssueID=" + issueId, "text/html", "utf-8");
        refreshLayout.setRefreshing(false);
    }
}
