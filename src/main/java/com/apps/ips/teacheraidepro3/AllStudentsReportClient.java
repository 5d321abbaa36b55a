/*
 * Turns the loaded page into one PDF for the whole selected class, then lets PdfViewCallback open
 * it using this client's report and file fields.
 */
package com.apps.ips.teacheraidepro3;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class AllStudentsReportClient extends WebViewClient {
    public final ProgressReport report;
    public final WebView view;
    public final File file;

    public AllStudentsReportClient(ProgressReport report, WebView view,
                                   File file) {
        this.report = report;
        this.view = view;
        this.file = file;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Do nothing
        return false;
    }


    /**
     * Each of the characters \ / ? : " * > < | in the class name becomes '-', so a class 'Math
     * 7/8' is written as 'Math 7-8_All_Students_Progress_Reports.pdf' under PDF/ProgressReports in
     * the app's external files directory.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        //creating pdf
        PdfExporter.export(
                report,
                this.view,
                this.report.getExternalFilesDir(null),
                "/PDF/ProgressReports/" +
                        this.report.classNames[this.report.selectedClassIndex].replaceAll("[\\\\/?:\"*><|]", "-") +
                        "_All_Students_Progress_Reports.pdf",
                false, new PdfViewCallback(this)
        );
    }
}
