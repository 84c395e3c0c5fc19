/*
 * Shows the locally stored redeemed cards, one row per card, with its number, price, title and log
 * time. The list is read from the data access object once, when the adapter is constructed.
 */
package net.dorverio.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import net.dorverio.app.R;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.Card;

public final class RedeemAdapter extends BaseQuickAdapter<Card,BaseViewHolder> {


    public RedeemAdapter(){
        super(R.layout.wode_renwu_hezuoduihuan_itemholder, AppDao.getInstance().listCards());
    }

    @Override
    protected void convert(BaseViewHolder holder, Card item)
    {
        holder.setText(R.id.duihuan_CardNO,item.cardNo)
                .setText(R.id.duihuan_CardPrice,item.cardPrice)
                .setText(R.id.duihuan_CardTitle,item.cardTitle)
                .setText(R.id.duihuan_LogTime,item.logTime);
    }
}
