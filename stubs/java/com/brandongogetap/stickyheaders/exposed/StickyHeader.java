// Stand-in for com.brandongogetap.stickyheaders (not served): marks the items of an adapter's data
// list whose rows stick to the top of the list while their section scrolls.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
