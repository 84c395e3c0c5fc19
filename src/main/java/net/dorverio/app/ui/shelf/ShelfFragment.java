/*
 * Shows the local reading history as a bookshelf list with a fixed header and footer and no
 * pull-to-refresh. onRefresh reloads the list from AppDao.listReadHistory(), and it runs only from
 * onResume or on becoming visible while AppConfig.loaded is set; both paths clear the flag, so one
 * set flag causes one reload. Tapping an item opens IssueMuLuActivity with the item's ids and
 * title. Its delete button removes the issue's database rows, deletes its two cached files, posts
 * delUserReadLog and drops the row from the list.
 */
package net.dorverio.app.ui.shelf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.File;

import net.dorverio.app.AppConfig;
import net.dorverio.app.AppContext;
import net.dorverio.app.R;
import net.dorverio.app.adapter.BookshelfAdapter;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.data.DbManager;
import net.dorverio.app.model.ReadHistory;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.service.EmptyCallback;
import net.dorverio.app.ui.fragment.BaseListFragment;
import net.dorverio.app.ui.issue.IssueMuLuActivity;
import net.dorverio.app.util.FileUtil;

public final class ShelfFragment extends BaseListFragment {

    @Override
    public void createAdapter() {
    /*
     *
     * 取消刷新
     * */
        refreshLayout.setEnabled(false);


        adapter = new BookshelfAdapter();
	    adapter.openLoadAnimation();
	    recyclerView.setAdapter(adapter);

	    View head = layoutInflater.inflate(R.layout.app_headview_info, null);
	    ((TextView)head.findViewById(R.id.headTitle)).setText("阅闻？阅读你的光荣之路。");
        adapter.addHeaderView(head);

	    View footer = layoutInflater.inflate(R.layout.app_loading_end, null);
	    adapter.addFooterView(footer);



	    recyclerView.addOnItemTouchListener(new OnItemClickListener() {
		    @Override
		    public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                ReadHistory item = ((BookshelfAdapter)adapter).getItem(position);
                // Item taps pass the history entry's issn, issue and article ids plus the article
                // title to the contents screen as extras.
                Intent intent = new Intent();
                intent.setClass(context,IssueMuLuActivity.class);
                intent.putExtra("IssnID",item.issnId);
                intent.putExtra("IssueID",item.issueId);
                intent.putExtra("ArticleID",item.articleId);
                intent.putExtra("ArticleTitle",item.articleTitle);
			    context.startActivity(intent);
		    }

		    @Override
		    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			    super.onItemChildClick(adapter, view, position);
                // Reads through the fragment's own adapter field, which is the same
                // BookshelfAdapter created above.
                ReadHistory item = ((BookshelfAdapter) ShelfFragment.this.adapter).getItem(position);
			    switch (view.getId()){
				    case R.id.btnShuJiaDel:
                        {
                            String issnId = item.issnId;
                            String issueId = item.issueId;

                            AppDao.getInstance();
                            try {
                                // Removes every UserReadLog row for this issn and issue pair, not
                                // just one article. A database error is printed, and the file and
                                // server steps still run.
                                SQLiteDatabase db = DbManager.getInstance().openWritable();
                                db.execSQL("delete FROM UserReadLog where [IssnID]=? and [IssueID]=?", new Object[]{issnId, issueId});
                                DbManager.getInstance().release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Cached files are named from the ids: issn A and issue 7 give
                                // A_7.mulu and A_7.data in the Magazine directory. Missing files
                                // are skipped and errors are ignored.
                                File magazineDir = new File(FileUtil.getStorageDir(AppContext.getApp()), "Magazine");
                                File mufile = new File(magazineDir, String.format("%s_%s.mulu",issnId,issueId));
                                if (mufile.exists()) {mufile.delete();}

                                File datafile = new File(magazineDir, String.format("%s_%s.data", issnId, issueId));
                                if (datafile.exists()) {datafile.delete();}
                            } catch (Exception e) {
                            }

                            // The server deletion is posted after the local cleanup, and the row
                            // is removed right away without waiting for a reply.
                            EmptyCallback requestCallback = new EmptyCallback();

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("Command", "delUserReadLog");
                            requestParams.put("IssnID", issnId);
                            requestParams.put("IssueID", issueId);
                            RemoteApi.postCommand("GetCommand", requestParams, requestCallback);

                        }

					    adapter.remove(position);
				    break;
			    }
		    }
	    });
    }

    @Override
    public void initData() {
        // Inflates the shared list layout into rootView without attaching it to container.
        rootView = layoutInflater.inflate(R.layout.basefragment_list,container,false);
    }

    @Override
    public void onRefresh() {
        BookshelfAdapter bookshelf = (BookshelfAdapter) adapter;
        AppDao.getInstance();
        // Replaces the whole list with the current history from the database, then stops the
        // spinner that onResume or setUserVisibleHint started.
        bookshelf.setNewData(AppDao.listReadHistory());
        refreshLayout.setRefreshing(false);
    }

    /**
     * No paging: onRefresh loads the whole history at once.
     */
    @Override
    public void onLoadMoreRequested() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before refreshing means a later resume does not reload again until
        // loaded is set once more.
        if(AppConfig.loaded){
            AppConfig.loaded = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers pages that become visible without a resume, using the same one-shot flag check as
        // onResume.
        if (isVisibleToUser) {

            if(AppConfig.loaded){
                AppConfig.loaded = false;
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

}
