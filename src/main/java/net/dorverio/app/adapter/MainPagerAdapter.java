/*
 * Supplies the three main tabs to a ViewPager: shelf, magazines and a personal page. The fragments
 * are created once in the constructor and returned by position, with titles from a parallel array.
 */
package net.dorverio.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.dorverio.app.ui.shelf.ShelfFragment;
import net.dorverio.app.ui.wode.WoDeFragment;
import net.dorverio.app.ui.magazine.MagazineTabsFragment;

/**
 * 功能：App主页的ViewPager Adapter
 */

public final class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The order must match the order in which the fragments are added in the constructor.
     */
    private String[] titles = new String[]{"书架","杂志","我的"};
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public MainPagerAdapter(FragmentManager fm)
    {
        super(fm);
        fragments.add(new ShelfFragment());
        fragments.add(new MagazineTabsFragment());
        fragments.add(new WoDeFragment());
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    /**
     * The empty body skips the base class's removal and state saving, so pages stay attached when
     * scrolled away.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the three titles.
        return titles[position % titles.length];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = null;
        try {
            // If the base class throws, the exception is swallowed and null goes back to the
            // pager.
            fragment = (Fragment) super.instantiateItem(container, position);
        } catch (Exception ex) {

        }
        return fragment;
    }

}
