package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import java.io.File;

/**
 * A {@link WebView.PictureListener} for the chart export WebView of {@link Charts}.
 * Once the page is loaded, tall content is scaled down once; then the WebView is
 * handed to {@link PdfExporter#export}, whose callback ({@link PdfOpenAfterExport})
 * re-renders the chart and opens the generated PDF.
 */
public class WebViewPictureListener implements WebView.PictureListener {

    public final Charts charts;

    public final String fileName;

    public final File file;

    /**
     * Limits the shrink to one pass, so the next complete picture goes on to export.
     */
    public boolean scaledOnce;

    /**
     * @param charts   the host activity
     * @param fileName pdf path relative to the app-specific external files dir
     * @param file     the destination pdf file
     */
    public WebViewPictureListener(final Charts charts, final String fileName, final File file) {
        this.charts = charts;
        this.fileName = fileName;
        this.file = file;
        this.scaledOnce = false;
    }

    @Override
    public void onNewPicture(final WebView view, final Picture picture) {
        // Pictures arrive repeatedly while loading; only a fully loaded page with content is used.
        if (view.getProgress() != 100 || (view.getContentHeight() <= 0)) {
            return;
        }
        final int contenHeight = view.getContentHeight();
        if ((contenHeight > 1200) && !scaledOnce) {
            // Both operands are ints, so the quotient is truncated before widening: a height of
            // 2000 gives 70, and the initial scale becomes 69.
            final double scale = 140000 / contenHeight;
            view.setInitialScale((int) (scale - 1));
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setUseWideViewPort(false);
            view.invalidate();
            scaledOnce = true;
        } else {
            // Removing the listener first keeps later pictures from starting a second export.
            view.setPictureListener(null);
            PdfExporter.export(
                    charts,
                    charts.exportWebView,
                    charts.getExternalFilesDir(null),
                    fileName,
                    false,
                    new PdfOpenAfterExport(this));
        }
    }
}
