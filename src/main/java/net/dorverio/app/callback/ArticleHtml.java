package net.dorverio.app.callback;

import net.dorverio.app.AppConfig;

public final class ArticleHtml {
    public static String buildHtml(String html, String issnId, String issueId) {
        // Every "#files#/" becomes the files URL for this issue, so relative resource paths
        // resolve against it.
        String out = html.replace("#files#/", AppConfig.getFilesUrl(issnId, issueId));
        // strip a leading BOM
        if (out.startsWith("\uFEFF")) {
            out = out.substring(1);
        }
        // The page calls pagefinish() on load and read.GoMenu() or read.GoNext() from the footer;
        // these names must stay in step with dorverio.js and whatever provides read.
        return "<html>" +
                "<title>文章</title>" +
                "<head><link href=\"file:///android_asset/dorverio.css\" rel=\"stylesheet\" />" +
                AppConfig.getReadStyle().toHtmlStyle() +
                "<script type=\"text/javascript\" src=\"file:///android_asset/dorverio.js\"></script>" + "</head>" +
                "<body onload=\"javascript:pagefinish();\">" +
                "<div id=\"articlebody\" >" +
                out +
                "</div>" +
                "<div class=\"bar bar-light articlefoot\">" +
                "<button class=\"button button-large button-clear icon-left ion-android-menu\" onclick=\"read.GoMenu()\" >目录</button>" +
                "<button class=\"button button-large button-clear icon-right ion-android-arrow-forward\" onclick=\"read.GoNext()\" >下一篇</button>" +
                "</div>" +
                "</body></html>";
    }
}
