/*
 * Binds the activity_compare layout to typed fields: a summary table, six image views and 24 text
 * views. There is an image for each of Before, After and AFC at 255 and at 80, and four text views
 * per image (a label and JND_H, JNDMax and JND_V). inflate creates the view tree and hands it to
 * bind, which looks up every ID under the root. It then either builds the binding or throws,
 * naming the first ID it could not find. Every field is final and set once, at bind time.
 */
package com.sec.adl.secburninprofiler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sec.adl.secburninprofiler.R;

/**
 * Instances come only from bind, whether called directly or through inflate; the private
 * constructor keeps a binding from existing without every view present.
 */
public final class ActivityCompareBinding {
  /**
   * The inflated layout root, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Image views, one per pairing of Before, After or AFC with 255 or 80; the resource IDs carry
   * underscores (imageViewAFC_255) that the field names drop.
   */
  @NonNull
  public final ImageView imageViewAFC255;

  @NonNull
  public final ImageView imageViewAFC80;

  @NonNull
  public final ImageView imageViewAfter255;

  @NonNull
  public final ImageView imageViewAfter80;

  @NonNull
  public final ImageView imageViewBefore255;

  @NonNull
  public final ImageView imageViewBefore80;

  /**
   * The only TableLayout in the binding, found through R.id.layout_summary.
   */
  @NonNull
  public final TableLayout layoutSummary;

  /**
   * Text views come in fours per image: the bare label, then JNDH, JNDMax and JNDV, matching IDs
   * such as textView_AFC_255_JND_H.
   */
  @NonNull
  public final TextView textViewAFC255;

  @NonNull
  public final TextView textViewAFC255JNDH;

  @NonNull
  public final TextView textViewAFC255JNDMax;

  @NonNull
  public final TextView textViewAFC255JNDV;

  @NonNull
  public final TextView textViewAFC80;

  @NonNull
  public final TextView textViewAFC80JNDH;

  @NonNull
  public final TextView textViewAFC80JNDMax;

  @NonNull
  public final TextView textViewAFC80JNDV;

  @NonNull
  public final TextView textViewAfter255;

  @NonNull
  public final TextView textViewAfter255JNDH;

  @NonNull
  public final TextView textViewAfter255JNDMax;

  @NonNull
  public final TextView textViewAfter255JNDV;

  @NonNull
  public final TextView textViewAfter80;

  @NonNull
  public final TextView textViewAfter80JNDH;

  @NonNull
  public final TextView textViewAfter80JNDMax;

  @NonNull
  public final TextView textViewAfter80JNDV;

  @NonNull
  public final TextView textViewBefore255;

  @NonNull
  public final TextView textViewBefore255JNDH;

  @NonNull
  public final TextView textViewBefore255JNDMax;

  @NonNull
  public final TextView textViewBefore255JNDV;

  @NonNull
  public final TextView textViewBefore80;

  @NonNull
  public final TextView textViewBefore80JNDH;

  @NonNull
  public final TextView textViewBefore80JNDMax;

  @NonNull
  public final TextView textViewBefore80JNDV;

