/*
 * Binds the row_report_view_custom_value layout to public view fields and one CustomValuerv
 * variable through AndroidX data binding. The constructor stores every view reference once; a
 * subclass implements setRowdata, and getRowdata reads back mRowdata. The static inflate and bind
 * factories all resolve to ViewDataBinding calls with R.layout.row_report_view_custom_value and
 * return that subclass.
 */
package com.velranex.trackd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.velranex.trackd.R;
import com.velranex.trackd.reports.CustomValuerv;

/**
 * Abstract because setRowdata has no body here, so instances come from inflate or bind.
 */
public abstract class RowReportViewCustomValueBinding extends ViewDataBinding {
  /**
   * Public and final: each view field is set once from the constructor and its reference never
   * changes.
   */
  @NonNull
  public final LinearLayout attimLayoutHorizontal;

  /**
   * The attphoto, attphotoView and atttvurl fields come in numbered ImageView, LinearLayout and
   * TextView sets of three, as do photo, photoView and tvurl, so the number is what ties the
   * members of one set together.
   */
  @NonNull
  public final ImageView attphoto1;

  @NonNull
  public final ImageView attphoto2;

  @NonNull
  public final ImageView attphoto3;

  @NonNull
  public final LinearLayout attphotoView1;

  @NonNull
  public final LinearLayout attphotoView2;

  @NonNull
  public final LinearLayout attphotoView3;

  @NonNull
  public final TextView atttvurl1;

  @NonNull
  public final TextView atttvurl2;

  @NonNull
  public final TextView atttvurl3;

  /**
   * etCustvalComment is an AppCompatEditText while etCustvalScore is a TextInputEditText, so they
   * share only the EditText API.
   */
  @NonNull
  public final AppCompatEditText etCustvalComment;

  @NonNull
  public final TextInputEditText etCustvalScore;

  @NonNull
  public final TextView gpsanswer;

  @NonNull
  public final LinearLayout gpsanswerlayout;

  @NonNull
  public final RelativeLayout groupInfo;

  @NonNull
  public final ImageView imAttView;

  @NonNull
  public final ImageView imFlagInfo;

  @NonNull
  public final ImageView imInfo;

  @NonNull
  public final LinearLayout imLayoutHorizontal;

  @NonNull
  public final ImageView ivnew;

  @NonNull
  public final LinearLayout layloc;

  @NonNull
  public final LinearLayout layoutAnsScanQr;

  /**
   * layoutAnsVideoPic is a HorizontalScrollView, which may hold only one direct child, so content
   * goes inside that child.
   */
  @NonNull
  public final HorizontalScrollView layoutAnsVideoPic;

  @NonNull
  public final LinearLayout layoutListPrevcomments;

  @NonNull
  public final RelativeLayout llHeaderPreviousComment;

  @NonNull
  public final LinearLayout llSendQuestionComment;

  @NonNull
  public final ImageView photo1;

  @NonNull
  public final ImageView photo2;

  @NonNull
  public final ImageView photo3;

  @NonNull
  public final LinearLayout photoView1;

  @NonNull
  public final LinearLayout photoView2;

  @NonNull
  public final LinearLayout photoView3;

  /**
   * ratingAns is a RatingBar, whose value is read and set as a float through getRating and
   * setRating.
   */
  @NonNull
  public final RatingBar ratingAns;

  @NonNull
  public final RelativeLayout rlsign1;

  @NonNull
  public final ImageView sign1;

  @NonNull
  public final RelativeLayout textraiseissueneww;

  @NonNull
  public final TextView tvAns;

  @NonNull
  public final TextView tvCustomValPosition;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvmap;

  @NonNull
  public final TextView tvurl1;

  @NonNull
  public final TextView tvurl2;

  @NonNull
  public final TextView tvurl3;

  @Bindable
  protected CustomValuerv mRowdata;

