/*
 * Robolectric tests pass link taps built by tap to a's one-argument method over a PDFView. They
 * then check whether an activity was started or the page changed.
 */
package com.github.barteksc.pdfviewer.link;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.model.a.Link;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class PdfLinkTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, which backs
     * the views and records started activities.
     */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    private static com.github.barteksc.pdfviewer.model.a tap(String uri, Integer page) {
        return new com.github.barteksc.pdfviewer.model.a(new Link(uri, page));
    }

    @Test
    public void uriLinkOpensOnlyWhenAnActivityResolvesIt() {
        PDFView view = new PDFView(app, null);
        a handler = new a(view);

        // No activity resolves the URI yet, so nothing starts. The page stays 0 even though this
        // link also names page 4.
        handler.a(tap("https://example.org/terms", 4));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, view.getCurrentPage());

        Intent expected = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/terms"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        // Registering a resolver for the exact VIEW intent lets the same URI, now with no page,
        // start an activity with that action and data.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(expected, info);

        handler.a(tap("https://example.org/terms", null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/terms"), started.getData());
    }

    @Test
    public void pageLinkJumpsToPage() {
        PDFView view = new PDFView(app, null);
        // A link with an empty URI and page 3 moves the view to page 3 and starts nothing.
        new a(view).a(tap("", 3));
        assertEquals(3, view.getCurrentPage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
