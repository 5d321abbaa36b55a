/*
 * Opens a finished seating-chart PDF, reaching the activity, the file and the viewer preference
 * through the picture listener that started the export; on failure it clears the loading state and
 * shows a toast.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

public class SeatingChartViewCallback implements PdfExporter.ExportCallback {

    public final SeatingChartPictureListener listener;

    public SeatingChartViewCallback(SeatingChartPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String path) {
        // getUriForFile throws if the file lies outside the paths configured for this provider
        // authority.
        Uri pdfUri = FileProvider.getUriForFile(
                this.listener.chart,
                "com.apps.ips.teacheraidepro3.provider",
                this.listener.file
        );

        this.listener.chart.hideLoading();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        if (this.listener.chart.useDocsApp) {
            intent.setPackage("com.google.android.apps.docs");
        }
        // Read permission on the URI goes to whichever app handles the intent, and setFlags
        // replaces any flags set before.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        this.listener.chart.startActivity(intent);
    }

    @Override
    public void onFailure() {
        this.listener.chart.hideLoading();
        Toast.makeText(this.listener.chart, "Unable to create PDF", Toast.LENGTH_SHORT).show();
    }

}