  /**
   * Parameters arrive in a fixed order and are copied one to one. Many share a type, such as the
   * ImageView and TextView runs, so a swap would compile but bind the wrong view.
   */
  protected RowReportViewCustomValueBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout attimLayoutHorizontal, ImageView attphoto1,
      ImageView attphoto2, ImageView attphoto3, LinearLayout attphotoView1,
      LinearLayout attphotoView2, LinearLayout attphotoView3, TextView atttvurl1,
      TextView atttvurl2, TextView atttvurl3, AppCompatEditText etCustvalComment,
      TextInputEditText etCustvalScore, TextView gpsanswer, LinearLayout gpsanswerlayout,
      RelativeLayout groupInfo, ImageView imAttView, ImageView imFlagInfo, ImageView imInfo,
      LinearLayout imLayoutHorizontal, ImageView ivnew, LinearLayout layloc,
      LinearLayout layoutAnsScanQr, HorizontalScrollView layoutAnsVideoPic,
      LinearLayout layoutListPrevcomments, RelativeLayout llHeaderPreviousComment,
      LinearLayout llSendQuestionComment, ImageView photo1, ImageView photo2, ImageView photo3,
      LinearLayout photoView1, LinearLayout photoView2, LinearLayout photoView3,
      RatingBar ratingAns, RelativeLayout rlsign1, ImageView sign1,
      RelativeLayout textraiseissueneww, TextView tvAns, TextView tvCustomValPosition,
      TextView tvLabel, TextView tvmap, TextView tvurl1, TextView tvurl2, TextView tvurl3) {
    // Java requires this call first. It registers the binding component, the root view and the
    // observable local field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.attimLayoutHorizontal = attimLayoutHorizontal;
    this.attphoto1 = attphoto1;
    this.attphoto2 = attphoto2;
    this.attphoto3 = attphoto3;
    this.attphotoView1 = attphotoView1;
    this.attphotoView2 = attphotoView2;
    this.attphotoView3 = attphotoView3;
    this.atttvurl1 = atttvurl1;
    this.atttvurl2 = atttvurl2;
    this.atttvurl3 = atttvurl3;
    this.etCustvalComment = etCustvalComment;
    this.etCustvalScore = etCustvalScore;
    this.gpsanswer = gpsanswer;
    this.gpsanswerlayout = gpsanswerlayout;
    this.groupInfo = groupInfo;
    this.imAttView = imAttView;
    this.imFlagInfo = imFlagInfo;
    this.imInfo = imInfo;
    this.imLayoutHorizontal = imLayoutHorizontal;
    this.ivnew = ivnew;
    this.layloc = layloc;
    this.layoutAnsScanQr = layoutAnsScanQr;
    this.layoutAnsVideoPic = layoutAnsVideoPic;
    this.layoutListPrevcomments = layoutListPrevcomments;
    this.llHeaderPreviousComment = llHeaderPreviousComment;
    this.llSendQuestionComment = llSendQuestionComment;
    this.photo1 = photo1;
    this.photo2 = photo2;
    this.photo3 = photo3;
    this.photoView1 = photoView1;
    this.photoView2 = photoView2;
    this.photoView3 = photoView3;
    this.ratingAns = ratingAns;
    this.rlsign1 = rlsign1;
    this.sign1 = sign1;
    this.textraiseissueneww = textraiseissueneww;
    this.tvAns = tvAns;
    this.tvCustomValPosition = tvCustomValPosition;
    this.tvLabel = tvLabel;
    this.tvmap = tvmap;
    this.tvurl1 = tvurl1;
    this.tvurl2 = tvurl2;
    this.tvurl3 = tvurl3;
  }

  public abstract void setRowdata(@Nullable CustomValuerv rowdata);

  /**
   * Returns mRowdata as last stored, or null before any row is set.
   */
  @Nullable
  public CustomValuerv getRowdata() {
    return mRowdata;
  }

  /**
   * For a RecyclerView row, pass the parent as root with attachToRoot false so LayoutInflater
   * applies the parent's layout params without attaching the view.
   */
  @NonNull
  public static RowReportViewCustomValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowReportViewCustomValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here, inflating R.layout.row_report_view_custom_value with the
    // chosen component.
    return ViewDataBinding.<RowReportViewCustomValueBinding>inflateInternal(inflater, R.layout.row_report_view_custom_value, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so LayoutInflater drops the root's parent-dependent layout params.
   */
  @NonNull
  public static RowReportViewCustomValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowReportViewCustomValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument call with root null and attachToRoot false.
    return ViewDataBinding.<RowReportViewCustomValueBinding>inflateInternal(inflater, R.layout.row_report_view_custom_value, null, false, component);
  }

  /**
   * Uses the default component, and the view must be the root of a hierarchy inflated from
   * row_report_view_custom_value.
   */
  public static RowReportViewCustomValueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowReportViewCustomValueBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the general binding type for the
    // layout id.
    return (RowReportViewCustomValueBinding)bind(component, view, R.layout.row_report_view_custom_value);
  }
}
