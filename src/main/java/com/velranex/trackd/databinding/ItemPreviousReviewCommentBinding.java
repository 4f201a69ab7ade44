/*
 * Declares the binding contract for the item_previous_review_comment layout, with a
 * ReviewCustomValueCommentrv row and an int position as variables.
 * ItemPreviousReviewCommentBindingImpl supplies the abstract setters, which write mRowCommentdata
 * and mPosition, and the getters here read those fields back. The static factories inflate or bind
 * R.layout.item_previous_review_comment and return the concrete subclass.
 */
package com.velranex.trackd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velranex.trackd.R;
import com.velranex.trackd.reports.ReviewCustomValueCommentrv;

/**
 * Declares no view fields because the implementation subclass holds every view of this layout
 * privately.
 */
public abstract class ItemPreviousReviewCommentBinding extends ViewDataBinding {

  @Bindable
  protected ReviewCustomValueCommentrv mRowCommentdata;

  /**
   * Stays 0 until setPosition runs; the implementation stores it, but no binding step reads it.
   */
  @Bindable
  protected int mPosition;

  protected ItemPreviousReviewCommentBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setRowCommentdata(@Nullable ReviewCustomValueCommentrv rowCommentdata);

  public abstract void setPosition(int position);

  @Nullable
  public ReviewCustomValueCommentrv getRowCommentdata() {
    return mRowCommentdata;
  }

  public int getPosition() {
    return mPosition;
  }

  /**
   * Passing a RecyclerView parent as root with attachToRoot false gives the row the parent's
   * layout params without attaching it.
   */
  @NonNull
  public static ItemPreviousReviewCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPreviousReviewCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemPreviousReviewCommentBinding>inflateInternal(inflater, R.layout.item_previous_review_comment, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPreviousReviewCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPreviousReviewCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPreviousReviewCommentBinding>inflateInternal(inflater, R.layout.item_previous_review_comment, null, false, component);
  }

  /**
   * The view must be the root of an inflated item_previous_review_comment layout.
   */
  public static ItemPreviousReviewCommentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPreviousReviewCommentBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemPreviousReviewCommentBinding)bind(component, view, R.layout.item_previous_review_comment);
  }
}
