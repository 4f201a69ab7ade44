/*
 * Binds the activity_report_view layout to public view fields and one ReportViewViewModel variable
 * through AndroidX data binding. Every static inflate and bind factory ends in a ViewDataBinding
 * call with R.layout.activity_report_view, and what comes back is a subclass that implements
 * setReportviewDataModel. Callers create the binding first and then set the view model, which the
 * getter later reads back from mReportviewDataModel. The view fields are filled once in the
 * constructor, so callers reach views directly without findViewById.
 */
package com.velranex.trackd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velranex.trackd.R;
import com.velranex.trackd.reports.ReportViewViewModel;

/**
 * Abstract because setReportviewDataModel has no body here, so instances come from the inflate and
 * bind factories rather than from a constructor call.
 */
public abstract class ActivityReportViewBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialButton butReviewed;

  @NonNull
  public final RelativeLayout buttonReviewLayout;

  @NonNull
  public final TextInputEditText etFinalComment;

  @NonNull
  public final RelativeLayout frontReportView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout llDeptLayout;

  @NonNull
  public final LinearLayout llFinalreviewComment;

  @NonNull
  public final LinearLayout llLocationlayout;

  @NonNull
  public final LinearLayout llScheduleplan;

  @NonNull
  public final LinearLayout llSitecodelayout;

  @NonNull
  public final LinearLayout llSitenamelayout;

  @NonNull
  public final RecyclerView rcReport;

  @NonNull
  public final CoordinatorLayout reportContent;

  @NonNull
  public final ScrollView reportInfo;

  @NonNull
  public final RelativeLayout rlChecklistid;

  @NonNull
  public final RelativeLayout rlFlagRaised;

  @NonNull
  public final RelativeLayout rlSubmittedlayout;

  @NonNull
  public final TextView scorelabel;

  /**
   * toolbarConv is typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View toolbarConv;

  @NonNull
  public final TextView tvChecklistIdLabel;

  @NonNull
  public final TextView tvDeptAssignedLabel;

  @NonNull
  public final TextView tvDescrip;

  @NonNull
  public final TextView tvFlagraisedlabel;

  @NonNull
  public final TextView tvGpsinfo;

  @NonNull
  public final TextView tvGpslabel;

  @NonNull
  public final TextView tvLocationLabel;

  @NonNull
  public final TextView tvReviewedlabel;

  @NonNull
  public final TextView tvScheduleLabel;

  @NonNull
  public final TextView tvScheduleName;

  @NonNull
  public final TextView tvSchedulePlanLabel;

  @NonNull
  public final TextView tvScheduledesc;

  @NonNull
  public final TextView tvSchedulename;

  @NonNull
  public final TextView tvSiteCode;

  @NonNull
  public final TextView tvSiteSelect;

  @NonNull
  public final TextView tvSubmiitedlabel;

  @NonNull
  public final TextView tvTimetakenlabel;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewDivider1;

  @NonNull
  public final View viewDivider2;

  @NonNull
  public final View viewDivider3;

  @Bindable
  protected ReportViewViewModel mReportviewDataModel;

  /**
   * Parameters arrive in a fixed order and are copied one to one into fields. Many share a type,
   * such as the long run of TextView parameters, so swapping two would still compile but wire the
   * wrong view.
   */
  protected ActivityReportViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, MaterialButton butReviewed, RelativeLayout buttonReviewLayout,
      TextInputEditText etFinalComment, RelativeLayout frontReportView, LinearLayout headerLayout,
      LinearLayout llDeptLayout, LinearLayout llFinalreviewComment, LinearLayout llLocationlayout,
      LinearLayout llScheduleplan, LinearLayout llSitecodelayout, LinearLayout llSitenamelayout,
      RecyclerView rcReport, CoordinatorLayout reportContent, ScrollView reportInfo,
      RelativeLayout rlChecklistid, RelativeLayout rlFlagRaised, RelativeLayout rlSubmittedlayout,
      TextView scorelabel, View toolbarConv, TextView tvChecklistIdLabel,
      TextView tvDeptAssignedLabel, TextView tvDescrip, TextView tvFlagraisedlabel,
      TextView tvGpsinfo, TextView tvGpslabel, TextView tvLocationLabel, TextView tvReviewedlabel,
      TextView tvScheduleLabel, TextView tvScheduleName, TextView tvSchedulePlanLabel,
      TextView tvScheduledesc, TextView tvSchedulename, TextView tvSiteCode, TextView tvSiteSelect,
      TextView tvSubmiitedlabel, TextView tvTimetakenlabel, View viewDivider, View viewDivider1,
      View viewDivider2, View viewDivider3) {
    // Java requires this call first. It registers the binding component, the root view and the
    // number of observable local fields with ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.butReviewed = butReviewed;
    this.buttonReviewLayout = buttonReviewLayout;
    this.etFinalComment = etFinalComment;
    this.frontReportView = frontReportView;
    this.headerLayout = headerLayout;
    this.llDeptLayout = llDeptLayout;
    this.llFinalreviewComment = llFinalreviewComment;
    this.llLocationlayout = llLocationlayout;
    this.llScheduleplan = llScheduleplan;
    this.llSitecodelayout = llSitecodelayout;
    this.llSitenamelayout = llSitenamelayout;
    this.rcReport = rcReport;
    this.reportContent = reportContent;
    this.reportInfo = reportInfo;
    this.rlChecklistid = rlChecklistid;
    this.rlFlagRaised = rlFlagRaised;
    this.rlSubmittedlayout = rlSubmittedlayout;
    this.scorelabel = scorelabel;
    this.toolbarConv = toolbarConv;
    this.tvChecklistIdLabel = tvChecklistIdLabel;
    this.tvDeptAssignedLabel = tvDeptAssignedLabel;
    this.tvDescrip = tvDescrip;
    this.tvFlagraisedlabel = tvFlagraisedlabel;
    this.tvGpsinfo = tvGpsinfo;
    this.tvGpslabel = tvGpslabel;
    this.tvLocationLabel = tvLocationLabel;
    this.tvReviewedlabel = tvReviewedlabel;
    this.tvScheduleLabel = tvScheduleLabel;
    this.tvScheduleName = tvScheduleName;
    this.tvSchedulePlanLabel = tvSchedulePlanLabel;
    this.tvScheduledesc = tvScheduledesc;
    this.tvSchedulename = tvSchedulename;
    this.tvSiteCode = tvSiteCode;
    this.tvSiteSelect = tvSiteSelect;
    this.tvSubmiitedlabel = tvSubmiitedlabel;
    this.tvTimetakenlabel = tvTimetakenlabel;
    this.viewDivider = viewDivider;
    this.viewDivider1 = viewDivider1;
    this.viewDivider2 = viewDivider2;
    this.viewDivider3 = viewDivider3;
  }

  public abstract void setReportviewDataModel(ReportViewViewModel reportviewDataModel);

  /**
   * Returns the field as last stored, or null before any model is set.
   */
  public ReportViewViewModel getReportviewDataModel() {
    return mReportviewDataModel;
  }

  /**
   * Uses the default DataBindingComponent. Passing the intended parent as root with attachToRoot
   * false keeps the parent's layout params without attaching the view, as LayoutInflater does.
   */
  @NonNull
  public static ActivityReportViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityReportViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here, inflating R.layout.activity_report_view with the chosen
    // component.
    return ViewDataBinding.<ActivityReportViewBinding>inflateInternal(inflater, R.layout.activity_report_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so LayoutInflater drops root layout attributes that depend on a
   * parent.
   */
  @NonNull
  public static ActivityReportViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityReportViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument path with root null and attachToRoot false.
    return ViewDataBinding.<ActivityReportViewBinding>inflateInternal(inflater, R.layout.activity_report_view, null, false, component);
  }

  /**
   * Wraps an already inflated view, which must be the root of a hierarchy inflated from
   * activity_report_view.
   */
  public static ActivityReportViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityReportViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the general binding type for the
    // layout id.
    return (ActivityReportViewBinding)bind(component, view, R.layout.activity_report_view);
  }
}
