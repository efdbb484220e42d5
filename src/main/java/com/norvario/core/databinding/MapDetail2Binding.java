/*
 * Holds typed references to the views of the map_detail2 layout, whose root is a NestedScrollView.
 * Either inflate overload builds the view tree from that layout and hands it to bind, or a caller
 * can pass an already inflated tree to bind directly. bind resolves seventeen child views by id in
 * a fixed order, then passes them with the root to the private constructor, so every instance has
 * all of its fields set. A missing child view or a root of another type makes bind throw instead
 * of returning a partly filled binding.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.components.SpecialMapView;
import com.norvario.core.components.WormDotsIndicator;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * The constructor is private, so bind is the only way to get an instance. The view fields are
 * public and final, so each binding keeps pointing at the views it was built with.
 */
public final class MapDetail2Binding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type from View to
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RelativeLayout addressHeader;

  @NonNull
  public final MaterialIconView mapChevron;

  @NonNull
  public final AppCompatTextView mapDetailAddress;

  @NonNull
  public final TextView mapDetailDescription;

  @NonNull
  public final WormDotsIndicator mapDetailDots;

  @NonNull
  public final TextView mapDetailHeader;

  @NonNull
  public final RecyclerView mapDetailList;

  @NonNull
  public final SpecialMapView mapDetailMap2;

  @NonNull
  public final ImageView mapDetailPin;

  @NonNull
  public final LinearLayout mapDetailRoot;

  @NonNull
  public final AppCompatTextView mapDetailSubtitle;

  @NonNull
  public final AppCompatTextView mapDetailTags;

  @NonNull
  public final AppCompatTextView mapDetailTitle;

  @NonNull
  public final ViewPager mapDetailViewPager;

  @NonNull
  public final TextView mapTextDetail;

  @NonNull
  public final ConstraintLayout mapTitleHolder;

  @NonNull
  public final CardView tagsCard;

  /**
   * Only stores references. All lookups and null checks happen in bind before this is called,
   * which is why every parameter can carry the non-null annotation.
   */
  private MapDetail2Binding(@NonNull NestedScrollView rootView,
      @NonNull RelativeLayout addressHeader, @NonNull MaterialIconView mapChevron,
      @NonNull AppCompatTextView mapDetailAddress, @NonNull TextView mapDetailDescription,
      @NonNull WormDotsIndicator mapDetailDots, @NonNull TextView mapDetailHeader,
      @NonNull RecyclerView mapDetailList, @NonNull SpecialMapView mapDetailMap2,
      @NonNull ImageView mapDetailPin, @NonNull LinearLayout mapDetailRoot,
      @NonNull AppCompatTextView mapDetailSubtitle, @NonNull AppCompatTextView mapDetailTags,
      @NonNull AppCompatTextView mapDetailTitle, @NonNull ViewPager mapDetailViewPager,
      @NonNull TextView mapTextDetail, @NonNull ConstraintLayout mapTitleHolder,
      @NonNull CardView tagsCard) {
    this.rootView = rootView;
    this.addressHeader = addressHeader;
    this.mapChevron = mapChevron;
    this.mapDetailAddress = mapDetailAddress;
    this.mapDetailDescription = mapDetailDescription;
    this.mapDetailDots = mapDetailDots;
    this.mapDetailHeader = mapDetailHeader;
    this.mapDetailList = mapDetailList;
    this.mapDetailMap2 = mapDetailMap2;
    this.mapDetailPin = mapDetailPin;
    this.mapDetailRoot = mapDetailRoot;
    this.mapDetailSubtitle = mapDetailSubtitle;
    this.mapDetailTags = mapDetailTags;
    this.mapDetailTitle = mapDetailTitle;
    this.mapDetailViewPager = mapDetailViewPager;
    this.mapTextDetail = mapTextDetail;
    this.mapTitleHolder = mapTitleHolder;
    this.tagsCard = tagsCard;
  }

  /**
   * Returns the NestedScrollView itself rather than a plain View, so callers can add it to a
   * container or scroll it without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so layout params from the layout file's root have
   * no parent to be built against until the caller adds the view somewhere.
   */
  @NonNull
  public static MapDetail2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always passed as false and the root is added by hand afterwards, so parent
   * only supplies layout params during inflation. Passing attachToParent as true requires a
   * non-null parent, since addView is then called on it.
   */
  @NonNull
  public static MapDetail2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_detail2, parent, false);
    // Attaching here rather than inside LayoutInflater keeps the return value as the inflated root
    // itself, which bind needs; LayoutInflater returns the parent instead when it attaches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in declaration order and stops at the first one that is absent, so this
   * order decides which id is named when several views are missing.
   */
  @NonNull
  public static MapDetail2Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // id is set before every lookup, so after a break it holds exactly the id that failed. The
    // only normal exit from the block is the return at its end.
    missingId: {
      id = R.id.address_header;
      RelativeLayout addressHeader = ViewBindings.findChildViewById(rootView, id);
      if (addressHeader == null) {
        break missingId;
      }

      id = R.id.map_chevron;
      MaterialIconView mapChevron = ViewBindings.findChildViewById(rootView, id);
      if (mapChevron == null) {
        break missingId;
      }

      id = R.id.map_detail_address;
      AppCompatTextView mapDetailAddress = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailAddress == null) {
        break missingId;
      }

      id = R.id.map_detail_description;
      TextView mapDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailDescription == null) {
        break missingId;
      }

      id = R.id.map_detail_dots;
      WormDotsIndicator mapDetailDots = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailDots == null) {
        break missingId;
      }

      id = R.id.map_detail_header;
      TextView mapDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailHeader == null) {
        break missingId;
      }

      id = R.id.map_detail_list;
      RecyclerView mapDetailList = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailList == null) {
        break missingId;
      }

      id = R.id.map_detail_map2;
      SpecialMapView mapDetailMap2 = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailMap2 == null) {
        break missingId;
      }

      id = R.id.map_detail_pin;
      ImageView mapDetailPin = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailPin == null) {
        break missingId;
      }

      id = R.id.map_detail_root;
      LinearLayout mapDetailRoot = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailRoot == null) {
        break missingId;
      }

      id = R.id.map_detail_subtitle;
      AppCompatTextView mapDetailSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailSubtitle == null) {
        break missingId;
      }

      id = R.id.map_detail_tags;
      AppCompatTextView mapDetailTags = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailTags == null) {
        break missingId;
      }

      id = R.id.map_detail_title;
      AppCompatTextView mapDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailTitle == null) {
        break missingId;
      }

      id = R.id.map_detail_view_pager;
      ViewPager mapDetailViewPager = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailViewPager == null) {
        break missingId;
      }

      id = R.id.map_text_detail;
      TextView mapTextDetail = ViewBindings.findChildViewById(rootView, id);
      if (mapTextDetail == null) {
        break missingId;
      }

      id = R.id.map_title_holder;
      ConstraintLayout mapTitleHolder = ViewBindings.findChildViewById(rootView, id);
      if (mapTitleHolder == null) {
        break missingId;
      }

      id = R.id.tags_card;
      CardView tagsCard = ViewBindings.findChildViewById(rootView, id);
      if (tagsCard == null) {
        break missingId;
      }

      // The cast assumes the layout root is a NestedScrollView. Any other root type fails here
      // with a ClassCastException, even after all children were found.
      return new MapDetail2Binding((NestedScrollView) rootView, addressHeader, mapChevron,
          mapDetailAddress, mapDetailDescription, mapDetailDots, mapDetailHeader, mapDetailList,
          mapDetailMap2, mapDetailPin, mapDetailRoot, mapDetailSubtitle, mapDetailTags,
          mapDetailTitle, mapDetailViewPager, mapTextDetail, mapTitleHolder, tagsCard);
    }
    // Example: if map_detail_pin is absent, id still equals R.id.map_detail_pin. getResourceName
    // turns it into a package:type/entry name ending in id/map_detail_pin, and that name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces at binding time with the view's name, rather than later as a null field
    // access somewhere in the screen code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
