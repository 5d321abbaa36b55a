/*
 * Drives the one-by-one export of student reports: each successful PDF moves on to the next report
 * index, and after the last one FinishReportTask is started.
 */
package com.apps.ips.teacheraidepro3;

public class NextReportCallback implements PdfExporter.ExportCallback {

    public final ReportPictureListener listener;

    public NextReportCallback(ReportPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String path) {
        int newIndex = this.listener.index;
        // With reportCount 3, index 0 shows report 1 and index 2 runs the finishing task.
        if (newIndex < this.listener.report.reportCount - 1) {
            newIndex++;

            this.listener.report.showReport(newIndex);
        } else { // last report exported, run the finishing task
            this.listener.report.new FinishReportTask(null ).execute("hi", null, null);
        }
    }

    /**
     * On failure nothing further is shown, so the chain ends here.
     */
    @Override
    public void onFailure() {
        // Do nothing
    }

}
