package com.norvario.core.transactions;

import android.os.Bundle;

/**
 * Receives the main lifecycle calls of a CoordinatorActivity.
 */
public interface MainLifecycleDelegate {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    default void onSaveInstanceState(Bundle outState) {
    }
}
