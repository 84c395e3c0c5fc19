/*
 * Shows a reward line and the tuiJian value from UserService's cached profile. initData inflates
 * the layout, and initViews fills both text views.
 */
package net.dorverio.app.ui.wode.renwu;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SubscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import net.dorverio.app.R;
import net.dorverio.app.model.UserProfile;
import net.dorverio.app.service.UserService;
import net.dorverio.app.ui.fragment.BaseFragment;

public final class RenWuTuiJianFragment extends BaseFragment
{
    @Override
    public void initViews() {
        // In "10经验50金币" the spans cover characters 2 to 3 and 6 to 7, the runs after "10" and
        // "50"; the end indexes 4 and 8 are exclusive.
        final SpannableString spannableString = new SpannableString("10经验50金币");
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.SmallText), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new SubscriptSpan(), 2, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.SmallText), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new SubscriptSpan(), 6, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)this.rootView.findViewById(R.id.wode_renwu_jingyan)).setText(spannableString);
        
        // Reads only the cache, with no network request, so the value shown is whatever the last
        // refresh left.
        final UserProfile user = UserService.getCachedUserInfo();
        
        ((TextView)this.rootView.findViewById(R.id.wode_reneu_code)).setText(user.tuiJian);
    }
    
    @Override
    public void initData() {
        this.rootView = this.layoutInflater.inflate(R.layout.wode_renwu_tuijian_fragment, this.container, false);
    }
}
