package com.norvario.core.models;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

/**
 * A section header row ("Active"/"Inactive") in the push history, kept on top of its section by
 * the sticky layout manager. Its text is in push; its title stays null so that it is never turned
 * into a page item.
 */
public class PushHeader extends PushModel implements StickyHeader {
    public PushHeader(String text) {
        push = text;
    }
}
