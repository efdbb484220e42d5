package com.norvario.core.models;

/**
 * A section header row ("Active"/"Inactive") in the push history. Its text is in push; its title
 * stays null so that it is never turned into a page item.
 */
public class PushHeader extends PushModel {
    public PushHeader(String text) {
        push = text;
    }
}
