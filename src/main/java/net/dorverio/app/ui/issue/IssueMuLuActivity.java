/*
 * Shows the table of contents of one issue in the web view, loaded through
 * MagazineService.loadCatalog from the issn and issue ids in the launching intent. When the intent
 * also carries an article id and title, IssueReadActivity is opened for that article once the
 * catalog has loaded. A receiver registered in initContent and unregistered in onRelease scrolls
 * the catalog to the article announced by the reading screen. A header button switches to the
 * magazine's issue list and closes this screen.
 */
package net.dorverio.app.ui.issue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.dorverio.app.R;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.ui.fragment.BaseActivityWebview;

public class IssueMuLuActivity extends BaseActivityWebview {
    private String issnId = "";
    private String issueId = "";
    private MagazineIssn magazine;
    private MagazineIssue issue;
    /**
     * Empty means no article should be opened after the catalog loads, and any other value
     * triggers that forward.
     */
    private String articleId = "";
    private String articleTitle = "";

    @Override
    public final void onRelease() {
        // Pairs with registerReceiver in initContent. Android's unregisterReceiver throws if the
        // receiver was never registered, so initContent has to have run first.
        this.unregisterReceiver(this.articleReceiver);
    }

    @Override
    public final void initContent() {
        Intent intent = getIntent();
        issnId = intent.getStringExtra("IssnID");
        issueId = intent.getStringExtra("IssueID");

        magazine = MagazineService.getMagazine(issnId);
        issue = MagazineService.getIssue(issnId, issueId);
        title = magazine.magazineName;
        // Keeps only the first 18 characters, so a 25-character name shows 18.
        if (title.length() > 18)
            title = title.substring(0, 18);

        TextView txtMenu = (TextView) findViewById(R.id.imgMenu);
        // TextView按顺序参数对应的是： 左上右下
        txtMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.allissue), null);
        txtMenu.setText("往期 ");
        txtMenu.setVisibility(View.VISIBLE);
        txtMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, IssueListActivity.class);
                intent.putExtra("IssnID", issnId);
                context.startActivity(intent);
                // Closing this screen means going back from the issue list does not return to this
                // catalog.
                finish();
            }
        });

        IntentFilter filter = new IntentFilter();
        // The same action string that IssueReadActivity's GoMenu broadcasts, carrying the article
        // id to scroll to.
        filter.addAction("readissueactivity.broadcast.action");
        registerReceiver(this.articleReceiver, filter);

        // Both extras are needed; with only one of them no article is opened, and both fields
        // reset to empty.
        if (intent.hasExtra("ArticleID") && intent.hasExtra("ArticleTitle")) {
            articleId = intent.getStringExtra("ArticleID");
            articleTitle = intent.getStringExtra("ArticleTitle");
        } else {
            articleId = "";
            articleTitle = "";
        }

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
        MagazineService.loadCatalog(issnId, issueId, new UiCallback(this) {
            @Override
            public void onResult(String html) {
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                // The spinner is stopped here only on the path that forwards to an article.
                if (!articleId.equals("")) {
                    refreshLayout.setRefreshing(false);

                    // Passes the same four extras that IssueReadActivity reads in its initContent.
                    Intent intent = new Intent();
                    intent.setClass(context, IssueReadActivity.class);
                    intent.putExtra("IssnID", issnId);
                    intent.putExtra("IssueID", issueId);
                    intent.putExtra("ArticleID", articleId);
                    intent.putExtra("ArticleTitle", articleTitle);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, "刷新失败,请稍候重试", Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    BroadcastReceiver articleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String articleId = extras.getString("ArticleID");
            // escape the id so it stays inside the JavaScript string literal
            String safeId = String.valueOf(articleId).replace("\\", "\\\\").replace("'", "\\'");
            // Calls the loaded catalog page's gotohash function with the escaped id, so the page
            // moves to that article's entry.
            webView.loadUrl("javascript:gotohash('" + safeId + "');");
        }
    };

}
