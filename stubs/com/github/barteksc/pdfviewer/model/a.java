package com.github.barteksc.pdfviewer.model;

/** Stand-in for the PDF viewer's link-tap event (not served here): the tapped link. */
public class a {
    private final Link link;

    public a(Link link) {
        this.link = link;
    }

    public Link a() {
        return link;
    }

    /** A link in the document: a URI, or a page of the same document. */
    public static class Link {
        private final String uri;
        private final Integer page;

        public Link(String uri, Integer page) {
            this.uri = uri;
            this.page = page;
        }

        public Integer b() {
            return page;
        }

        public String c() {
            return uri;
        }
    }
}
