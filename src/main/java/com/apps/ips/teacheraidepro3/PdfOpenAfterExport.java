package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

/**
 * The callback that the {@link WebViewPictureListener} registers with
 * {@link PdfExporter} for the chart PDF. On success it re-draws the chart and
 * opens the generated file in a PDF viewer; on failure it does nothing.
 */
public class PdfOpenAfterExport implements PdfExporter.ExportCallback {

    public final WebViewPictureListener listener;

    public PdfOpenAfterExport(final WebViewPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(final String fileName) {
        listener.charts.refreshChart();
        final Uri pdfPath = FileProvider.getUriForFile(
                listener.charts,
                "com.apps.ips.teacheraidepro3.provider",
                listener.file);
        listener.charts.checkDocsInstalled();
        final Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.setDataAndType(pdfPath, "application/pdf");
        if (listener.charts.googleDocsInstalled) {
            intent1.setPackage("com.google.android.apps.docs");
        }
        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        listener.charts.startActivity(intent1);
    }

    @Override
    public void onFailure() {
    }
}
