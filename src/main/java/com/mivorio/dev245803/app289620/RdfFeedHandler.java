package com.mivorio.dev245803.app289620;

/**
 * Rules for RDF feeds in the RSS 0.90 namespace. RssService adds it beside RdfItemHandler; the
 * item paths differ, so no item is saved twice.
 */
public final class RdfFeedHandler extends RdfItemHandler {
    public RdfFeedHandler() {
        super("[http://my.netscape.com/rdf/simple/0.9/]");
    }
}
