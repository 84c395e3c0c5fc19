/*
 * Lets the user choose the reader's text zoom and background colour and previews the result in a
 * WebView. Each of the four size buttons and four colour buttons carries its value in its view
 * tag. A click passes that tag to applyTextSize or applyTextColor, which writes the value into
 * AppConfig's ReaderStyle when it changed and outlines the matching button. loadPreview then
 * rebuilds the sample page from the stored style. initContent runs the same steps once with the
 * stored values.
 */
package net.dorverio.app.ui.wode;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import net.dorverio.app.R;
import net.dorverio.app.AppConfig;
import net.dorverio.app.model.ReaderStyle;
import net.dorverio.app.ui.fragment.BaseActivity;

public class WoDeZiTiActivity extends BaseActivity {

    /**
     * Resets all four size buttons to white, stores size if it differs from textZoom, then gives
     * the matching button a 2-pixel outline. Only 80, 100, 120 and 180 have a button, so any other
     * size is stored but highlights nothing.
     */
    private void applyTextSize(int size) {
        GradientDrawable btnTextSize = new GradientDrawable();
        btnTextSize.setColor(Color.WHITE);
        findViewById(R.id.btn_wode_ziti_size_1).setBackground(btnTextSize);
        findViewById(R.id.btn_wode_ziti_size_2).setBackground(btnTextSize);
        findViewById(R.id.btn_wode_ziti_size_3).setBackground(btnTextSize);
        findViewById(R.id.btn_wode_ziti_size_4).setBackground(btnTextSize);

        ReaderStyle readerStyle = AppConfig.getReadStyle();
        // Writing back only on change avoids calling setReadStyle when the already selected button
        // is clicked again.
        if (readerStyle.textZoom != size) {
            readerStyle.textZoom = size;
            AppConfig.setReadStyle(readerStyle);
        }

        GradientDrawable btnTextSizeSelected = new GradientDrawable();
        btnTextSizeSelected.setColor(Color.WHITE);
        btnTextSizeSelected.setShape(GradientDrawable.RECTANGLE);
        btnTextSizeSelected.setStroke(2, 0xAA00BB9C);
        if (size == 80) {
            findViewById(R.id.btn_wode_ziti_size_1).setBackground(btnTextSizeSelected);
        } else if (size == 100) {
            findViewById(R.id.btn_wode_ziti_size_2).setBackground(btnTextSizeSelected);
        } else if (size == 120) {
            findViewById(R.id.btn_wode_ziti_size_3).setBackground(btnTextSizeSelected);
        } else if (size == 180) {
            findViewById(R.id.btn_wode_ziti_size_4).setBackground(btnTextSizeSelected);
        }
    }

    /**
     * Works like applyTextSize, except that each button keeps its own fill and the selected one is
     * filled with the chosen colour plus the outline. Matching uses the exact string, so
     * "#FFFFFFFF" would be stored but would highlight nothing.
     */
    private void applyTextColor(String color) {
        GradientDrawable btnColor1 = new GradientDrawable();
        btnColor1.setColor(Color.parseColor("#ffffffff"));
        findViewById(R.id.btn_wode_ziti_color_1).setBackground(btnColor1);
        GradientDrawable btnColor2 = new GradientDrawable();
        btnColor2.setColor(Color.parseColor("#fff6f6f6"));
        findViewById(R.id.btn_wode_ziti_color_2).setBackground(btnColor2);
        GradientDrawable btnColor3 = new GradientDrawable();
        btnColor3.setColor(Color.parseColor("#fffffae6"));
        findViewById(R.id.btn_wode_ziti_color_3).setBackground(btnColor3);
        GradientDrawable btnColor4 = new GradientDrawable();
        btnColor4.setColor(Color.parseColor("#ffe3edcd"));
        findViewById(R.id.btn_wode_ziti_color_4).setBackground(btnColor4);

        ReaderStyle readerStyle = AppConfig.getReadStyle();
        if (!readerStyle.backgroundColor.equals(color)) {
            readerStyle.backgroundColor = color;
            AppConfig.setReadStyle(readerStyle);
        }

        GradientDrawable btnColorSelected = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so color
        // must be in a form it accepts.
        btnColorSelected.setColor(Color.parseColor(color));
        btnColorSelected.setShape(GradientDrawable.RECTANGLE);
        btnColorSelected.setStroke(2, 0xAA00BB9C);
        if (color.equals("#ffffffff")) {
            findViewById(R.id.btn_wode_ziti_color_1).setBackground(btnColorSelected);
        } else if (color.equals("#fff6f6f6")) {
            findViewById(R.id.btn_wode_ziti_color_2).setBackground(btnColorSelected);
        } else if (color.equals("#fffffae6")) {
            findViewById(R.id.btn_wode_ziti_color_3).setBackground(btnColorSelected);
        } else if (color.equals("#ffe3edcd")) {
            findViewById(R.id.btn_wode_ziti_color_4).setBackground(btnColorSelected);
        }
    }

