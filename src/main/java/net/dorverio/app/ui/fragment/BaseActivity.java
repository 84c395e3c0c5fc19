/*
 * Base screen that removes the window title, makes the status bar translucent from KitKat on,
 * inflates its layout, hands control to the subclass through initContent, then makes the back
 * image call finish() and writes title into the header text. A layout supplied by an override of
 * setContentLayout must still contain imgBack and headTitle, which are used without null checks.
 */
package net.dorverio.app.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.dorverio.app.R;

/**
 * Fragment Activity 基类
 */

public abstract class BaseActivity extends AppCompatActivity {
    public Context context;
    public String title = "标题";

    public abstract void initContent();

    public void setContentLayout() {
        setContentView(R.layout.baseactivity_fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentLayout, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentLayout();

        context = this;
        // Runs after the layout and context exist but before the header text is written, so a
        // subclass can assign title here and have it shown.
        initContent();

        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.headTitle)).setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
