/*
 * Typed access to the views of activity_host_layout, whose root is a LinearLayout. inflate creates
 * the layout, optionally adds it to a parent, then hands the root to bind. bind looks up every
 * required child by id, wraps the toolbar child in its own ToolbarLayoutBinding, and throws
 * NullPointerException naming the first id that is not found.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.LoadingView;

public final class ActivityHostLayoutBinding implements ViewBinding
{
    /**
     * Kept private and exposed only through getRoot, typed as the layout's root class.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cacheMessage;

    @NonNull
    public final View cacheShadow;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final FrameLayout drawerHolder;

    @NonNull
    public final DrawerLayout drawerRoot;

    @NonNull
    public final FrameLayout fragmentLayout;

    @NonNull
    public final LoadingView loadingView;

    /**
     * A nested binding rather than a view, so the toolbar's own children are reached through it.
     */
    @NonNull
    public final ToolbarLayoutBinding toolbarRoot;

    private ActivityHostLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView cacheMessage, @NonNull View cacheShadow,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull FrameLayout drawerHolder,
            @NonNull DrawerLayout drawerRoot, @NonNull FrameLayout fragmentLayout,
            @NonNull LoadingView loadingView, @NonNull ToolbarLayoutBinding toolbarRoot) {
        this.rootView = rootView;
        this.cacheMessage = cacheMessage;
        this.cacheShadow = cacheShadow;
        this.coordinatorLayout = coordinatorLayout;
        this.drawerHolder = drawerHolder;
        this.drawerRoot = drawerRoot;
        this.fragmentLayout = fragmentLayout;
        this.loadingView = loadingView;
        this.toolbarRoot = toolbarRoot;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHostLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so no parent's layout params are applied to the root and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHostLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; the parent only supplies layout params. Adding is done
        // separately, so attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_host_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHostLayoutBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so after a break it names the first missing view.
        int id;
        // Each failed lookup breaks out of this labeled block, skipping the return and reaching
        // the throw below.
        missingId: {
            id = R.id.cache_message;
            TextView cacheMessage = ViewBindings.findChildViewById(rootView, id);
            if (cacheMessage == null) {
                break missingId;
            }

            id = R.id.cache_shadow;
            View cacheShadow = ViewBindings.findChildViewById(rootView, id);
            if (cacheShadow == null) {
                break missingId;
            }

            id = R.id.coordinator_layout;
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.drawer_holder;
            FrameLayout drawerHolder = ViewBindings.findChildViewById(rootView, id);
            if (drawerHolder == null) {
                break missingId;
            }

            id = R.id.drawer_root;
            DrawerLayout drawerRoot = ViewBindings.findChildViewById(rootView, id);
            if (drawerRoot == null) {
                break missingId;
            }

            id = R.id.fragment_layout;
            FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
            if (fragmentLayout == null) {
                break missingId;
            }

            id = R.id.loading_view;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.toolbar_root;
            View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
            if (toolbarRoot == null) {
                break missingId;
            }
            // The toolbar's bind checks its own children and can throw in the same way for an id
            // missing inside it.
            ToolbarLayoutBinding binding_toolbarRoot = ToolbarLayoutBinding.bind(toolbarRoot);

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new ActivityHostLayoutBinding((LinearLayout) rootView, cacheMessage, cacheShadow,
                    coordinatorLayout, drawerHolder, drawerRoot, fragmentLayout, loadingView,
                    binding_toolbarRoot);
        }
        // getResourceName gives the full package:type/entry name, for example
        // com.norvario.core:id/cache_message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
