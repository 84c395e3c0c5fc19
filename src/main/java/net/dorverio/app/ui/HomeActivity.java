/*
 * Home screen without a title bar that fills home_pager with MainPagerAdapter's pages and opens on
 * index 1, the page MagazineTabsTest reads as MagazineTabsFragment.
 */
package net.dorverio.app.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import net.dorverio.app.R;
import net.dorverio.app.adapter.MainPagerAdapter;

/**
 * App 主页：书架 / 杂志 / 我的 三页，杂志页先显示
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_activity);

        ViewPager pager = (ViewPager) findViewById(R.id.home_pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(1);
    }
}
