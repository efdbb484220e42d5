// Stand-in for com.brandongogetap.stickyheaders (not served): gives StickyLayoutManager the
// adapter's data list, in which header items implement StickyHeader.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
