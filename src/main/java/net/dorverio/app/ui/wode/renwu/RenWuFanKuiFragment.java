/*
 * Inflates its layout in initData, and initViews then sets the wode_renwu_jingyan text view to a
 * fixed string.
 */
package net.dorverio.app.ui.wode.renwu;

import android.widget.TextView;

import net.dorverio.app.R;
import net.dorverio.app.ui.fragment.BaseFragment;

public final class RenWuFanKuiFragment extends BaseFragment
{
    @Override
    public void initViews() {
        ((TextView)this.rootView.findViewById(R.id.wode_renwu_jingyan)).setText("more");
    }
    
    @Override
    public void initData() {
        this.rootView = this.layoutInflater.inflate(R.layout.wode_renwu_fankui_fragment, this.container, false);
    }
}
