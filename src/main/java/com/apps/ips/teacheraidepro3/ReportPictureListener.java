/*
 * Waits for a student's report page to finish drawing in the WebView, shrinks the initial scale
 * once when the content is tall, and then exports the page as that student's PDF. The stored index
 * tells NextReportCallback which report to show next, and that report continues the chain.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

public class ReportPictureListener implements WebView.PictureListener {
    public final ProgressReport report;
    public final int index;
    /**
     * Set on the first tall picture so the rescale runs at most once; the next ready picture
     * exports even if the content is still taller than 1400.
     */
    public boolean scaled;

    public ReportPictureListener(ProgressReport report, int newIndex) {
        this.report = report;
        this.index = newIndex;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, @SuppressWarnings("deprecation") Picture picture) {
        // Pictures arrive repeatedly while loading; only a fully loaded page with some content is
        // handled.
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !scaled) {
                scaled = true;
                // Integer division: a content height of 2000 gives 140000 / 2000 - 1 = 69 as the
                // initial scale percent.
                int newScale = 140000 / view.getContentHeight() - 1;
                this.report.webView.invalidate();
                this.report.webView.setInitialScale(newScale);
                this.report.webView.getSettings().setLoadWithOverviewMode(false);
                this.report.webView.getSettings().setUseWideViewPort(false);
            } else {
                //avoid going through the picture listener again for this
                //same student when we go to pdf
                view.setPictureListener(null);
                //actually creating pdf
                
                //getting pdf filename 

                String childName = this.report.firstNames[this.index]
                        .replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                        this.report.lastNames[this.index]
                                .replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                        this.report.titles[this.index]
                                .replaceAll("[\\\\/?:\"*><|]", "-");
                // Each name piece has \ / ? : " * > < | replaced by '-', giving
                // first_last_title_class_Progress_Report.pdf.
                String className = this.report.classNames[this.report.selectedClassIndex]
                        .replaceAll("[\\\\/?:\"*><|]", "-");
                

                PdfExporter.export(
                        this.report,
                        this.report.webView,
                        report.getExternalFilesDir(null),
                        "/PDF/ProgressReports/" + childName  + "_" + className +
                                "_Progress_Report.pdf",
                        false, new NextReportCallback(this)
                );
            }
        }
    }
}
