package net.dorverio.app.ui.wode.renwu;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import net.dorverio.app.R;
import net.dorverio.app.ui.fragment.BaseFragment;

public final class RenWuYueDuFragment extends BaseFragment
{
    @Override
    public void initViews() {
        SpannableString ss;
        final SpannableString spannableString = ss = new SpannableString((CharSequence)"6经验每小时");
        // [1,6) covers every character after the single leading digit. A two-digit value would
        // need the range to start at 2.
        ss.setSpan((Object)new TextAppearanceSpan((Context)this.context, R.style.SmallText), 1, 6, 33);
        ((TextView)this.rootView.findViewById(R.id.wode_renwu_jingyan)).setText((CharSequence)spannableString);
    }
    
    @Override
    public void initData() {
        this.rootView = this.layoutInflater.inflate(R.layout.wode_renwu_yuedu_fragment, this.container, false);
    }
}
