package net.dorverio.app.ui.wode.renwu;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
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
        SpannableString ss;
        // Span indices count characters. In "30经验600金币", [2,4) covers the two characters after
        // "30" and [7,9) the two after "600". Changing a number's digit count shifts these
        // indices.
        final SpannableString spannableString = ss = new SpannableString((CharSequence)"30经验600金币");
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE and 17 is SPAN_INCLUSIVE_EXCLUSIVE. Each range gets both
        // small text and a subscript.
        ss.setSpan((Object)new TextAppearanceSpan((Context)this.context, R.style.SmallText), 2, 4, 33);
        spannableString.setSpan((Object)new SubscriptSpan(), 2, 4, 17);
        spannableString.setSpan((Object)new TextAppearanceSpan((Context)this.context, R.style.SmallText), 7, 9, 33);
        spannableString.setSpan((Object)new SubscriptSpan(), 7, 9, 17);
        ((TextView)this.rootView.findViewById(R.id.wode_renwu_jingyan)).setText((CharSequence)spannableString);
        ((Button)this.rootView.findViewById(R.id.btn_duihuan)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Opens the card redemption screen.
                final Intent intent = new Intent(RenWuHeZuoFragment.this.getActivity(), (Class)RenWuHeZuoDuiHuanActivity.class);
                RenWuHeZuoFragment.this.startActivity(intent);
            }
        });
    }
    
    @Override
    public void initData() {
        this.rootView = this.layoutInflater.inflate(R.layout.wode_renwu_hezuo_fragment, this.container, false);
    }
}
