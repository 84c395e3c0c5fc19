/*
 * Inflates its layout and shows a one-line rate text in wode_renwu_jingyan.
 */
package net.dorverio.app.ui.wode.renwu;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import net.dorverio.app.R;
import net.dorverio.app.ui.fragment.BaseFragment;

public final class RenWuYueDuFragment extends BaseFragment
{
    @Override
    public void initViews() {
        final SpannableString spannableString = new SpannableString("6经验每小时");
        // Range 1 to 6 covers everything after the leading "6" in this 6-character string, so only
        // that digit keeps normal size; no subscript is applied here.
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.SmallText), 1, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)this.rootView.findViewById(R.id.wode_renwu_jingyan)).setText(spannableString);
    }
    
    @Override
    public void initData() {
        this.rootView = this.layoutInflater.inflate(R.layout.wode_renwu_yuedu_fragment, this.container, false);
    }
}
