/*
 * Shows the latest issues as full-width cards: a large cover sized from the screen width, a
 * two-line tag made from the magazine name, the cover title and the issue name. Paging comes from
 * two static fields. The no-argument constructor loads from them. The byte constructor loads the
 * first six issues and then resets both fields to 0 and 6, so any adapter built afterwards with
 * the no-argument constructor also gets that range.
 */
package net.dorverio.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.service.MagazineService;

public final class LatestMagazineAdapter extends BaseQuickAdapter<MagazineIssue,BaseViewHolder> {

    /**
     * Static, so the values are shared by every instance and survive between constructions.
     */
    public static int startIndex = 0;
    public static int pageSize = 100;

    public LatestMagazineAdapter(){
        super(R.layout.zazhi_zuixin_itemholder, MagazineService.getLatestIssues(startIndex, pageSize));
    }

    /**
     * The byte value itself is never read; it only selects this overload.
     */
    public LatestMagazineAdapter(byte marker){
        super(R.layout.zazhi_zuixin_itemholder, MagazineService.getLatestIssues(0, 6));
        startIndex = 0;
        pageSize = 6;
    }

    @Override
    protected void convert(BaseViewHolder holder, MagazineIssue item)
    {
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.MagazineIssueCover);

        ViewGroup.LayoutParams layoutParams=simpleDraweeView.getLayoutParams();

        // Example: a screen width of 720 gives a cover width of 700.
        layoutParams.width = (int) AppConfig.screenWidth - 20;

        //默认期刊或者报纸
        layoutParams.height = (int)(layoutParams.width / 0.78);

        if(item.issnId.equals("102"))
        {
            // Issn "102" uses a 5:7 height-to-width ratio, so a width of 700 gives a height of
            // 500.
            layoutParams.height = (int)(layoutParams.width / 7.0 * 5.0);
        }

        simpleDraweeView.setLayoutParams(layoutParams);

        // A focus point of (0, 0) keeps the top-left of the image when the cover is cropped to
        // fit.
        simpleDraweeView.getHierarchy().setActualImageFocusPoint(new PointF(0.0f,0.0f));

        Uri uri = Uri.parse(AppConfig.getCoverUrl(item.issnId, item.issueId));

        simpleDraweeView.setImageURI(uri);

        MagazineIssn magazine = MagazineService.getMagazine(item.issnId);
        if(magazine != null) {
            // Names shorter than 5 characters get five spaces appended to the returned object's
            // name, so substring(0, 4) below cannot run past the end. A name of length 4 is left
            // as is and still fits.
            if (magazine.magazineName.length() < 5)
                magazine.magazineName += "     ";

            // Splits the first four characters over two lines. For example "AB" padded becomes
            // "AB" over two spaces.
            holder.setText(R.id.item_card_tag, magazine.magazineName.substring(0, 2) + "\n" +
                    magazine.magazineName.substring(2, 4));
        }

        holder.setText(R.id.MagazineIssueName,item.coverTitle)
                .setText(R.id.MagazineIssueDate,item.issueName);
    }
}
