/*
 * Wraps the inflated activity_main layout and holds its ad container and toolbar, which the
 * constructor looks up once by id.
 */
package com.brararix.medizinappprof.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.brararix.medizinappprof.R;

/**
 * View binding for activity_main.xml, written as the view-binding generator would (no generator
 * runs in this build).
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // findViewById returns null for an id the layout lacks, despite the @NonNull marks.
    this.adViewContainer = rootView.findViewById(R.id.ad_view_container);
    this.toolbar = rootView.findViewById(R.id.toolbar);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the caller must attach getRoot itself, for example through
    // setContentView. The root must be a LinearLayout or the cast throws.
    return new ActivityMainBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
  }
}
