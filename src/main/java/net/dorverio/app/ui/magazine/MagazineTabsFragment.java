/*
 * Hosts a bottom bar of four tabs: the first three swap ReadingFragment, CategoryFragment and
 * SubscribeFragment into frameLayout, and the fourth scrolls the shown list back to the top.
 * selectedTab is shared by all four click handlers: the first three set it and restyle the bar
 * from it, and the fourth reads it to pick which fragment to scroll. Each list fragment is built
 * on its first selection, kept in its field and reused afterwards. Each one is handed
 * tabDotListener, whose only effect is showing or hiding the dot on the fourth tab. initViews ends
 * by clicking the first tab, so a list is shown and selectedTab is set from the start.
 */
package net.dorverio.app.ui.magazine;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import net.dorverio.app.R;
import net.dorverio.app.ui.fragment.BaseFragment;
import net.dorverio.app.ui.fragment.BaseListFragment;
import net.dorverio.app.ui.fragment.ScrollThresholdListener;

public final class MagazineTabsFragment extends BaseFragment {
    private FrameLayout frameLayout;
    private RelativeLayout tabOneLayout, tabTwoLayout, tabThreeLayout, tabFourLayout;

    private BaseListFragment tabOneFragment = null;
    private BaseListFragment tabTwoFragment = null;
    private BaseListFragment tabThreeFragment = null;
    /**
     * 0 means no tab has been chosen yet; 1 to 3 name the tab whose fragment fills frameLayout.
     */
    private int selectedTab = 0;
    private ScrollThresholdListener tabDotListener = null;


    /**
     * Toggles the dot image inside the fourth tab; GONE rather than INVISIBLE, so the hidden dot
     * takes no layout space.
     */
    private void showTabDot(boolean show) {
        if(show) {
            tabFourLayout.findViewById(R.id.dotImg).setVisibility(View.VISIBLE);
        } else {
            tabFourLayout.findViewById(R.id.dotImg).setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {

        // initViews reads rootView, so initData must already have inflated zazhi_fragment.
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frameLayout);
        tabOneLayout = (RelativeLayout) rootView.findViewById(R.id.button1_layout);
        tabTwoLayout = (RelativeLayout) rootView.findViewById(R.id.button2_layout);
        tabThreeLayout = (RelativeLayout) rootView.findViewById(R.id.button3_layout);
        tabFourLayout = (RelativeLayout) rootView.findViewById(R.id.button4_layout);

        tabDotListener = new ScrollThresholdListener() {
            @Override
            public void onThresholdChanged(boolean showDot) {
                showTabDot(showDot);
            }
        };
        // 第一个tab
        tabOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 1;
                // The selected tab's icon and button are disabled and the other two are enabled.
                // For example, with selectedTab 1 the button1 views get false and the rest get
                // true. The same six calls repeat in the other two handlers with their own number.
                tabOneLayout.findViewById(R.id.button1_icon).setEnabled(selectedTab != 1);
                tabTwoLayout.findViewById(R.id.button2_icon).setEnabled(selectedTab != 2);
                tabThreeLayout.findViewById(R.id.button3_icon).setEnabled(selectedTab != 3);

                tabOneLayout.findViewById(R.id.main_btn1).setEnabled(selectedTab != 1);
                tabTwoLayout.findViewById(R.id.main_btn2).setEnabled(selectedTab != 2);
                tabThreeLayout.findViewById(R.id.main_btn3).setEnabled(selectedTab != 3);

                // Creating the fragment on first use and keeping it means the same fragment object
                // is put back on every later click of this tab.
                if(tabOneFragment == null) {
                    tabOneFragment = new ReadingFragment();
                    tabOneFragment.setListener(tabDotListener);
                }

                // The dot is hidden on every switch, so a state reported by the previous tab's
                // list does not carry over to the new one.
                tabDotListener.onThresholdChanged(false);

                // replace removes whatever child fragment occupies frameLayout before adding the
                // chosen one, playing the push-up animations.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
                transaction.replace(R.id.frameLayout, tabOneFragment);
                transaction.commit();
            }
        });
        // 第二个tab
        tabTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 2;
                tabOneLayout.findViewById(R.id.button1_icon).setEnabled(selectedTab != 1);
                tabTwoLayout.findViewById(R.id.button2_icon).setEnabled(selectedTab != 2);
                tabThreeLayout.findViewById(R.id.button3_icon).setEnabled(selectedTab != 3);

                tabOneLayout.findViewById(R.id.main_btn1).setEnabled(selectedTab != 1);
                tabTwoLayout.findViewById(R.id.main_btn2).setEnabled(selectedTab != 2);
                tabThreeLayout.findViewById(R.id.main_btn3).setEnabled(selectedTab != 3);

                if(tabTwoFragment == null){
                    tabTwoFragment = new CategoryFragment();
                    tabTwoFragment.setListener(tabDotListener);
                }

                tabDotListener.onThresholdChanged(false);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
                transaction.replace(R.id.frameLayout, tabTwoFragment);
                transaction.commit();
            }
        });
        // 第三个tab
        tabThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 3;
                tabOneLayout.findViewById(R.id.button1_icon).setEnabled(selectedTab != 1);
                tabTwoLayout.findViewById(R.id.button2_icon).setEnabled(selectedTab != 2);
                tabThreeLayout.findViewById(R.id.button3_icon).setEnabled(selectedTab != 3);

                tabOneLayout.findViewById(R.id.main_btn1).setEnabled(selectedTab != 1);
                tabTwoLayout.findViewById(R.id.main_btn2).setEnabled(selectedTab != 2);
                tabThreeLayout.findViewById(R.id.main_btn3).setEnabled(selectedTab != 3);

                if(tabThreeFragment == null){
                    tabThreeFragment = new SubscribeFragment();
                    tabThreeFragment.setListener(tabDotListener);
                }

                tabDotListener.onThresholdChanged(false);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
                transaction.replace(R.id.frameLayout, tabThreeFragment);
                transaction.commit();
            }
        });
        // 第四个, 回到顶部
        tabFourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected tab's fragment is non-null here, because each tab handler creates
                // its fragment in the same call that sets selectedTab.
                switch (selectedTab) {
                    case 1:
                        tabOneFragment.scrollToTop();
                        break;
                    case 2:
                        tabTwoFragment.scrollToTop();
                        break;
                    case 3:
                        tabThreeFragment.scrollToTop();
                        break;
                    // Covers selectedTab 0, when no fragment has been shown yet; it just hides the
                    // dot.
                    default:
                        tabDotListener.onThresholdChanged(false);
                        break;
                }
            }
        });

        // Simulates a tap on the first tab, so ReadingFragment loads and selectedTab becomes 1
        // before the user does anything.
        tabOneLayout.performClick();
    }

    @Override
    public void initData() {
        // Passing false leaves attaching the view to container to the fragment machinery.
        rootView = layoutInflater.inflate(R.layout.zazhi_fragment, container, false);
    }
}
