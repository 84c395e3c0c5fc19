/*
 * Lists issues of the magazines the user follows, each with a small cover, the issue name, the
 * cover title, a formatted update time and a read or unread badge.
 */
package net.dorverio.app.adapter;

import android.graphics.Color;
import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.util.ByteDecoder;

public final class SubscribeAdapter extends BaseQuickAdapter<MagazineIssue,BaseViewHolder> {


    public SubscribeAdapter(){
        // The followed issues are fetched once here. The read state shown comes from each item's
        // isRead field at that time.
        super(R.layout.zazhi_dingyue_itemholder, MagazineService.getFollowedIssues());

    }

    @Override
    protected void convert(BaseViewHolder holder, MagazineIssue item)
    {
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.MagazineIssueCover);

        simpleDraweeView.setImageURI(Uri.parse(AppConfig.getCoverSmallUrl(item.issnId, item.issueId)));

        holder.setText(R.id.CoverTitle,item.issueName)
                .setText(R.id.CoverDescription,item.coverTitle)
                .setText(R.id.UpdateTime, ByteDecoder.formatTime(item.updateTime));

        //根据已读未读显示不同颜色和背景
        if(item.isRead == 1)
        {
            // The background colour has alpha 00, so a read badge has no visible background, only
            // grey text.
            holder.setText(R.id.IsReaded,"已读")
                    .setTextColor(R.id.IsReaded, Color.parseColor("#aaaaaa"))
                    .setBackgroundColor(R.id.IsReaded, Color.parseColor("#00FF4081"));
        }
        else
        {
            // Any isRead value other than 1 is shown as unread, with white text on a solid pink
            // background.
            holder.setText(R.id.IsReaded,"未读")
                    .setTextColor(R.id.IsReaded, Color.parseColor("#ffffff"))
                    .setBackgroundColor(R.id.IsReaded,Color.parseColor("#FF4081"));
        }

    }
}
