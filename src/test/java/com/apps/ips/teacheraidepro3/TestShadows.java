package com.apps.ips.teacheraidepro3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;

/** Shadows for the screens' PDF path, which Robolectric does not render: tests use them by @Config. */
public class TestShadows {

    /** Forgets the last test's picture listener and FileProvider's folder roots, which it keeps in a static cache. */
    public static void reset() {
        LoadedWebView.listener = null;
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** A WebView whose page has loaded at once; it hands its picture listener to the test. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        public static WebView.PictureListener listener;

        @Implementation
        protected void setPictureListener(WebView.PictureListener l) {
            if (l != null) {
                listener = l;
            }
        }

        @Implementation
        protected int getProgress() {
            return 100;
        }

        @Implementation
        protected int getContentHeight() {
            return 500;
        }
    }

    /** The platform PDF writer is native: pages draw on a bitmap and the file gets a bare PDF frame. */
    @Implements(PdfDocument.class)
    public static class PdfWriter {
        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }

        @Implementation
        protected void close() {
        }
    }
}
