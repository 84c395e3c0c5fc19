/*
 * Shows a placeholder screen. The shared header layout gets a back button that closes the activity
 * and a notice that the feature is not open. A fixed layout is inflated into the frame as the
 * body, and no data is loaded.
 */
package net.dorverio.app.ui.widget;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.dorverio.app.R;

/**
 * 美作
 */
public class MeiZuoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题，并根据系统版本判断是否要设置透明状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The title feature is requested first because it must come before setContentView.
        setContentView(R.layout.baseactivity_fragment);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeiZuoActivity.this.finish();
            }
        });

        TextView headTitle = (TextView) findViewById(R.id.headTitle);
        headTitle.setText("功能未开放");

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

        // Inflating with the frame as parent but attachToRoot false gives the view FrameLayout
        // layout params; addView below then attaches it.
        View view = getLayoutInflater().inflate(R.layout.widget_meizuo_fragment, frameLayout, false);

        frameLayout.addView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
