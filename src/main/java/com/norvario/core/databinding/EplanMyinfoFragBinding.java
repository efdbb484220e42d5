/*
 * Holds typed references to the views of the eplan_myinfo_frag layout, whose root is a ScrollView,
 * so callers can reach them without repeated id lookups. The inflate overloads turn the layout
 * resource into a view tree and pass its root to bind. bind looks up 24 child views in six groups
 * of four: a CardView, a RelativeLayout, a RecyclerView and a MaterialIconView. If any lookup
 * returns null, bind throws with that id's resource name, so a returned instance has every field
 * set. The fields are final and point at views inside the tree they were found in.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public final class EplanMyinfoFragBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which returns it typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each of the six groups that follow pairs a CardView with a RelativeLayout, a RecyclerView and
   * a MaterialIconView, all found by id beneath rootView in bind.
   */
  @NonNull
  public final CardView familyInfo;

  @NonNull
  public final RelativeLayout familyInfoBg;

  @NonNull
  public final RecyclerView familyInformationList;

  @NonNull
  public final MaterialIconView familyInformationPlus;

  @NonNull
  public final CardView importantNumbers;

  @NonNull
  public final RelativeLayout importantNumbersInfoBg;

  @NonNull
  public final RecyclerView importantNumbersList;

  @NonNull
  public final MaterialIconView importantNumbersPlus;

  @NonNull
  public final CardView insuranceInfo;

  @NonNull
  public final RelativeLayout insuranceInfoBg;

  @NonNull
  public final RecyclerView insuranceInformationList;

  @NonNull
  public final MaterialIconView insuranceInformationPlus;

  @NonNull
  public final CardView locations;

  @NonNull
  public final RelativeLayout locationsInfoBg;

  @NonNull
  public final RecyclerView locationsList;

  @NonNull
  public final MaterialIconView locationsPlus;

  /**
   * Fields and constructor parameters follow the alphabetical order of their names, which is why
   * medInfoBg sits ahead of medicalContacts; bind passes its arguments in this same order.
   */
  @NonNull
  public final RelativeLayout medInfoBg;

  @NonNull
  public final CardView medicalContacts;

  @NonNull
  public final RecyclerView medicalContactsList;

  @NonNull
  public final MaterialIconView medicalContactsPlus;

  @NonNull
  public final CardView outOfTownContacts;

  @NonNull
  public final RecyclerView outOfTownContactsList;

  @NonNull
  public final MaterialIconView outOfTownContactsPlus;

  @NonNull
  public final RelativeLayout outOfTownInfoBg;

  /**
   * Private so that instances come only from bind, after every view has been checked. The
   * parameters are positional and many share a type, so any reordering here must be matched
   * exactly in the call in bind, or views would be silently swapped without a compile error.
   */
  private EplanMyinfoFragBinding(@NonNull ScrollView rootView, @NonNull CardView familyInfo,
      @NonNull RelativeLayout familyInfoBg, @NonNull RecyclerView familyInformationList,
      @NonNull MaterialIconView familyInformationPlus, @NonNull CardView importantNumbers,
      @NonNull RelativeLayout importantNumbersInfoBg, @NonNull RecyclerView importantNumbersList,
      @NonNull MaterialIconView importantNumbersPlus, @NonNull CardView insuranceInfo,
      @NonNull RelativeLayout insuranceInfoBg,
      @NonNull RecyclerView insuranceInformationList,
      @NonNull MaterialIconView insuranceInformationPlus, @NonNull CardView locations,
      @NonNull RelativeLayout locationsInfoBg, @NonNull RecyclerView locationsList,
      @NonNull MaterialIconView locationsPlus, @NonNull RelativeLayout medInfoBg,
      @NonNull CardView medicalContacts, @NonNull RecyclerView medicalContactsList,
      @NonNull MaterialIconView medicalContactsPlus, @NonNull CardView outOfTownContacts,
      @NonNull RecyclerView outOfTownContactsList,
      @NonNull MaterialIconView outOfTownContactsPlus, @NonNull RelativeLayout outOfTownInfoBg) {
    // The fields are final, so a binding never points at different views after construction.
    this.rootView = rootView;
    this.familyInfo = familyInfo;
    this.familyInfoBg = familyInfoBg;
    this.familyInformationList = familyInformationList;
    this.familyInformationPlus = familyInformationPlus;
    this.importantNumbers = importantNumbers;
    this.importantNumbersInfoBg = importantNumbersInfoBg;
    this.importantNumbersList = importantNumbersList;
    this.importantNumbersPlus = importantNumbersPlus;
    this.insuranceInfo = insuranceInfo;
    this.insuranceInfoBg = insuranceInfoBg;
    this.insuranceInformationList = insuranceInformationList;
    this.insuranceInformationPlus = insuranceInformationPlus;
    this.locations = locations;
    this.locationsInfoBg = locationsInfoBg;
    this.locationsList = locationsList;
    this.locationsPlus = locationsPlus;
    this.medInfoBg = medInfoBg;
    this.medicalContacts = medicalContacts;
    this.medicalContactsList = medicalContactsList;
    this.medicalContactsPlus = medicalContactsPlus;
    this.outOfTownContacts = outOfTownContacts;
    this.outOfTownContactsList = outOfTownContactsList;
    this.outOfTownContactsPlus = outOfTownContactsPlus;
    this.outOfTownInfoBg = outOfTownInfoBg;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanMyinfoFragBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so LayoutInflater ignores the layout_ attributes on the root, and the
    // caller must attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanMyinfoFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching. LayoutInflater still uses parent to
    // build the root's layout params, but returns the layout's own root rather than parent, and
    // bind needs that root. attachToParent true therefore requires a non-null parent, since
    // addView is then called on it.
    View root = inflater.inflate(R.layout.eplan_myinfo_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanMyinfoFragBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block, past the return, to the throw below,
    // with id still holding the id that was not found. Lookups run in field order, so only the
    // first missing view is reported. The String local named missingId after the block does not
    // clash with this label, since Java keeps labels in a separate namespace.
    missingId: {
      id = R.id.family_info;
      // findChildViewById returns null rather than throwing when nothing under rootView carries
      // the id.
      CardView familyInfo = ViewBindings.findChildViewById(rootView, id);
      if (familyInfo == null) {
        break missingId;
      }

      id = R.id.family_info_bg;
      RelativeLayout familyInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (familyInfoBg == null) {
        break missingId;
      }

      id = R.id.family_information_list;
      RecyclerView familyInformationList = ViewBindings.findChildViewById(rootView, id);
      if (familyInformationList == null) {
        break missingId;
      }

      id = R.id.family_information_plus;
      MaterialIconView familyInformationPlus = ViewBindings.findChildViewById(rootView, id);
      if (familyInformationPlus == null) {
        break missingId;
      }

      id = R.id.important_numbers;
      CardView importantNumbers = ViewBindings.findChildViewById(rootView, id);
      if (importantNumbers == null) {
        break missingId;
      }

      id = R.id.important_numbers_info_bg;
      RelativeLayout importantNumbersInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (importantNumbersInfoBg == null) {
        break missingId;
      }

      id = R.id.important_numbers_list;
      RecyclerView importantNumbersList = ViewBindings.findChildViewById(rootView, id);
      if (importantNumbersList == null) {
        break missingId;
      }

      id = R.id.important_numbers_plus;
      MaterialIconView importantNumbersPlus = ViewBindings.findChildViewById(rootView, id);
      if (importantNumbersPlus == null) {
        break missingId;
      }

      id = R.id.insurance_info;
      CardView insuranceInfo = ViewBindings.findChildViewById(rootView, id);
      if (insuranceInfo == null) {
        break missingId;
      }

      id = R.id.insurance_info_bg;
      RelativeLayout insuranceInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (insuranceInfoBg == null) {
        break missingId;
      }

      id = R.id.insurance_information_list;
      RecyclerView insuranceInformationList = ViewBindings.findChildViewById(rootView, id);
      if (insuranceInformationList == null) {
        break missingId;
      }

      id = R.id.insurance_information_plus;
      MaterialIconView insuranceInformationPlus = ViewBindings.findChildViewById(rootView, id);
      if (insuranceInformationPlus == null) {
        break missingId;
      }

      id = R.id.locations;
      CardView locations = ViewBindings.findChildViewById(rootView, id);
      if (locations == null) {
        break missingId;
      }

      id = R.id.locations_info_bg;
      RelativeLayout locationsInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (locationsInfoBg == null) {
        break missingId;
      }

      id = R.id.locations_list;
      RecyclerView locationsList = ViewBindings.findChildViewById(rootView, id);
      if (locationsList == null) {
        break missingId;
      }

      id = R.id.locations_plus;
      MaterialIconView locationsPlus = ViewBindings.findChildViewById(rootView, id);
      if (locationsPlus == null) {
        break missingId;
      }

      id = R.id.med_info_bg;
      RelativeLayout medInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (medInfoBg == null) {
        break missingId;
      }

      id = R.id.medical_contacts;
      CardView medicalContacts = ViewBindings.findChildViewById(rootView, id);
      if (medicalContacts == null) {
        break missingId;
      }

      id = R.id.medical_contacts_list;
      RecyclerView medicalContactsList = ViewBindings.findChildViewById(rootView, id);
      if (medicalContactsList == null) {
        break missingId;
      }

      id = R.id.medical_contacts_plus;
      MaterialIconView medicalContactsPlus = ViewBindings.findChildViewById(rootView, id);
      if (medicalContactsPlus == null) {
        break missingId;
      }

      id = R.id.out_of_town_contacts;
      CardView outOfTownContacts = ViewBindings.findChildViewById(rootView, id);
      if (outOfTownContacts == null) {
        break missingId;
      }

      id = R.id.out_of_town_contacts_list;
      RecyclerView outOfTownContactsList = ViewBindings.findChildViewById(rootView, id);
      if (outOfTownContactsList == null) {
        break missingId;
      }

      id = R.id.out_of_town_contacts_plus;
      MaterialIconView outOfTownContactsPlus = ViewBindings.findChildViewById(rootView, id);
      if (outOfTownContactsPlus == null) {
        break missingId;
      }

      id = R.id.out_of_town_info_bg;
      RelativeLayout outOfTownInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (outOfTownInfoBg == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a root that is not a ScrollView fails with
      // ClassCastException only once every child has been found.
      return new EplanMyinfoFragBinding((ScrollView) rootView, familyInfo, familyInfoBg,
          familyInformationList, familyInformationPlus, importantNumbers, importantNumbersInfoBg,
          importantNumbersList, importantNumbersPlus, insuranceInfo, insuranceInfoBg,
          insuranceInformationList, insuranceInformationPlus, locations, locationsInfoBg,
          locationsList, locationsPlus, medInfoBg, medicalContacts, medicalContactsList,
          medicalContactsPlus, outOfTownContacts, outOfTownContactsList, outOfTownContactsPlus,
          outOfTownInfoBg);
    }
    // getResourceName gives the package:type/entry form; for example, a failed med_info_bg lookup
    // yields a message ending in id/med_info_bg. It throws Resources.NotFoundException if the id
    // is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
