/*
 * Does the same for seating charts. It waits until the chart page is fully drawn and lowers the
 * initial scale once if the content is tall. It then exports a PDF named after the selected chart,
 * passing the stored landscape flag, and hands the file to SeatingChartViewCallback to open.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import java.io.File;

public class SeatingChartPictureListener implements WebView.PictureListener {
    public final SeatingChartNew chart;
    public final WebView view;
    /**
     * Becomes true after the first rescale, so any later full picture leads to export instead of
     * another rescale.
     */
    public boolean scaled;
    public final boolean landscape;
    public final File file;

    public SeatingChartPictureListener(SeatingChartNew chart, WebView view, boolean landscape,
                                       File file) {
        this.chart = chart;
        this.view = view;
        this.landscape = landscape;
        this.file = file;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, @SuppressWarnings("deprecation") Picture picture) {
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            // A height of 1400 or less exports at once; a height of 3500 first rescales to 140000
            // / 3500 - 1 = 39.
            if (view.getContentHeight() > 1400 && !scaled) {
                int newScale = 140000 / view.getContentHeight() - 1;
                view.setInitialScale(newScale);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                // Invalidating forces a redraw, so a new picture arrives and this method runs
                // again with the new scale.
                view.invalidate();
                this.scaled = true;
            } else {
                //avoid going through this picture listener again for this
                //same seating chart when we go to pdf
                view.setPictureListener(null);
                //getting pdf filename

                //saving as pdf
                PdfExporter.export(
                        this.chart,
                        this.view,
                        this.chart.getExternalFilesDir(null),
                        "/PDF/SeatingCharts/" + this.chart.chartNames[this.chart.selectedChart]
                                .replaceAll("[\\\\/?:\"*><|]", "-") +
                                "_SeatingChart.pdf",
                        this.landscape, new SeatingChartViewCallback(this)
                );
            }
        }
    }

}