  /**
   * Arguments are positional and mostly TextView, so swapping two in the call from bind would
   * still compile yet wire fields to the wrong views. Keep this list, the field list and that call
   * in the same order.
   */
  private ActivityCompareBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewAFC255, @NonNull ImageView imageViewAFC80,
      @NonNull ImageView imageViewAfter255, @NonNull ImageView imageViewAfter80,
      @NonNull ImageView imageViewBefore255, @NonNull ImageView imageViewBefore80,
      @NonNull TableLayout layoutSummary, @NonNull TextView textViewAFC255,
      @NonNull TextView textViewAFC255JNDH, @NonNull TextView textViewAFC255JNDMax,
      @NonNull TextView textViewAFC255JNDV, @NonNull TextView textViewAFC80,
      @NonNull TextView textViewAFC80JNDH, @NonNull TextView textViewAFC80JNDMax,
      @NonNull TextView textViewAFC80JNDV, @NonNull TextView textViewAfter255,
      @NonNull TextView textViewAfter255JNDH, @NonNull TextView textViewAfter255JNDMax,
      @NonNull TextView textViewAfter255JNDV, @NonNull TextView textViewAfter80,
      @NonNull TextView textViewAfter80JNDH, @NonNull TextView textViewAfter80JNDMax,
      @NonNull TextView textViewAfter80JNDV, @NonNull TextView textViewBefore255,
      @NonNull TextView textViewBefore255JNDH, @NonNull TextView textViewBefore255JNDMax,
      @NonNull TextView textViewBefore255JNDV, @NonNull TextView textViewBefore80,
      @NonNull TextView textViewBefore80JNDH, @NonNull TextView textViewBefore80JNDMax,
      @NonNull TextView textViewBefore80JNDV) {
    this.rootView = rootView;
    this.imageViewAFC255 = imageViewAFC255;
    this.imageViewAFC80 = imageViewAFC80;
    this.imageViewAfter255 = imageViewAfter255;
    this.imageViewAfter80 = imageViewAfter80;
    this.imageViewBefore255 = imageViewBefore255;
    this.imageViewBefore80 = imageViewBefore80;
    this.layoutSummary = layoutSummary;
    this.textViewAFC255 = textViewAFC255;
    this.textViewAFC255JNDH = textViewAFC255JNDH;
    this.textViewAFC255JNDMax = textViewAFC255JNDMax;
    this.textViewAFC255JNDV = textViewAFC255JNDV;
    this.textViewAFC80 = textViewAFC80;
    this.textViewAFC80JNDH = textViewAFC80JNDH;
    this.textViewAFC80JNDMax = textViewAFC80JNDMax;
    this.textViewAFC80JNDV = textViewAFC80JNDV;
    this.textViewAfter255 = textViewAfter255;
    this.textViewAfter255JNDH = textViewAfter255JNDH;
    this.textViewAfter255JNDMax = textViewAfter255JNDMax;
    this.textViewAfter255JNDV = textViewAfter255JNDV;
    this.textViewAfter80 = textViewAfter80;
    this.textViewAfter80JNDH = textViewAfter80JNDH;
    this.textViewAfter80JNDMax = textViewAfter80JNDMax;
    this.textViewAfter80JNDV = textViewAfter80JNDV;
    this.textViewBefore255 = textViewBefore255;
    this.textViewBefore255JNDH = textViewBefore255JNDH;
    this.textViewBefore255JNDMax = textViewBefore255JNDMax;
    this.textViewBefore255JNDV = textViewBefore255JNDV;
    this.textViewBefore80 = textViewBefore80;
    this.textViewBefore80JNDH = textViewBefore80JNDH;
    this.textViewBefore80JNDMax = textViewBefore80JNDMax;
    this.textViewBefore80JNDV = textViewBefore80JNDV;
  }

  /**
   * Returns the same ConstraintLayout that bind was given, cast once when the binding was built.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root receives no layout params from a
   * container.
   */
  @NonNull
  public static ActivityCompareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always called with attachToParent false, and the view is added by hand
   * afterwards, so the parent's layout params still apply while the root remains the returned
   * view. attachToParent true needs a non-null parent, or parent.addView throws.
   */
  @NonNull
  public static ActivityCompareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_compare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up all 31 child views in a fixed order and stops at the first one that is absent; on
   * success the root must be a ConstraintLayout, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityCompareBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names exactly the view that was
    // missing.
    int id;
    // Any break out of this labelled block skips the return and falls through to the exception
    // after it.
    missingId: {
      id = R.id.imageViewAFC_255;
      // findChildViewById searches the root's descendants by ID and returns null when none
      // matches.
      ImageView imageViewAFC255 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAFC255 == null) {
        break missingId;
      }

      id = R.id.imageViewAFC_80;
      ImageView imageViewAFC80 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAFC80 == null) {
        break missingId;
      }

      id = R.id.imageViewAfter_255;
      ImageView imageViewAfter255 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAfter255 == null) {
        break missingId;
      }

      id = R.id.imageViewAfter_80;
      ImageView imageViewAfter80 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAfter80 == null) {
        break missingId;
      }

      id = R.id.imageViewBefore_255;
      ImageView imageViewBefore255 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBefore255 == null) {
        break missingId;
      }

      id = R.id.imageViewBefore_80;
      ImageView imageViewBefore80 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBefore80 == null) {
        break missingId;
      }

      // A view with this ID that is not a TableLayout would fail here with ClassCastException
      // rather than with the missing-ID error.
      id = R.id.layout_summary;
      TableLayout layoutSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutSummary == null) {
        break missingId;
      }

      // Text lookups run AFC, then After, then Before, and within each group 255 before 80,
      // following the order of the constructor arguments.
      id = R.id.textView_AFC_255;
      TextView textViewAFC255 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAFC255 == null) {
        break missingId;
      }

      id = R.id.textView_AFC_255_JND_H;
      TextView textViewAFC255JNDH = ViewBindings.findChildViewById(rootView, id);
      if (textViewAFC255JNDH == null) {
        break missingId;
      }

      id = R.id.textView_AFC_255_JNDMax;
      TextView textViewAFC255JNDMax = ViewBindings.findChildViewById(rootView, id);
      if (textViewAFC255JNDMax == null) {
        break missingId;
      }

      id = R.id.textView_AFC_255_JND_V;
      TextView textViewAFC255JNDV = ViewBindings.findChildViewById(rootView, id);
      if (textViewAFC255JNDV == null) {
        break missingId;
      }

      id = R.id.textView_AFC_80;
      TextView textViewAFC80 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAFC80 == null) {
        break missingId;
      }

      id = R.id.textView_AFC_80_JND_H;
      TextView textViewAFC80JNDH = ViewBindings.findChildViewById(rootView, id);
      if (textViewAFC80JNDH == null) {
        break missingId;
      }

      id = R.id.textView_AFC_80_JNDMax;
      TextView textViewAFC80JNDMax = ViewBindings.findChildViewById(rootView, id);
      if (textViewAFC80JNDMax == null) {
        break missingId;
      }

      id = R.id.textView_AFC_80_JND_V;
      TextView textViewAFC80JNDV = ViewBindings.findChildViewById(rootView, id);
      if (textViewAFC80JNDV == null) {
        break missingId;
      }

      // After group: the same four lookups per level as AFC, the label first and JND_V last.
      id = R.id.textView_After_255;
      TextView textViewAfter255 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAfter255 == null) {
        break missingId;
      }

      id = R.id.textView_After_255_JND_H;
      TextView textViewAfter255JNDH = ViewBindings.findChildViewById(rootView, id);
      if (textViewAfter255JNDH == null) {
        break missingId;
      }

      id = R.id.textView_After_255_JNDMax;
      TextView textViewAfter255JNDMax = ViewBindings.findChildViewById(rootView, id);
      if (textViewAfter255JNDMax == null) {
        break missingId;
      }

      id = R.id.textView_After_255_JND_V;
      TextView textViewAfter255JNDV = ViewBindings.findChildViewById(rootView, id);
      if (textViewAfter255JNDV == null) {
        break missingId;
      }

      id = R.id.textView_After_80;
      TextView textViewAfter80 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAfter80 == null) {
        break missingId;
      }

      id = R.id.textView_After_80_JND_H;
      TextView textViewAfter80JNDH = ViewBindings.findChildViewById(rootView, id);
      if (textViewAfter80JNDH == null) {
        break missingId;
      }

      id = R.id.textView_After_80_JNDMax;
      TextView textViewAfter80JNDMax = ViewBindings.findChildViewById(rootView, id);
      if (textViewAfter80JNDMax == null) {
        break missingId;
      }

      id = R.id.textView_After_80_JND_V;
      TextView textViewAfter80JNDV = ViewBindings.findChildViewById(rootView, id);
      if (textViewAfter80JNDV == null) {
        break missingId;
      }

      // Before group: once its eight lookups pass, all 31 views have been found.
      id = R.id.textView_Before_255;
      TextView textViewBefore255 = ViewBindings.findChildViewById(rootView, id);
      if (textViewBefore255 == null) {
        break missingId;
      }

      id = R.id.textView_Before_255_JND_H;
      TextView textViewBefore255JNDH = ViewBindings.findChildViewById(rootView, id);
      if (textViewBefore255JNDH == null) {
        break missingId;
      }

      id = R.id.textView_Before_255_JNDMax;
      TextView textViewBefore255JNDMax = ViewBindings.findChildViewById(rootView, id);
      if (textViewBefore255JNDMax == null) {
        break missingId;
      }

      id = R.id.textView_Before_255_JND_V;
      TextView textViewBefore255JNDV = ViewBindings.findChildViewById(rootView, id);
      if (textViewBefore255JNDV == null) {
        break missingId;
      }

      id = R.id.textView_Before_80;
      TextView textViewBefore80 = ViewBindings.findChildViewById(rootView, id);
      if (textViewBefore80 == null) {
        break missingId;
      }

      id = R.id.textView_Before_80_JND_H;
      TextView textViewBefore80JNDH = ViewBindings.findChildViewById(rootView, id);
      if (textViewBefore80JNDH == null) {
        break missingId;
      }

      id = R.id.textView_Before_80_JNDMax;
      TextView textViewBefore80JNDMax = ViewBindings.findChildViewById(rootView, id);
      if (textViewBefore80JNDMax == null) {
        break missingId;
      }

      id = R.id.textView_Before_80_JND_V;
      TextView textViewBefore80JNDV = ViewBindings.findChildViewById(rootView, id);
      if (textViewBefore80JNDV == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast to ConstraintLayout, the root
      // type this binding stores.
      return new ActivityCompareBinding((ConstraintLayout) rootView, imageViewAFC255,
          imageViewAFC80, imageViewAfter255, imageViewAfter80, imageViewBefore255, imageViewBefore80,
          layoutSummary, textViewAFC255, textViewAFC255JNDH, textViewAFC255JNDMax,
          textViewAFC255JNDV, textViewAFC80, textViewAFC80JNDH, textViewAFC80JNDMax,
          textViewAFC80JNDV, textViewAfter255, textViewAfter255JNDH, textViewAfter255JNDMax,
          textViewAfter255JNDV, textViewAfter80, textViewAfter80JNDH, textViewAfter80JNDMax,
          textViewAfter80JNDV, textViewBefore255, textViewBefore255JNDH, textViewBefore255JNDMax,
          textViewBefore255JNDV, textViewBefore80, textViewBefore80JNDH, textViewBefore80JNDMax,
          textViewBefore80JNDV);
    }
    // getResourceName returns the full package:type/entry name of the missing ID, and throws
    // Resources.NotFoundException if the ID itself is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
