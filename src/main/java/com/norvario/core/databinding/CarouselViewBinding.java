/*
 * Binds carousel_view, whose root is itself the RecyclerView, so bind does no lookups: it only
 * checks the root for null and casts it. carouselList and getRoot therefore return the same
 * object.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class CarouselViewBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView carouselList;

  private CarouselViewBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView carouselList) {
    this.rootView = rootView;
    this.carouselList = carouselList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static CarouselViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CarouselViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.carousel_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarouselViewBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root is rejected here with a
    // NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class, such as a layout whose top element is not a RecyclerView, throws
    // ClassCastException here.
    RecyclerView carouselList = (RecyclerView) rootView;

    return new CarouselViewBinding((RecyclerView) rootView, carouselList);
  }
}
