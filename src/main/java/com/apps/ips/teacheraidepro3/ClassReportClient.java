/*
 * When the loaded page finishes, exports it as a PDF named after the given class name, then passes
 * control to ClassReportCallback, which uses the stored file and action to open or share it.
 */
package com.apps.ips.teacheraidepro3;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class ClassReportClient extends WebViewClient {

    public final ProgressReport report;
    public final WebView view;
    public final String className;
    public final File file;
    /**
     * Read by ClassReportCallback: "view" opens the PDF, and any other value shares it.
     */
    public final String action;

    public ClassReportClient(ProgressReport report, WebView view,
                             String className, File file, String action) {

        this.report = report;
        this.view = view;
        this.className = className;
        this.file = file;
        this.action = action;
    }

    /**
     * Returning false keeps every link load inside this WebView rather than handing it to another
     * app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Do nothing
        return false;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        //creating pdf

        PdfExporter.export(
                this.report,
                this.view,
                this.report.getExternalFilesDir(null),
                "/PDF/ProgressReports/" + this.className +
                        "_All_Classes_Progress_Report.pdf",
                false, new ClassReportCallback(this)
        );
    }
}
