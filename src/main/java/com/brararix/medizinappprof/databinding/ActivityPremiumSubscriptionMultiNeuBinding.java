/*
 * Wraps the inflated premium subscription layout and holds its toolbar and four buttons: one per
 * subscription term and one to manage subscriptions. Each view is looked up once by id when the
 * binding is built, and inflate is the only way to build one.
 */
package com.brararix.medizinappprof.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.brararix.medizinappprof.R;

/**
 * View binding for activity_premium_subscription_multi_neu.xml, written as the view-binding
 * generator would (no generator runs in this build).
 */
public final class ActivityPremiumSubscriptionMultiNeuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button managesubsbutton;

  @NonNull
  public final Button premiumbuttonmonthly;

  @NonNull
  public final Button premiumbuttonthreemonths;

  @NonNull
  public final Button premiumbuttonyearly;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPremiumSubscriptionMultiNeuBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // A missing id leaves its field null despite @NonNull.
    this.managesubsbutton = rootView.findViewById(R.id.managesubsbutton);
    this.premiumbuttonmonthly = rootView.findViewById(R.id.premiumbuttonmonthly);
    this.premiumbuttonthreemonths = rootView.findViewById(R.id.premiumbuttonthreemonths);
    this.premiumbuttonyearly = rootView.findViewById(R.id.premiumbuttonyearly);
    this.toolbar = rootView.findViewById(R.id.toolbar);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPremiumSubscriptionMultiNeuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller attaches getRoot; a root other than a LinearLayout makes
    // the cast throw.
    return new ActivityPremiumSubscriptionMultiNeuBinding(
        (LinearLayout) inflater.inflate(R.layout.activity_premium_subscription_multi_neu, null, false));
  }
}
