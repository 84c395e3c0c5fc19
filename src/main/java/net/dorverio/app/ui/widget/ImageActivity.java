/*
 * Shows one image full screen with touch zoom. onCreate reads the "url" intent extra, fetches its
 * bytes through HttpUtils.getAsync and decodes them into a bitmap for the zoomable view. The
 * header has a back button that closes the screen and a hint about double-tap and touch zoom.
 */
package net.dorverio.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.ByteArrayInputStream;

import net.dorverio.app.R;
import net.dorverio.app.net.HttpUtils;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.util.ZoomImage.ImageViewTouch;

/**
 * 图片播放器，用于播放指定的图片
 */
public class ImageActivity extends AppCompatActivity {
    // 定义上下文对象
    private Context context;
    private ImageViewTouch imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题，并根据系统版本判断是否要设置透明状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // requestWindowFeature above must run before setContentView, because Android rejects
        // window features once content has been set.
        setContentView(R.layout.widget_imageplayer_activity);

        context = this;

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.this.finish();
            }
        });

        TextView headTitle = (TextView) findViewById(R.id.headTitle);
        headTitle.setText("双击/触摸 放大图片");

        // 获取图片的url
        String url = getIntent().getStringExtra("url");
        // 根据url获取图片的uri
        Uri uri = Uri.parse(url);

        // The view is looked up and its display type set before the request starts, so the
        // callback below can rely on imageView already being assigned.
        imageView = (ImageViewTouch) findViewById(R.id.imageViewTouch);
        //设置图片缩放类型，如果图片比屏幕大就调整到相应屏幕大小，否则就显示原始大小 -- ImageViewTouchBase.DisplayType.FIT_IF_BIGGER
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

        HttpUtils.getAsync(url, new ResultCallback() {
            @Override
            public void onSuccess(final byte[] response) {
                // Decoding and setImageBitmap run inside runOnUiThread, so the view is changed on
                // the main thread whichever thread delivers the response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // decodeStream returns null when the bytes are not a decodable image.
                        Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(response));
                        // The matrix the view already holds is handed back together with the new
                        // bitmap.
                        Matrix current_image_matrix = imageView.getDisplayMatrix();
                        imageView.setImageBitmap(bmp, current_image_matrix);
                    }
                });
            }

            @Override
            public void onError(String errMessage) {

            }
        });
    }
}
