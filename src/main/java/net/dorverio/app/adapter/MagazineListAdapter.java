/*
 * Lists the magazines of one category with their index, name, an optional tip, a description, a
 * follower count and a subscribe state. The category is a static field shared by all instances.
 * The constructor and setCategory both read it, so changing it through one adapter affects what
 * any later adapter loads.
 */
package net.dorverio.app.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import net.dorverio.app.R;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.service.MagazineService;

public final class MagazineListAdapter extends BaseQuickAdapter<MagazineIssn,BaseViewHolder>{

    /**
     * Static; the instance-style assignment in setCategory writes this same field.
     */
    public static String category = "新闻";

    public MagazineListAdapter(){
        super(R.layout.zazhi_quanbu_itemholder, MagazineService.getMagazineList(category));

    }

    /**
     * An empty string keeps the current category but still reloads the list.
     */
    public void setCategory(String category)
    {
        if(!category.equals(""))
            this.category = category;
        setNewData(MagazineService.getMagazineList(MagazineListAdapter.category));
    }

    @Override
    protected void convert(BaseViewHolder holder, MagazineIssn item)
    {
        TextView magazineNameTextView = holder.getView(R.id.MagazineName);

        if(item.issueNum == -1) //issueNum为-1时显示新标记
        {
            // Puts the drawable on the right side of the name. The else branch clears it, because
            // recycled rows may still carry it from an earlier item.
            magazineNameTextView.setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.newissnh, 0);
        }
        else
            magazineNameTextView.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);

        // The fallback is written into the item itself, so the description stays replaced after
        // this row is bound.
        if(item.description.equals(""))
            item.description = item.issueName;

        if(item.info == null)
            item.info = "";//排除NPE

        // The index column shows the item's reserved value. Taps on the row background and on the
        // subscribe button reach the child-click listener.
        holder.setText(R.id.Index,String.valueOf(item.reserved))
                    .setText(R.id.MagazineName,item.magazineName)
                    .setText(R.id.MagazineNameTip, item.info)
                    .setText(R.id.Description,item.description)
                    .setText(R.id.FollowNum, String.valueOf(item.followNum))
                    .addOnClickListener(R.id.bgLayout)
                    .addOnClickListener(R.id.btnDingYue);
        // The tip view is hidden when info is empty, which the null check above guarantees is
        // never null here.
        holder.setVisible(R.id.MagazineNameTip, !item.info.equals(""));
        // Only isFollow == 1 counts as followed; any other value takes the grey branch. The
        // Boolean tag on the image lets a click handler read the current state from the view.
        if(item.isFollow == 1)
        {
            holder.setImageResource(R.id.imgDingYue,R.drawable.dingyuef)
                    .setTag(R.id.imgDingYue, true)
                    .setTextColor(R.id.FollowNum,Color.parseColor("#ffe88f8b"));
        }
        else
        {
            holder.setImageResource(R.id.imgDingYue,R.drawable.dingyueg)
                    .setTag(R.id.imgDingYue, false)
                    .setTextColor(R.id.FollowNum,Color.parseColor("#ffaaaaaa"));
        }
    }


}
