/*
 * Completes the all-students export by opening the written PDF in a viewer app, or shows a failure
 * message; both paths call hideLoading first.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

public class PdfViewCallback implements PdfExporter.ExportCallback {

    public final AllStudentsReportClient client;

    public PdfViewCallback(AllStudentsReportClient client) {
        this.client = client;
    }

    @Override
    public void onSuccess(String path) {
        // The authority string must match the provider the app declares, or getUriForFile throws;
        // the content URI lets another app read the file.
        Uri pdfUri = FileProvider.getUriForFile(
                this.client.report,
                "com.apps.ips.teacheraidepro3.provider",
                this.client.file
        );

        this.client.report.hideLoading();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        // When useDocsApp is set, only the named package may handle the intent.
        if (this.client.report.useDocsApp) {
            intent.setPackage("com.google.android.apps.docs");
        }
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        this.client.report.startActivity(intent);
    }

    @Override
    public void onFailure() {
        this.client.report.hideLoading();
        Toast.makeText(this.client.report, "Unable to create PDF", Toast.LENGTH_SHORT).show();
    }

}
