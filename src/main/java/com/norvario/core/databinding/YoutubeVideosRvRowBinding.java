/*
 * Binds the youtube_videos_rv_row layout, whose root is a CardView, to four typed descendant
 * references: a MaterialIconView, two TextViews and an ImageView. inflate builds the tree and
 * delegates to bind. bind resolves each view by ID in turn and fails with the resource name of the
 * first one it cannot find.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public final class YoutubeVideosRvRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialIconView chevronRightView;

  @NonNull
  public final TextView videoDesc;

  @NonNull
  public final ImageView videoThumbnail;

  @NonNull
  public final TextView videoTitle;

  /**
   * Only reached from bind once all four lookups returned non-null views.
   */
  private YoutubeVideosRvRowBinding(@NonNull CardView rootView,
      @NonNull MaterialIconView chevronRightView, @NonNull TextView videoDesc,
      @NonNull ImageView videoThumbnail, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.chevronRightView = chevronRightView;
    this.videoDesc = videoDesc;
    this.videoThumbnail = videoThumbnail;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static YoutubeVideosRvRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YoutubeVideosRvRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off keeps the returned view the row's CardView rather than the parent.
    // Attaching happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.youtube_videos_rv_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YoutubeVideosRvRowBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to the failing ID. For example, if video_desc is
    // absent, id is R.id.video_desc and the thumbnail and title lookups are skipped.
    missingId: {
      id = R.id.chevron_right_view;
      MaterialIconView chevronRightView = ViewBindings.findChildViewById(rootView, id);
      if (chevronRightView == null) {
        break missingId;
      }

      id = R.id.video_desc;
      TextView videoDesc = ViewBindings.findChildViewById(rootView, id);
      if (videoDesc == null) {
        break missingId;
      }

      id = R.id.video_thumbnail;
      ImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnail == null) {
        break missingId;
      }

      id = R.id.video_title;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView, even when all four views were
      // found.
      return new YoutubeVideosRvRowBinding((CardView) rootView, chevronRightView, videoDesc,
          videoThumbnail, videoTitle);
    }
    // The resource name, not the raw integer, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
