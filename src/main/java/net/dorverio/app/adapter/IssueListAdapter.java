/*
 * Lists the issues of one magazine whose source matches a prefix, showing a small cover and a
 * shortened issue name for each. The magazine id and the current prefix are kept so that changing
 * the prefix reloads the list for the same magazine.
 */
package net.dorverio.app.adapter;

import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.service.MagazineService;

public final class IssueListAdapter extends BaseQuickAdapter<MagazineIssue,BaseViewHolder> {


    /**
     * Fixed at construction; every reload in setSourceFilter queries this magazine.
     */
    private String magazineId = "";
    private String sourceFilter = "";

    public IssueListAdapter(String issnId,String sourcePrefix){
        super(R.layout.issue_issuelist_itemholder, MagazineService.getIssuesByPrefix(issnId,sourcePrefix));
        magazineId = issnId;
        sourceFilter = sourcePrefix;
    }

    /**
     * An empty string keeps the previous prefix but still reloads the data, so passing "" acts as
     * a refresh.
     */
    public void setSourceFilter(String sourceFilter)
    {
        if(!sourceFilter.equals(""))
            this.sourceFilter = sourceFilter;
        setNewData(MagazineService.getIssuesByPrefix(magazineId, this.sourceFilter));
    }

    @Override
    protected void convert(BaseViewHolder holder, MagazineIssue item)
    {
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.MagazineIssueCover);

        simpleDraweeView.setImageURI(Uri.parse(AppConfig.getCoverSmallUrl(item.issnId, item.issueId)));

        String shortname = item.issueName;

        // Names starting with "20" lose those two characters, so "20xx" is shown as "xx". Other
        // names are shown unchanged.
        if(shortname.startsWith("20"))
            shortname = shortname.substring(2);

        holder.setText(R.id.MagazineIssueName,shortname);
    }
}
