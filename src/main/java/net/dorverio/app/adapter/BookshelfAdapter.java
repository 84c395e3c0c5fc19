/*
 * Binds reading-history records from the local data access object to bookshelf rows. Each row
 * shows a small cover, the magazine and issue names joined, the article title, and the update time
 * followed by either a finished label or a progress percentage. Clicks on the delete button are
 * registered so the hosting screen receives them through the adapter's child-click listener.
 */
package net.dorverio.app.adapter;

import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.ReadHistory;
import net.dorverio.app.util.ByteDecoder;

public final class BookshelfAdapter extends BaseQuickAdapter<ReadHistory,BaseViewHolder> {

    public BookshelfAdapter(){
        // The history list is read once here, and later changes show only after new data is set on
        // the adapter.
        super(R.layout.shujia_itemholder, AppDao.getInstance().listReadHistory());
    }

    @Override
    protected void convert(BaseViewHolder holder, ReadHistory item)
    {

        SimpleDraweeView simpleDraweeView = holder.getView(R.id.MagazineIssueCover);

        simpleDraweeView.setImageURI(Uri.parse(AppConfig.getCoverSmallUrl(item.issnId, item.issueId)));

        // 文章总数为0时按1计算,避免除零
        holder.setText(R.id.IssueName, item.magazineName+ item.issueName)
                .setText(R.id.ReadTitle, item.articleTitle)
                .setText(R.id.ReadTime, ByteDecoder.formatTime(item.updateTime)
                                        +" "+(item.finished
                                                                 ?"读完"
                                                                 :(item.articleIndex * 100 / (item.articlesCount == 0 ? (item.articlesCount = 1) : item.articlesCount)) + "%"))
                .addOnClickListener(R.id.btnShuJiaDel);

    }
}
