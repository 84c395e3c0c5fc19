/*
 * Holds reader display settings: it reads them from a JSON string, writes them back as JSON with
 * toString, and renders them into an HTML style block. toString emits the same three keys the
 * string constructor reads, so a style can be restored from its own output.
 */
package net.dorverio.app.model;

import org.json.JSONObject;

public final class ReaderStyle {
    /**
     * These defaults serve the no-argument constructor and the string constructor's fallback.
     * fontFamily selects the font-face block in toHtmlStyle.
     */
    public String fontFamily = "jianti";
    public String backgroundColor = "#ffffffff";
    public int textZoom = 100;

    public ReaderStyle() {
    }

    public ReaderStyle(String configString) {
        try {
            JSONObject json = new JSONObject(configString);
            this.fontFamily = json.getString("FontFamily");
            this.backgroundColor = json.getString("BackgroundColor");
            this.textZoom = json.getInt("TextZoom");
        } catch (Exception ex) {
            // Only backgroundColor and textZoom are reset, and fontFamily keeps whatever was
            // parsed. For example, {"FontFamily":"fanti","BackgroundColor":"#ff000000"} lacks
            // TextZoom, so the result is fanti with #ffffffff and 100.
            this.backgroundColor = "#ffffffff";
            this.textZoom = 100;
        }
    }

    @Override
    public final String toString() {
        // Values are inserted as they are, producing for the defaults
        // {"FontFamily":"jianti","BackgroundColor":"#ffffffff","TextZoom":100}.
        return "{\"FontFamily\":\"" + this.fontFamily + "\",\"BackgroundColor\":\"" + this.backgroundColor + "\",\"TextZoom\":" + this.textZoom + "}";
    }

    public final String toHtmlStyle() {
        String style = "";
        String fontFace = "";
        // jianti adds one STKaiti face, fanti adds both an STKaiti and a LanTingHei face from the
        // app's assets, and any other value adds none.
        if (this.fontFamily.equals("jianti")) {
            fontFace = "@font-face { " +
                    "font-family: STKaiti; " +
                    "src: url('file:///android_asset/hanyikaiti-jian.ttf') format('truetype'); " +
                    " font-weight: 600; font-style: normal;}\n";
        } else if (this.fontFamily.equals("fanti")) {
            fontFace = "@font-face { " +
                    "font-family: STKaiti; " +
                    "src: url('file:///android_asset/hanyikaiti-fan.ttf') format('truetype'); " +
                    " font-weight: 600; font-style: normal;}\n" +
                    "@font-face { " +
                    "font-family: LanTingHei; " +
                    "src: url('file:///android_asset/lanting-fan.ttf') format('truetype'); " +
                    " font-weight: 600; font-style: normal;}\n";
        }
        // The "#ff" replacement drops a leading ff alpha pair so CSS gets a six-digit color:
        // #ffffffff becomes #ffffff, while #80ffffff is left as it is. textZoom is not part of
        // this block.
        style = "<style type=\"text/css\">\n" +
                fontFace +
                "\nbody {\n" +
                "    background-color: " + this.backgroundColor.replace("#ff", "#") + " !important;\n" +
                "    font-size: 18px;\n" +
                "    font-family: \"LanTingHei\";\n" +
                "}\n" +
                "article,div,div strong,div span,div b,div a,div dl,div ol,div li,div table,div tr,div td,p,p strong,p span,p b,p a,p dl, p ol,p li,p table,p tr,p td {\n" +
                "    font-size: 18px;\n" +
                "    font-family: \"LanTingHei\";\n" +
                "}\n" +
                "</style>";
        return style;
    }
}
