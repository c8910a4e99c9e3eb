// Stand-in for the PDF renderer's document, holding only its link type.
package com.shockwave.pdfium;

public class PdfDocument {
    /** A link on a page: b() the target page or null, c() the URI or null. */
    public static class Link {
        private final Integer destPageIdx;
        private final String uri;

        public Link(Integer destPageIdx, String uri) {
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public Integer b() {
            return destPageIdx;
        }

        public String c() {
            return uri;
        }
    }
}
