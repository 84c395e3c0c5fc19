/*
 * Shows the signed-in user's profile page and links to several sub-screens. initData inflates
 * rootView. initViews then finds views in it, wires click handlers that start activities, sets the
 * locale button from AppConfig, fills the profile from UserService's cache and, 2 seconds later,
 * triggers a refresh. onRefresh asks UserService to refresh and, on success, re-reads the cache
 * through updateUserInfo, so the views are always filled from cached data. onResume and onPause
 * start and clear the face background animation that initViews loads.
 */
package net.dorverio.app.ui.wode;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.update.PgyUpdateManager;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.model.UserProfile;
import net.dorverio.app.service.UserService;
import net.dorverio.app.ui.fragment.BaseFragment;
import net.dorverio.app.ui.widget.MeiZuoActivity;
import net.dorverio.app.ui.wode.renwu.RenWuActivity;

public final class WoDeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Loaded in initViews and played on faceBg only between onResume and onPause.
     */
    protected Animation faceAnimation;
    protected ImageView faceBg;
    
    /**
     * Copies the cached profile into the header views without any network call, so call it after a
     * refresh completes to show new values.
     */
    public final void updateUserInfo() {
        UserProfile userProfile = UserService.getCachedUserInfo();
        
        // With no cached profile only the name view changes, and the other views keep whatever
        // they showed before.
        if (userProfile == null)
        {
            ((TextView)this.rootView.findViewById(R.id.UserName)).setText("error");
            return;
        }
        
        ((TextView)this.rootView.findViewById(R.id.UserName)).setText(userProfile.phone);
        ((TextView)this.rootView.findViewById(R.id.UserJingYan)).setText(userProfile.info);
        ((TextView)this.rootView.findViewById(R.id.info_tab_huoyue)).setText(userProfile.huoYue);
        ((TextView)this.rootView.findViewById(R.id.info_tab_yueli)).setText(userProfile.yueLi);
        ((TextView)this.rootView.findViewById(R.id.info_tab_jifen)).setText(userProfile.jiFen);
        
        ImageView userLeve = (ImageView)this.rootView.findViewById(R.id.UserLeve);
        
        // Level strings "1" through "7" select lv1 to lv7; anything else, such as "0", "8" or an
        // empty string, falls to the plain lv image.
        switch (userProfile.leve)
        {
            case "1":
                userLeve.setImageResource(R.drawable.lv1);
            break;
            case "2":
                userLeve.setImageResource(R.drawable.lv2);
            break;
            case "3":
                userLeve.setImageResource(R.drawable.lv3);
            break;
            case "4":
                userLeve.setImageResource(R.drawable.lv4);
            break;
            case "5":
                userLeve.setImageResource(R.drawable.lv5);
            break;
            case "6":
                userLeve.setImageResource(R.drawable.lv6);
            break;
            case "7":
                userLeve.setImageResource(R.drawable.lv7);
            break;
            default:
                userLeve.setImageResource(R.drawable.lv);
            break;
            
        }
        
        ImageView userFace = (ImageView)this.rootView.findViewById(R.id.UserFace);
        
        // Matches the exact file name, so "face_3.png" shows face_3 while "Face_3.png" or
        // "face_6.png" falls back to face_0.
        switch (userProfile.face) {
            case "face_1.png":
                userFace.setImageResource(R.drawable.face_1);
                break;
            case "face_2.png":
                userFace.setImageResource(R.drawable.face_2);
                break;
            case "face_3.png":
                userFace.setImageResource(R.drawable.face_3);
                break;
            case "face_4.png":
                userFace.setImageResource(R.drawable.face_4);
                break;
            case "face_5.png":
                userFace.setImageResource(R.drawable.face_5);
                break;
            default:
                userFace.setImageResource(R.drawable.face_0);
                break;
        }
    }
    
    /**
     * Assigned in initViews; the delayed start and both refresh callbacks use it to show and hide
     * the spinner.
     */
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Needs rootView from initData, and must run before onResume, which uses the faceBg and
     * faceAnimation assigned here.
     */
    @Override
    public void initViews() {
        
        refreshLayout = ((SwipeRefreshLayout) this.rootView.findViewById(R.id.swipeLayout));
    
        // A pull gesture calls this fragment's onRefresh.
        refreshLayout.setOnRefreshListener(this);
        // Shared listener that opens MeiZuoActivity; it is attached below to the fankui row.
        final View.OnClickListener fankui_onclick_listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                intent.setClass(WoDeFragment.this.context, MeiZuoActivity.class);
                WoDeFragment.this.startActivity(intent);
            }
        };
        
        this.faceBg = (ImageView)this.rootView.findViewById(R.id.UserFaceBG);
        this.faceAnimation = AnimationUtils.loadAnimation(this.context, R.anim.face);
        
        this.rootView.findViewById(R.id.wode_renwu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                intent.setClass(WoDeFragment.this.context, RenWuActivity.class);
                WoDeFragment.this.startActivity(intent);
            }
        });
        this.rootView.findViewById(R.id.wode_yueli_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                intent.setClass(WoDeFragment.this.context, WoDeYueLiActivity.class);
                WoDeFragment.this.startActivity(intent);
            }
        });
        
        this.rootView.findViewById(R.id.wode_fankui_layout).setOnClickListener(fankui_onclick_listener);
        
        this.rootView.findViewById(R.id.wode_ziti_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                intent.setClass(WoDeFragment.this.context, WoDeZiTiActivity.class);
                WoDeFragment.this.startActivity(intent);
            }
        });
        
        
        // After this point the view's tag, not AppConfig, records the button state: "unselect"
        // goes with locale "CN" and "selected" goes with any other value.
        final ImageView yuYanView = (ImageView)this.rootView.findViewById(R.id.wode_wifi_btn);
    
        if(AppConfig.getLocal().equals("CN"))
        {
            yuYanView.setImageResource(R.drawable.wode_wifi_downg);
            yuYanView.setTag("unselect");
        }
        else {
            yuYanView.setImageResource(R.drawable.wode_wifi_downl);
            yuYanView.setTag("selected");
        }
        
        // toggles the stored locale between "CN" and "US"
        this.rootView.findViewById(R.id.wode_wifi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ImageView currentView = (ImageView)v;
                // Tag "selected" flips to "unselect" and stores "CN"; otherwise the tag flips to
                // "selected" and stores "US". A starting locale of "US" therefore becomes "CN" on
                // the first tap.
                if (currentView.getTag().toString().equals("selected")) {
                    currentView.setImageResource(R.drawable.wode_wifi_downg);
                    currentView.setTag("unselect");
    
                    AppConfig.setLocal("CN");
                }
                else {
                    currentView.setImageResource(R.drawable.wode_wifi_downl);
                    currentView.setTag("selected");
    
                    AppConfig.setLocal("US");
                }
            }
        });
        
        this.rootView.findViewById(R.id.wode_banben_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                intent.setClass(WoDeFragment.this.context, BanBenActivity.class);
                WoDeFragment.this.startActivity(intent);
            }
        });
    
        // Fills the views from the cache at once, before the network refresh below.
        updateUserInfo();
        
        // After 2000 ms the spinner is shown and onRefresh runs as if the user had pulled; the
        // Runnable reads the field, so refreshLayout must still be set when it fires.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
    
                onRefresh();
            }
            
        }, 2000);
    }
    
    
    @Override
    public void initData() {
        // Must run before initViews, which looks up every view through this rootView.
        this.rootView = this.layoutInflater.inflate(R.layout.wode_fragment, this.container, false);
    }
    
    @Override
    public void onDestroy() {
    
        // Unregisters the update manager before the base class teardown.
        PgyUpdateManager.unregister();

        super.onDestroy();
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        // Stops the face animation while the fragment is paused; onResume starts it again.
        this.faceBg.clearAnimation();
    }
    
    @Override
    public void onRefresh() {
        // Both paths hide the spinner, but only success redraws the views. An error leaves the old
        // values on screen and shows its text in a toast.
        UiCallback callback = new UiCallback(getActivity()) {
            @Override
            public void onResult(String result) {
                updateUserInfo();
                refreshLayout.setRefreshing(false);
            }
            
            @Override
            public void onError(String error) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(WoDeFragment.this.context, error, Toast.LENGTH_SHORT).show();
            }
        };
        UserService.refreshUserInfo(callback);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.faceBg.startAnimation(this.faceAnimation);
    }
}
