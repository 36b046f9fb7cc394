package com.github.barteksc.pdfviewer.link;

/** Stand-in for the PDF viewer's link handler type (not served here). */
public interface b {
    void a(com.github.barteksc.pdfviewer.model.a event);
}