    /**
     * Reads the zoom and the style markup from AppConfig on every call, so callers must store a
     * new value before calling it.
     */
    private void loadPreview() {
        WebView webView = (WebView) findViewById(R.id.webview_wode_ziti);
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(AppConfig.getReadStyle().textZoom);
        String articlebody = "我躺下来，以一张报纸当枕头。 <br/>高高在我上方的，是会眨眼的星星， <br/>而当火车弯曲而行， <br/>这些星群便上上下下的画着弧线， <br/>望着它们，我睡着了。<br/>今天已经过去，<br/>我生命中所有天中的一天，<br/>明天又会是新的一天，<br/>而我依然年轻。";
        String content = "<html>" +
                "<title>阅读设置</title>" +
                "<head>" +
                "<link href=\"file:///android_asset/dorverio.css\" rel=\"stylesheet\" />" +
                AppConfig.getReadStyle().toHtmlStyle() +
                "<script type=\"text/javascript\" src=\"file:///android_asset/dorverio.js\"></script>" +
                "</head>" +
                "<body>" +
                "<div id=\"articlebody\" >" +
                "<article style=\"padding-top:20px;\"><p>" +
                articlebody +
                "</p>" +
                "<p style=\"text-align:right;\">-- 约翰·格利菲斯·伦敦《大路》</p>" +
                "</article></div></body></html>";
        // The asset references are absolute URLs, so they do not depend on the null base URL.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    public final void initContent() {
        RelativeLayout activityLayout = (RelativeLayout) findViewById(R.id.activityLayout);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        frameLayout.setVisibility(View.GONE);
        activityLayout.removeView(frameLayout);

        title = "阅读设置";

        View contentView = getLayoutInflater().inflate(R.layout.wode_ziti_activity, activityLayout, false);
        activityLayout.addView(contentView);

        int text_size = AppConfig.getReadStyle().textZoom;
        String text_color = AppConfig.getReadStyle().backgroundColor;

        applyTextSize(text_size);

        View.OnClickListener listener_change_size = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each size button's tag must be integer text, or parseInt throws
                // NumberFormatException. The apply call comes before loadPreview because the
                // preview reads the stored zoom.
                applyTextSize(Integer.parseInt(v.getTag().toString()));
                loadPreview();
            }
        };

        findViewById(R.id.btn_wode_ziti_size_1).setOnClickListener(listener_change_size);
        findViewById(R.id.btn_wode_ziti_size_2).setOnClickListener(listener_change_size);
        findViewById(R.id.btn_wode_ziti_size_3).setOnClickListener(listener_change_size);
        findViewById(R.id.btn_wode_ziti_size_4).setOnClickListener(listener_change_size);

        applyTextColor(text_color);

        View.OnClickListener listener_change_color = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A colour button's tag must equal one of the four colour strings for its outline
                // to appear.
                applyTextColor(v.getTag().toString());
                loadPreview();
            }
        };

        findViewById(R.id.btn_wode_ziti_color_1).setOnClickListener(listener_change_color);
        findViewById(R.id.btn_wode_ziti_color_2).setOnClickListener(listener_change_color);
        findViewById(R.id.btn_wode_ziti_color_3).setOnClickListener(listener_change_color);
        findViewById(R.id.btn_wode_ziti_color_4).setOnClickListener(listener_change_color);

        loadPreview();
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden and detached from its parent before destroy and before
        // super.onDestroy, so it is no longer in the view tree when it is destroyed.
        WebView webView = (WebView) findViewById(R.id.webview_wode_ziti);
        webView.setVisibility(View.GONE);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();

        super.onDestroy();
    }
}
