/*
 * Binds the calendar_detail_frag layout, giving typed fields for its nine required views under a
 * NestedScrollView root. Both inflate overloads inflate the layout and pass the root to bind. bind
 * looks up each view by id and builds the binding only when all are found; otherwise it throws,
 * naming the first id that was missing.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;

/**
 * Every field is final and set once by the private constructor, so the views stay fixed for the
 * life of the binding.
 */
public final class CalendarDetailFragBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatTextView calendarDetailAddress;

  @NonNull
  public final AppCompatTextView calendarDetailDate;

  @NonNull
  public final AppCompatTextView calendarDetailDescription;

  @NonNull
  public final LinearLayout calendarDetailLinearAddress;

  @NonNull
  public final RecyclerView calendarDetailList;

  /**
   * Found by id like the other views, not taken from the root, so it is a separate LinearLayout
   * from the NestedScrollView that getRoot returns.
   */
  @NonNull
  public final LinearLayout calendarDetailRoot;

  @NonNull
  public final AppCompatTextView calendarDetailSubtitle;

  @NonNull
  public final AppCompatTextView calendarDetailTitle;

  @NonNull
  public final ViewPager calendarDetailViewPager;

  /**
   * Private, so only bind calls it, after every lookup returned a view. Five parameters share the
   * type AppCompatTextView, so their order must match the field order exactly, or the views would
   * land in the wrong fields with no compile error.
   */
  private CalendarDetailFragBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatTextView calendarDetailAddress,
      @NonNull AppCompatTextView calendarDetailDate,
      @NonNull AppCompatTextView calendarDetailDescription,
      @NonNull LinearLayout calendarDetailLinearAddress,
      @NonNull RecyclerView calendarDetailList, @NonNull LinearLayout calendarDetailRoot,
      @NonNull AppCompatTextView calendarDetailSubtitle,
      @NonNull AppCompatTextView calendarDetailTitle,
      @NonNull ViewPager calendarDetailViewPager) {
    this.rootView = rootView;
    this.calendarDetailAddress = calendarDetailAddress;
    this.calendarDetailDate = calendarDetailDate;
    this.calendarDetailDescription = calendarDetailDescription;
    this.calendarDetailLinearAddress = calendarDetailLinearAddress;
    this.calendarDetailList = calendarDetailList;
    this.calendarDetailRoot = calendarDetailRoot;
    this.calendarDetailSubtitle = calendarDetailSubtitle;
    this.calendarDetailTitle = calendarDetailTitle;
    this.calendarDetailViewPager = calendarDetailViewPager;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarDetailFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarDetailFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to build layout params. Attaching is left to the addView below, which
    // throws NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.calendar_detail_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarDetailFragBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.calendar_detail_address;
      // A view with this id but of another class fails with ClassCastException at this assignment,
      // not with the missing-view exception below.
      AppCompatTextView calendarDetailAddress = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailAddress == null) {
        break missingId;
      }

      id = R.id.calendar_detail_date;
      AppCompatTextView calendarDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailDate == null) {
        break missingId;
      }

      id = R.id.calendar_detail_description;
      AppCompatTextView calendarDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailDescription == null) {
        break missingId;
      }

      id = R.id.calendar_detail_linear_address;
      LinearLayout calendarDetailLinearAddress = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailLinearAddress == null) {
        break missingId;
      }

      id = R.id.calendar_detail_list;
      RecyclerView calendarDetailList = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailList == null) {
        break missingId;
      }

      id = R.id.calendar_detail_root;
      LinearLayout calendarDetailRoot = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailRoot == null) {
        break missingId;
      }

      id = R.id.calendar_detail_subtitle;
      AppCompatTextView calendarDetailSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailSubtitle == null) {
        break missingId;
      }

      id = R.id.calendar_detail_title;
      AppCompatTextView calendarDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailTitle == null) {
        break missingId;
      }

      id = R.id.calendar_detail_view_pager;
      ViewPager calendarDetailViewPager = ViewBindings.findChildViewById(rootView, id);
      if (calendarDetailViewPager == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a NestedScrollView throws
      // ClassCastException after all nine lookups succeeded.
      return new CalendarDetailFragBinding((NestedScrollView) rootView, calendarDetailAddress,
          calendarDetailDate, calendarDetailDescription, calendarDetailLinearAddress,
          calendarDetailList, calendarDetailRoot, calendarDetailSubtitle, calendarDetailTitle,
          calendarDetailViewPager);
    }
    // getResourceName gives the full name of the id whose lookup failed, and the message below
    // carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
