package com.norvario.core.transactions;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives activity results, new intents, permission results, back presses and key releases of a
 * CoordinatorActivity.
 */
public interface ExtraLifecycleDelegate {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onPermissions(int requestCode, String[] permissions, int[] grantResults);

    /**
     * @return true when the back press was handled
     */
    boolean onBackPressed();

    boolean onKeyUp(int keyCode, KeyEvent event);
}
