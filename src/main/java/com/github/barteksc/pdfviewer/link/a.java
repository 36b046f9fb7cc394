/*
 * Handles a tap on a link in a PDFView. It reads a URI from event.a().c() and a page from
 * event.a().b(). A non-empty URI wins and is opened with an ACTION_VIEW intent; only when there is
 * none is the page passed to pdfView.F.
 */
package com.github.barteksc.pdfviewer.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Handles both URI and page destinations.
 */
public class a implements b {
    private static final String TAG = a.class.getSimpleName();
    private PDFView pdfView;

    public a(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    private void openUri(String uri) {
        Uri parsedUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
        Context context = pdfView.getContext();
        // resolveActivity returns null when no installed app handles the intent; starting it
        // anyway would throw ActivityNotFoundException, so that case is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w(TAG, "No activity found for URI: " + uri);
        }
    }

    @Override
    public void a(com.github.barteksc.pdfviewer.model.a event) {
        String uri = event.a().c();
        Integer page = event.a().b();
        // An empty string counts as no URI. A link with both values opens the URI and ignores the
        // page, and a link with neither does nothing.
        if (uri != null && !uri.isEmpty()) {
            openUri(uri);
        } else if (page != null) {
            jumpToPage(page);
        }
    }

    private void jumpToPage(int page) {
        pdfView.F(page);
    }
}
