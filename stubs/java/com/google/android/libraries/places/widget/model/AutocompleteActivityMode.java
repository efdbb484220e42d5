// Stand-in for com.google.android.libraries.places (Google Places; the served 6.x has another API, and it needs Google's servers):
// how the autocomplete screen is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
