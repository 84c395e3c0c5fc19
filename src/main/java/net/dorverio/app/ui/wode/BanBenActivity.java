/*
 * Shows the app's version name and checks for an update through PgyUpdateManager. initContent
 * replaces the base layout's frame with this screen's content, wires the check button, then clicks
 * it once so a check runs as soon as the screen opens. When an update is found, a dialog shows its
 * version and release notes and can start the download. onDestroy unregisters the update manager.
 */
package net.dorverio.app.ui.wode;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import net.dorverio.app.R;
import net.dorverio.app.AppConfig;
import net.dorverio.app.ui.fragment.BaseActivity;

public class BanBenActivity extends BaseActivity {
    @Override
    protected void onDestroy() {
        // Pairs with the register call made from the check button's listener.
        PgyUpdateManager.unregister();

        super.onDestroy();
    }

    @Override
    public final void initContent() {
        RelativeLayout activityLayout = (RelativeLayout) findViewById(R.id.activityLayout);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        // The frame is hidden and then removed, so the content inflated below sits directly in
        // activityLayout in its place.
        frameLayout.setVisibility(View.GONE);
        activityLayout.removeView(frameLayout);

        title = "版本";

        View contentView = getLayoutInflater().inflate(R.layout.wode_banben_activity, activityLayout, false);
        activityLayout.addView(contentView);

        TextView textView = (TextView) contentView.findViewById(R.id.wode_banben_name);
        textView.setText("------  " + AppConfig.versionName + "  ------");

        Button btnJiancha = (Button) contentView.findViewById(R.id.btn_jiancha);
        btnJiancha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click registers a fresh listener, whose callbacks report either that no
                // update exists or the update's details.
                PgyUpdateManager.register(BanBenActivity.this, new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        Toast.makeText(context, "已经是最新版", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onUpdateAvailable(String result) {
                        // The result string is parsed into the version name, release notes and
                        // download URL that the dialog below uses.
                        final AppBean appBean = getAppBeanFromString(result);
                        new AlertDialog.Builder(BanBenActivity.this)
                                .setTitle("阅闻APP需要升级")
                                .setMessage("最新:" + appBean.getVersionName() + "\n" + appBean.getReleaseNote())
                                .setNegativeButton("确定升级",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog's only button starts the download with
                                                // the URL from the parsed result.
                                                startDownloadTask(
                                                        BanBenActivity.this,
                                                        appBean.getDownloadURL());
                                            }
                                        }).show();
                    }
                });
            }
        });

        // performClick runs the listener at once, so opening the screen triggers a check without
        // the user pressing the button.
        btnJiancha.performClick();
    }
}
