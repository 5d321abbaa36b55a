package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Renders the all-classes attendance report to PDF once the page finishes loading, then opens it.
 */
public class PdfExportClient extends WebViewClient {

    public final Activity activity;
    public final WebView view;
    public final String fileName;
    public final File file;

    public PdfExportClient(Activity activity, WebView view, String fileName, File file) {

        this.activity = activity;
        this.view = view;
        this.fileName = fileName;
        this.file = file;
    }

    /**
     * Returning false keeps every link loading inside this WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //creating pdf

        PdfExporter.export(
                this.activity,
                this.view,
                this.activity.getExternalFilesDir(null),
                "/PDF/" + this.fileName + "_Attendance_Report_All_Classes.pdf",
                false, new PdfExporter.ExportCallback() {
                    @Override
                    public void onSuccess(String path) {
                        Uri pdf = FileProvider.getUriForFile(activity,
                                activity.getApplicationContext().getPackageName() + ".provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(pdf, "application/pdf");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure() {
                    }
                }
        );
    }
}
