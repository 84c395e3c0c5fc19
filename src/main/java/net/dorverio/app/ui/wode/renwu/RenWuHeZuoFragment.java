/*
 * Shows a reward line with styled text and a button that opens RenWuHeZuoDuiHuanActivity. initData
 * inflates the layout, and initViews styles the text and wires the button.
 */
package net.dorverio.app.ui.wode.renwu;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SubscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.dorverio.app.R;
import net.dorverio.app.ui.fragment.BaseFragment;

public final class RenWuHeZuoFragment extends BaseFragment
{
    @Override
    public void initViews() {
        // In "30经验600金币" the spans cover characters 2 to 3 and 7 to 8, the runs after each number.
        // The end indexes 4 and 9 are exclusive, so "30" and "600" keep the normal style.
        final SpannableString spannableString = new SpannableString("30经验600金币");
        // Each range gets both small text and a subscript.
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.SmallText), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A SpannableString's text cannot change, so the different INCLUSIVE and EXCLUSIVE flags
        // have no visible effect here.
        spannableString.setSpan(new SubscriptSpan(), 2, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.SmallText), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new SubscriptSpan(), 7, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)this.rootView.findViewById(R.id.wode_renwu_jingyan)).setText(spannableString);
        ((Button)this.rootView.findViewById(R.id.btn_duihuan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Starts the exchange screen using the host activity as the Intent's context.
                final Intent intent = new Intent(RenWuHeZuoFragment.this.getActivity(), RenWuHeZuoDuiHuanActivity.class);
                RenWuHeZuoFragment.this.startActivity(intent);
            }
        });
    }
    
    @Override
    public void initData() {
        this.rootView = this.layoutInflater.inflate(R.layout.wode_renwu_hezuo_fragment, this.container, false);
    }
}
