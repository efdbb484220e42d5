/*
 * Holds typed references into the eplan_frag layout: a FrameLayout root containing an included FAB
 * layout, a ViewPager and a TabLayout. inflate builds the view tree and hands it to bind. bind
 * resolves each child by id in a fixed order and either returns a fully populated object or
 * throws.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;

public final class EplanFragBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FabNormalBinding eplanFab;

  @NonNull
  public final ViewPager eplanPager;

  @NonNull
  public final TabLayout eplanTabLayout;

  private EplanFragBinding(@NonNull FrameLayout rootView, @NonNull FabNormalBinding eplanFab,
      @NonNull ViewPager eplanPager, @NonNull TabLayout eplanTabLayout) {
    this.rootView = rootView;
    this.eplanFab = eplanFab;
    this.eplanPager = eplanPager;
    this.eplanTabLayout = eplanTabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens below, so bind always receives
    // the inflated layout root itself.
    View root = inflater.inflate(R.layout.eplan_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanFragBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the shared error path, which reports the last looked-up id.
    int id;
    missingId: {
      id = R.id.eplan_fab;
      View eplanFab = ViewBindings.findChildViewById(rootView, id);
      if (eplanFab == null) {
        break missingId;
      }
      // The FAB id refers to an included layout, so a nested binding is built from that view. Any
      // failure inside FabNormalBinding.bind therefore surfaces before the pager and tabs are
      // checked.
      FabNormalBinding binding_eplanFab = FabNormalBinding.bind(eplanFab);

      id = R.id.eplan_pager;
      ViewPager eplanPager = ViewBindings.findChildViewById(rootView, id);
      if (eplanPager == null) {
        break missingId;
      }

      id = R.id.eplan_tab_layout;
      TabLayout eplanTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (eplanTabLayout == null) {
        break missingId;
      }

      return new EplanFragBinding((FrameLayout) rootView, binding_eplanFab, eplanPager,
          eplanTabLayout);
    }
    // Lookups run fab, pager, tab layout, so the reported name is the first one missing. With
    // pager and tabs both absent, the message names eplan_pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
