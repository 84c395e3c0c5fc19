/*
 * Turns raw catalog HTML into a complete page: each "#files#/" prefix becomes the files URL that
 * AppConfig gives for the magazine and issue, and the body is wrapped with the bundled stylesheet,
 * the current reading style and dorverio.js, whose pagefinish() runs on load.
 */
package net.dorverio.app.callback;

import net.dorverio.app.AppConfig;

public final class CatalogHtml {
    public static String buildHtml(String html, String issnId, String issueId) {
        String out = html.replace("#files#/", AppConfig.getFilesUrl(issnId, issueId));
        // strip a leading BOM
        if (out.startsWith("\uFEFF")) {
            out = out.substring(1);
        }
        return "<html>" +
                "<title>目录</title>" +
                "<head><link href=\"file:///android_asset/dorverio.css\" rel=\"stylesheet\" />" +
                AppConfig.getReadStyle().toHtmlStyle() + "" +
                "<script type=\"text/javascript\" src=\"file:///android_asset/dorverio.js\"></script>" + "</head>" +
                "<body onload=\"javascript:pagefinish();\">" +
                out +
                "</body></html>";
    }
}
