/*
 * Shows one inmate record taken from the fragment's arguments: image carousel, name, HTML
 * description, admit date, optional action buttons and a provider logo chosen by subtype.
 * onViewInflated binds every view from the "inmate" argument. The previous and next controls
 * replace that argument with a neighbour from the "inmates" list and call onViewInflated again, so
 * the whole screen is rebuilt in place. The font slider and the WebView share a "textSize"
 * preference, so the chosen size carries over to later records. The share menu reads
 * currentInmate, which each binding pass updates.
 */
package com.norvario.core.features.inmate_search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.components.CarouselView;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.DetailButton;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class InmateDetailFragment extends OCVFragment {

	/**
	 * Set on every onViewInflated pass so the share menu always acts on the record currently
	 * shown, not the one first opened.
	 */
	private OCVItem currentInmate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewInflated() {
		// Arguments are read again on every pass, so the previous and next handlers only need to
		// overwrite "inmate" before calling back in here.
		final OCVItem inmate = (OCVItem) arguments.get("inmate");
		final Vector inmates = (Vector) arguments.get("inmates");
		final ArrayList<String> subtypes = (ArrayList<String>) arguments.get("subtypes");
		// A missing "showButton" key counts as false instead of failing the Boolean unboxing.
		final boolean showButton = arguments.containsKey("showButton") && (Boolean)arguments.get("showButton");

		TextView mainTextView = findViewById(R.id.inmate_name);
	 	Button actionButton = findViewById(R.id.extra_button);

		CarouselView inmateCarousel = findViewById(R.id.inmate_carousel);
		mAct.setCarouselRatio(inmateCarousel, 0.3d);

		List<CarouselItem> carouselItems = new ArrayList<>();
		// Image and thumbnail URLs are paired by index, so the thumbnail list must be at least as
		// long as the image list.
		for (int i = 0; i < inmate.getImageUrls().size(); i++)
			carouselItems.add(new CarouselItem(inmate.getImageUrls().get(i), inmate.getThumbUrls().get(i)));

		// Keeps the carousel from being empty: a record with no images gets one placeholder
		// drawable.
		if (carouselItems.size() == 0) {
			carouselItems.add(new CarouselItem(mAct.getResources().getDrawable(R.drawable.placeholder), "Title"));
		}

		inmateCarousel.setList(carouselItems);

		// Either subtype hides the carousel, but the list above is still built and set.
		if (subtypes.contains("noImages") || subtypes.contains("imagesCell")) {
			inmateCarousel.setVisibility(View.GONE);
		}

		currentInmate = inmate;
		mainTextView.setText(inmate.getTitle());

	 	final WebView webView = findViewById(R.id.inmate_detail);
		// Uses the size saved by the slider below, defaulting to 14 when nothing has been stored
		// yet.
		webView.getSettings().setDefaultFontSize(mAct.getPreferences().getInt("textSize", 14));
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadData(inmate.getDescription(), "text/html", "utf-8");
		webView.scrollTo(0,0);

		RelativeLayout btnLast = findViewById(R.id.last_container);
		btnLast.setOnClickListener(view -> {
			// Steps back with wraparound: adding size before subtracting keeps the operand
			// non-negative. With 5 records at index 0, (5 + 0 - 1) % 5 = 4, so it lands on the
			// last record.
			arguments.put("inmate", (Serializable) inmates.get((inmates.size() + inmates.indexOf(inmate) - 1) % inmates.size()));
			// The title is stored with the record so the arguments stay consistent with the
			// toolbar text set on the next line.
			arguments.put("title", ((OCVItem)arguments.get("inmate")).getTitle());
			mAct.setToolbar(((OCVItem)arguments.get("inmate")).getTitle(), null);
			// Rebinding reattaches every listener, and each new lambda captures the newly chosen
			// record as its inmate.
			onViewInflated();
		});

		RelativeLayout btnNext = findViewById(R.id.next_container);
		btnNext.setOnClickListener(view -> {
			int newInmateIndex = (inmates.size() + inmates.indexOf(inmate) - 1) % inmates.size();
			// Steps forward with wraparound. With 5 records at index 4, (5 + 4 + 1) % 5 = 0, so it
			// returns to the first record.
			arguments.put("inmate", (Serializable) inmates.get((inmates.size() + inmates.indexOf(inmate) + 1) % inmates.size()));
			arguments.put("title", ((OCVItem) arguments.get("inmate")).getTitle());
			mAct.setToolbar(((OCVItem) arguments.get("inmate")).getTitle(), null);
			onViewInflated();
		});

		DiscreteSeekBar slider = findViewById(R.id.font_slider);
		// The slider allows sizes from 12 to 36, and it starts at the stored size or 14.
		slider.setMin(12);
		slider.setMax(36);

		slider.setProgress(mAct.getPreferences().getInt("textSize", 14));
		slider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				// Applies the new size to the page at once and saves it, so later bindings and
				// other records open at the same size.
				webView.getSettings().setDefaultFontSize(value);
				InmateDetailFragment.this.mAct.getPreferences().edit().putInt("textSize", value).apply();
			}
			@Override public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}
			@Override public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}
		});

		TextView dateField =  findViewById(R.id.inmate_date);
		// With no date, the field keeps its layout text. A set date uses a 12-hour clock with an
		// am/pm marker.
		if (inmate.getDate() != null)
			dateField.setText("Admit Date: " + new SimpleDateFormat("MMMM d, y 'at' hh:mm aaa", Locale.ENGLISH).format(inmate.getDate().getTime()));

		RelativeLayout poweredByContainer = findViewById(R.id.powered_by);

		mAct.updateBGToAppColor(actionButton);

		// The button is only filled in when the record has at least one button, and only the first
		// one is used. Otherwise it is visible but keeps its layout text and has no click handler.
		if (showButton) {
			actionButton.setVisibility(View.VISIBLE);
			if (inmate.hasButton() && !inmate.getButtons().isEmpty()) {
				actionButton.setText(inmate.getButtons().get(0).title);
				// The colour strings must be valid for Color.parseColor, which throws
				// IllegalArgumentException on a malformed value.
				actionButton.setTextColor(Color.parseColor(inmate.getButtons().get(0).textColor));
				actionButton.getBackground().setColorFilter(Color.parseColor(inmate.getButtons().get(0).backgroundColor), PorterDuff.Mode.SRC);
				// The click runs the button's own action through the manifest, so the hosting
				// activity must be a ManifestActivity or the cast fails.
				actionButton.setOnClickListener(view -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(((ManifestActivity) mAct).getManifest(), inmate.getButtons().get(0).action, OCVDialog.currentDialog));
			}
		} else {
			actionButton.setVisibility(View.GONE);
		}

		Button detailButton = findViewById(R.id.detail_button);
		mAct.updateBGToAppColor(detailButton);
		if (arguments.get("detailButton") != null) {
			detailButton.setVisibility(View.VISIBLE);

			final DetailButton detailObject = (DetailButton)arguments.get("detailButton");

			if (detailObject != null) { //make sure button is not null
				detailButton.setText(detailObject.getButtonTitle()); //change the button text to the button title
				detailButton.setTextColor(Color.parseColor(detailObject.getButtonTextColor())); //set button text color
				detailButton.getBackground().setColorFilter(Color.parseColor(detailObject.getButtonBackgroundColor()), PorterDuff.Mode.SRC); //set button color
			}

			// When a form ID is set, the form route takes priority over the button's own action.
			if (arguments.get("formDetailID") != null && !arguments.get("formDetailID").equals("")) { //open the configured form, autofilled with the inmate's name
				detailButton.setOnClickListener(view -> {
					// Opens the form with the field named by "formAutofillFieldID" prefilled with
					// the inmate's title.
					mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(
							new OCVArgs(
								new SerialPair("autofillFieldID", arguments.get("formAutofillFieldID")),
								new SerialPair("autofillFieldValue", inmate.getTitle()),
								new SerialPair("form", arguments.get("formDetailID"))
							), mAct));
				});
			} else {
				detailButton.setOnClickListener(view -> {
					String action = detailObject.getAction(); //get the action tied to this button
					// Looks up the feature by the button's action key in the manifest's feature
					// map and runs it with the currently open dialog.
					ManifestActionRunner.Companion.getInstance(mAct).runFeature(((ManifestActivity) mAct).getManifest(), ((ManifestActivity) mAct).getManifest().getFeatures().get(action), OCVDialog.currentDialog); //run this action
				});
			}
		}

		final Button vineLinkButton = findViewById(R.id.vine_link_button);
		if (arguments.get("vineLinkButton") != null) {
			vineLinkButton.setVisibility(View.VISIBLE);

			// Unlike the detail button, this object is used directly as the feature to run, so no
			// map lookup is done.
			final FeatureObject featureObject = (FeatureObject)arguments.get("vineLinkButton");

			vineLinkButton.setText(featureObject.getTitle());
			vineLinkButton.setTextColor(Color.parseColor(featureObject.getTextHex()));
			vineLinkButton.getBackground().setColorFilter(Color.parseColor(featureObject.getBackgroundHex()), PorterDuff.Mode.SRC);
			vineLinkButton.setOnClickListener(view -> {
				ManifestActionRunner.Companion.getInstance(mAct).runFeature(((ManifestActivity) mAct).getManifest(), featureObject, OCVDialog.currentDialog); //run this action
			});
		}

		// Subtypes are checked in order and only the first match sets the logo. With none of them,
		// the whole powered-by area is hidden.
		if (subtypes.contains("spillmanSoftwareDetail")) {
			((ImageView)findViewById(R.id.powered_by_logo)).setImageDrawable(mAct.getResources().getDrawable(R.drawable.motorola_solutions));
		} else if (subtypes.contains("offenderWatchDetail")) {
			((ImageView)findViewById(R.id.powered_by_logo)).setImageDrawable(mAct.getResources().getDrawable(R.drawable.offender_watch));
		} else if (subtypes.contains("southernSoftwareDetail")) {
			((ImageView)findViewById(R.id.powered_by_logo)).setImageDrawable(mAct.getResources().getDrawable(R.drawable.southern_software));
		} else {
			poweredByContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

		try {
			TypedValue typedValue = new TypedValue();
			// Resolves the theme's foreground colour so the menu icons match the current theme.
			mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
			int color = typedValue.data;

			MaterialMenuInflater.with(getContext())
					.setDefaultColor(color)
					.inflate(R.menu.menu_inmates, menu);

			MenuItem.OnMenuItemClickListener myMenuItemClickListener = menuItem -> {
				if (menuItem.getItemId() == R.id.menu_inmates_share) {
					SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy 'at' HH:mm:ss", Locale.ENGLISH);

					// Sharing needs a non-empty title. The shared text is the date, or nothing if
					// there is none, then a blank line, then the description with HTML removed.
					if (!mAct.isNullOrEmpty(currentInmate.getTitle())) {
						String shareString = currentInmate.getDate() != null ? dateFormatter.format(currentInmate.getDate().getTime()) : "";

						shareString += "\n\n";
						mAct.share(currentInmate.getTitle(), shareString + Html.fromHtml(currentInmate.getDescription()).toString());

						// A one-slot array lets the background task hand its bitmap to the
						// completion callback, since lambdas cannot assign captured locals.
						final Bitmap[] bmp = new Bitmap[1];

						// download the first image in the background, then save it to the gallery
						mAct.networkCoordinator.runAsync(null, () -> {
							try {
								// Assumes at least one image URL. Any exception here, including an
								// empty list, is logged and leaves the slot null.
								try (InputStream in = new URL(currentInmate.getImageUrls().get(0)).openConnection().getInputStream()) {
									bmp[0] = BitmapFactory.decodeStream(in);
								}
								Log.d("Image Download Success", "Inmate Search image saved");
							} catch (Exception e) {
								Log.e("Image Download Failed", e.toString());
							}
						}, () -> {
							// Only a decoded bitmap is saved to the gallery, with the trimmed URL
							// as its title. A failed download skips the toast as well.
							if (bmp[0] != null) {
								mAct.displayToast("Image saved successfully.");
								MediaStore.Images.Media.insertImage(mAct.getContentResolver(), bmp[0], currentInmate.getImageUrls().get(0).trim(), "Downloaded from inmateSearch");
							}
						});
					} else {
						mAct.displayToast("Nothing to share");
					}
				}
				// Returning false leaves the click unconsumed, so normal menu item handling still
				// runs.
				return false;
			};

			MenuItem menuShare = menu.findItem(R.id.menu_inmates_share);

			menuShare.setOnMenuItemClickListener(myMenuItemClickListener);
		} catch (Exception ex) {
			Log.e("OCV - Layout Error", "Menu failed to inflate");
		}
	}

	@Override
	public void setLayoutID() {
		layoutID = R.layout.inmate_detail;
	}

	/**
	 * Stores the arguments under the key "args" and attaches the activity before the fragment is
	 * shown.
	 */
	public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
		BaseFragment fragment = new InmateDetailFragment();
		fragment.setCoordinatorAct(mAct);

		Bundle bundle = new Bundle();
		bundle.putSerializable("args", args);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onClick(View view) {

	}
}
