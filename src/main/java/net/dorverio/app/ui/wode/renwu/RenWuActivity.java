/*
 * Hosts four tab buttons in a bottom bar and swaps a matching fragment into R.id.frameLayout when
 * one is tapped. initContent inflates the bar into activityLayout and sets the title. It gives
 * each button a listener that replaces the shown fragment with a new instance, records the tab
 * number in selectedTab and disables only the button for that tab. The final performClick opens
 * the first tab, so the frame is filled as soon as setup ends.
 */
package net.dorverio.app.ui.wode.renwu;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dorverio.app.R;
import net.dorverio.app.ui.fragment.BaseActivity;

public class RenWuActivity extends BaseActivity
{
    private ImageView tuiJianBtn;
    private ImageView yueDuBtn;
    private ImageView fanKuiBtn;
    private ImageView heZuoBtn;
    /**
     * 0 until a tab is chosen; the listeners set 1 to 4 in bar order, and every button's enabled
     * state is derived from this value.
     */
    private int selectedTab = 0;
    @Override
    public void initContent() {
        
        final RelativeLayout activityLayout = (RelativeLayout)this.findViewById(R.id.activityLayout);
        this.title = "任务大厅";
        
        // Inflated with attachToRoot false and then added by hand, so the bar becomes a child of
        // activityLayout.
        final View view = this.getLayoutInflater().inflate(R.layout.wode_renwu_bottom_layout, activityLayout, false);
        activityLayout.addView(view);
        
        // Kept as fields so that every listener can update the enabled state of all four buttons.
        tuiJianBtn = (ImageView)view.findViewById(R.id.btn_renwu_tuijian);
        
        view.findViewById(R.id.btn_renwu_tuijian_finish);
        
        yueDuBtn = (ImageView)view.findViewById(R.id.btn_renwu_yuedu);
        view.findViewById(R.id.btn_renwu_yuedu_finish);
        
        fanKuiBtn = (ImageView)view.findViewById(R.id.btn_renwu_fankui);
        view.findViewById(R.id.btn_renwu_fankui_finish);
        
        heZuoBtn = (ImageView)view.findViewById(R.id.btn_renwu_hezuo);
        view.findViewById(R.id.btn_renwu_hezuo_finish);
        
        
        tuiJianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A new fragment is made on each tap. replace removes whatever fragment was in the
                // frame before, and commit schedules the change to run later on the main thread.
                final RenWuTuiJianFragment fragment = new RenWuTuiJianFragment();
                final FragmentTransaction transaction = RenWuActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                transaction.commit();
                
                RenWuActivity.this.selectedTab = 1;
                // With selectedTab 1 only this button is disabled and the other three are enabled
                // again, so tapping it again fires no click and does not rebuild the fragment.
                tuiJianBtn.setEnabled(RenWuActivity.this.selectedTab != 1);
                yueDuBtn.setEnabled(RenWuActivity.this.selectedTab != 2);
                fanKuiBtn.setEnabled(RenWuActivity.this.selectedTab != 3);
                heZuoBtn.setEnabled(RenWuActivity.this.selectedTab != 4);
            }
        });
        tuiJianBtn.setClickable(true);
        
        yueDuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final RenWuYueDuFragment fragment = new RenWuYueDuFragment();
                final FragmentTransaction transaction = RenWuActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                transaction.commit();
                
                // Same pattern for tab 2: only yueDuBtn ends up disabled.
                RenWuActivity.this.selectedTab = 2;
                tuiJianBtn.setEnabled(RenWuActivity.this.selectedTab != 1);
                yueDuBtn.setEnabled(RenWuActivity.this.selectedTab != 2);
                fanKuiBtn.setEnabled(RenWuActivity.this.selectedTab != 3);
                heZuoBtn.setEnabled(RenWuActivity.this.selectedTab != 4);
            }
        });
        yueDuBtn.setClickable(true);
        
        fanKuiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final RenWuFanKuiFragment fragment = new RenWuFanKuiFragment();
                final FragmentTransaction transaction = RenWuActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                transaction.commit();
    
                // Tab 3: fanKuiBtn is disabled and the other three are enabled.
                RenWuActivity.this.selectedTab = 3;
                tuiJianBtn.setEnabled(RenWuActivity.this.selectedTab != 1);
                yueDuBtn.setEnabled(RenWuActivity.this.selectedTab != 2);
                fanKuiBtn.setEnabled(RenWuActivity.this.selectedTab != 3);
                heZuoBtn.setEnabled(RenWuActivity.this.selectedTab != 4);
            }
        });
        fanKuiBtn.setClickable(true);
        
        heZuoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final RenWuHeZuoFragment fragment = new RenWuHeZuoFragment();
                final FragmentTransaction transaction = RenWuActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                transaction.commit();
    
                // Tab 4: heZuoBtn is disabled and the other three are enabled.
                RenWuActivity.this.selectedTab = 4;
                tuiJianBtn.setEnabled(RenWuActivity.this.selectedTab != 1);
                yueDuBtn.setEnabled(RenWuActivity.this.selectedTab != 2);
                fanKuiBtn.setEnabled(RenWuActivity.this.selectedTab != 3);
                heZuoBtn.setEnabled(RenWuActivity.this.selectedTab != 4);
            }
        });
        heZuoBtn.setClickable(true);
        
        // Runs the first tab's listener directly, showing its fragment and setting selectedTab to
        // 1; the button is still enabled at this point because nothing has disabled it yet.
        tuiJianBtn.performClick();
    }
}
