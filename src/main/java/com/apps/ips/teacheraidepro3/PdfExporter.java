package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes what a WebView shows to a PDF file, a US Letter page at a time, with the platform's
 * PdfDocument, and reports the file's path to the callback.
 */
public class PdfExporter {

    public interface ExportCallback {
        void onSuccess(String path);

        void onFailure();
    }

    /**
     * @param dir       the folder the relative path starts in
     * @param relPath   the file's path below dir, such as "/PDF/Report.pdf"
     * @param landscape true for landscape pages
     */
    public static void export(Activity activity, WebView webView, File dir, String relPath, boolean landscape, ExportCallback callback) {
        int pageWidth = landscape ? 792 : 612;
        int pageHeight = landscape ? 612 : 792;
        File file = new File(dir, relPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        int viewWidth = Math.max(webView.getWidth(), 1);
        float scale = (float) pageWidth / viewWidth;
        int contentHeight = Math.max(webView.getHeight(), (int) (webView.getContentHeight() * webView.getResources().getDisplayMetrics().density));
        int pages = Math.max(1, (int) Math.ceil(contentHeight * scale / pageHeight));
        PdfDocument document = new PdfDocument();
        try {
            for (int i = 0; i < pages; i++) {
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i + 1).create());
                Canvas canvas = page.getCanvas();
                canvas.scale(scale, scale);
                canvas.translate(0, -i * pageHeight / scale);
                webView.draw(canvas);
                document.finishPage(page);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException | RuntimeException e) {
            document.close();
            callback.onFailure();
            return;
        }
        document.close();
        callback.onSuccess(file.getAbsolutePath());
    }
}
