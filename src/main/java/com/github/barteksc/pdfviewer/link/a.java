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
    private static final String b = a.class.getSimpleName();
    private PDFView a;

    public a(PDFView pdfView) {
        this.a = pdfView;
    }

    private void c(String uri) {
        Uri parsedUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
        Context context = a.getContext();
        // Logs instead of starting the activity when nothing can handle the URI, which avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w(b, "No activity found for URI: " + uri);
        }
    }

    @Override
    public void a(com.github.barteksc.pdfviewer.model.a link) {
        String uri = link.a().c();
        Integer page = link.a().b();
        if (uri != null && !uri.isEmpty()) {
            c(uri);
        } else if (page != null) {
            // Unboxing here is safe because page was checked for null.
            b(page);
        }
    }

    private void b(int page) {
        a.F(page);
    }
}
