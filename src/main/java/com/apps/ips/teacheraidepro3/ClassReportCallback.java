/*
 * Finishes a class-report export started by ClassReportClient. On success it builds a content URI
 * for the client's file, clears the loading state, and then either opens the PDF or passes it to
 * the report's share method, as chosen by the client's action. On failure it clears the loading
 * state and shows a short message.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

public class ClassReportCallback implements PdfExporter.ExportCallback {

    public final ClassReportClient client;

    public ClassReportCallback(ClassReportClient client) {
        this.client = client;
    }

    @Override
    public void onSuccess(String path) {
        Uri pdfUri = FileProvider.getUriForFile(
                this.client.report,
                "com.apps.ips.teacheraidepro3.provider",
                this.client.file
        );

        this.client.report.hideLoading();

        // Only the exact string "view" opens a viewer; any other action shares the file instead.
        if (this.client.action.equals("view")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            if (this.client.report.useDocsApp) {
                intent.setPackage("com.google.android.apps.docs");
            }
            // setFlags replaces any earlier flags and lets the receiving app read the content URI
            // without file permissions.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            this.client.report.startActivity(intent);
        } else {
            this.client.report.shareFile(pdfUri);
        }
    }

    @Override
    public void onFailure() {
        // Leave the loading state and tell the user the export did not complete
        this.client.report.hideLoading();
        Toast.makeText(this.client.report, "Unable to create PDF", Toast.LENGTH_SHORT).show();
    }

}
