/*
 * Binds a report screen's views to a ReportViewViewModel by reading 28 ObservableFields from it:
 * texts such as report name, site, schedule, submitter and scores, plus Boolean and Integer flags
 * for progress, error, scoring and reviewed state. The constructor locates the layout's views
 * through mapBindings and then invalidates everything. setReportviewDataModel, invalidateAll and
 * the per-field change callbacks each set bits in the shared mDirtyFlags mask under a lock and
 * request a rebind. executeBindings takes and clears that mask, re-reads only the fields whose
 * bits are set, moves its listeners onto them, and pushes text or visibility into the matching
 * views. Bits 28 (new model) and 29 (invalidate all) appear in every mask, so either one refreshes
 * every view.
 */
package com.velranex.trackd.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pazoinc.app.R;
import com.velranex.trackd.reports.CustomBindingsKt;
import com.velranex.trackd.reports.ReportViewViewModel;

/**
 * Adds the view references the ActivityReportViewBinding superclass does not expose (the
 * mboundView fields) and the dirty-bit state. Every read and write of mDirtyFlags happens inside
 * synchronized(this), so a change recorded while a binding pass runs is kept for the next pass
 * instead of being overwritten.
 */
public class ActivityReportViewBindingImpl extends ActivityReportViewBinding  {

    /**
     * Set to null below, so mapBindings is given no included layouts to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view resource ids to slots 31 to 62 of the array mapBindings fills; slots 0 to 30 hold
     * the views the constructor reads and untags, giving the 63 slots the public constructor asks
     * for.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id gets its own slot, in order from 31 to 62. SparseIntArray.put replaces an
        // existing key, so if two of these id constants ever had the same value, only the later
        // slot would be kept and the earlier one would not be filled by id.
        sViewsWithIds = new SparseIntArray();
        // Ids are drawn from two R classes: the imported R and com.velranex.trackd.R written out
        // in full. Each line must name the class that actually defines that id, or the build
        // fails.
        sViewsWithIds.put(R.id.toolbar_conv, 31);
        sViewsWithIds.put(com.velranex.trackd.R.id.viewDivider, 32);
        sViewsWithIds.put(com.velranex.trackd.R.id.appBarLayout, 33);
        sViewsWithIds.put(com.velranex.trackd.R.id.headerLayout, 34);
        sViewsWithIds.put(com.velranex.trackd.R.id.scorelabel, 35);
        sViewsWithIds.put(R.id.button_review_layout, 36);
        sViewsWithIds.put(com.velranex.trackd.R.id.ll_finalreview_comment, 37);
        sViewsWithIds.put(R.id.et_final_comment, 38);
        sViewsWithIds.put(R.id.reportInfo, 39);
        sViewsWithIds.put(com.velranex.trackd.R.id.rl_checklistid, 40);
        sViewsWithIds.put(R.id.tv_checklistIdLabel, 41);
        sViewsWithIds.put(com.velranex.trackd.R.id.rl_flagRaised, 42);
        sViewsWithIds.put(R.id.tv_flagraisedlabel, 43);
        sViewsWithIds.put(com.velranex.trackd.R.id.tv_gpslabel, 44);
        sViewsWithIds.put(com.velranex.trackd.R.id.view_divider1, 45);
        sViewsWithIds.put(R.id.tv_scheduleLabel, 46);
        sViewsWithIds.put(com.velranex.trackd.R.id.ll_scheduleplan, 47);
        sViewsWithIds.put(R.id.tv_schedulePlanLabel, 48);
        sViewsWithIds.put(com.velranex.trackd.R.id.ll_deptLayout, 49);
        sViewsWithIds.put(R.id.tv_deptAssignedLabel, 50);
        sViewsWithIds.put(com.velranex.trackd.R.id.ll_sitecodelayout, 51);
        sViewsWithIds.put(R.id.tv_siteCode, 52);
        sViewsWithIds.put(com.velranex.trackd.R.id.ll_sitenamelayout, 53);
        sViewsWithIds.put(R.id.tv_siteSelect, 54);
        sViewsWithIds.put(com.velranex.trackd.R.id.ll_locationlayout, 55);
        sViewsWithIds.put(R.id.tv_locationLabel, 56);
        sViewsWithIds.put(com.velranex.trackd.R.id.view_divider2, 57);
        sViewsWithIds.put(com.velranex.trackd.R.id.tv_submiitedlabel, 58);
        sViewsWithIds.put(com.velranex.trackd.R.id.rl_submittedlayout, 59);
        sViewsWithIds.put(com.velranex.trackd.R.id.view_divider3, 60);
        sViewsWithIds.put(com.velranex.trackd.R.id.tv_timetakenlabel, 61);
        sViewsWithIds.put(com.velranex.trackd.R.id.tv_reviewedlabel, 62);
    }
    // views
    private final TextView mboundView10;
    /**
     * Shows the percent from getReviewPercentScoreObser with a trailing percent sign.
     */
    private final TextView mboundView11;
    /**
     * mboundView15 shows the checklist id and mboundView16 the flags-raised text.
     */
    private final TextView mboundView15;
    private final TextView mboundView16;
    /**
     * mboundView20 through mboundView28 take, in order: schedule plan, department, site code, site
     * name, location, submitted-by, submitted time, time taken, and the count from
     * getReviewedtimes with " times" appended.
     */
    private final TextView mboundView20;
    private final TextView mboundView21;
    private final TextView mboundView22;
    private final TextView mboundView23;
    private final TextView mboundView24;
    private final TextView mboundView25;
    private final TextView mboundView26;
    private final TextView mboundView27;
    private final TextView mboundView28;
    /**
     * VISIBLE while pbVisbility is true and GONE otherwise; while it is shown, the report content
     * is kept hidden as well.
     */
    private final ProgressBar mboundView29;
    /**
     * Shows the report name.
     */
    private final TextView mboundView3;
    /**
     * Visibility follows the error flag from getErrorTextVisbility.
     */
    private final TextView mboundView30;
    /**
     * mboundView4 and mboundView5 repeat the submitted-by and submitted-time values that
     * mboundView25 and mboundView26 also show.
     */
    private final TextView mboundView4;
    private final TextView mboundView5;
    /**
     * Visible only while getEnableScoring holds true.
     */
    private final RelativeLayout mboundView6;
    /**
     * mboundView7 shows the normal score as "obtained/total" and mboundView8 shows the normal
     * percent.
     */
    private final TextView mboundView7;
    private final TextView mboundView8;
    /**
     * Visible only while getAllowReviewScoringObs holds true.
     */
    private final RelativeLayout mboundView9;

    /**
     * mapBindings walks the inflated root and returns an array of 63 views indexed by slot, which
     * the private constructor unpacks. The size must stay one more than the highest slot used, 62.
     */
    public ActivityReportViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 63, sIncludes, sViewsWithIds));
    }
    /**
     * Unpacks the slot array. Because the public constructor computes the array inside its
     * this(...) call, the array is always filled before any field here is assigned.
     */
    private ActivityReportViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 28 after root is the number of observable local fields this binding can listen to,
        // matching ids 0 to 27 in onFieldChange and updateRegistration. The views follow in the
        // superclass constructor's parameter order, so reordering them would hand a view to the
        // wrong field or fail a cast.
        super(bindingComponent, root, 28
            , (com.google.android.material.appbar.AppBarLayout) bindings[33]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , (android.widget.RelativeLayout) bindings[36]
            , (com.google.android.material.textfield.TextInputEditText) bindings[38]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[49]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[55]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[51]
            , (android.widget.LinearLayout) bindings[53]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[2]
            , (android.widget.ScrollView) bindings[39]
            , (android.widget.RelativeLayout) bindings[40]
            , (android.widget.RelativeLayout) bindings[42]
            , (android.widget.RelativeLayout) bindings[59]
            , (android.widget.TextView) bindings[35]
            , (android.view.View) bindings[31]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[61]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[45]
            , (android.view.View) bindings[57]
            , (android.view.View) bindings[60]
            );
        // Clears the layout tag that mapBindings used to find this view; once the reference is
        // held, the tag is no longer needed.
        this.butReviewed.setTag(null);
        this.frontReportView.setTag(null);
        // The mboundView fields come from their slots cast to concrete widget types. If a layout
        // edit puts a different widget type at a slot, this cast throws ClassCastException.
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView20 = (android.widget.TextView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.TextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (android.widget.TextView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (android.widget.TextView) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView24 = (android.widget.TextView) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (android.widget.TextView) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (android.widget.TextView) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (android.widget.TextView) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (android.widget.TextView) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView29 = (android.widget.ProgressBar) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView30 = (android.widget.TextView) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.RelativeLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.RelativeLayout) bindings[9];
        this.mboundView9.setTag(null);
        // rcReport (slot 12) and reportContent (slot 2) later always receive the same visibility
        // value.
        this.rcReport.setTag(null);
        this.reportContent.setTag(null);
        this.tvDescrip.setTag(null);
        this.tvGpsinfo.setTag(null);
        this.tvScheduleName.setTag(null);
        this.tvScheduledesc.setTag(null);
        this.tvSchedulename.setTag(null);
        // Records this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Must come last: it sets the invalidate-all bit and requests a rebind, so the first
        // binding pass fills every view, and every view field is assigned by then.
        invalidateAll();
    }

    /**
     * Forces the next pass to recompute and rewrite every view, whatever the current model and
     * fields hold.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of ORing drops narrower pending bits, but that loses nothing:
                // bit 29 (0x20000000) alone is in every mask executeBindings tests.
                mDirtyFlags = 0x20000000L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is set, reading the mask under the same lock the
     * writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter for callers that hold only a ViewDataBinding. Id 2 is the variable id that
     * setReportviewDataModel announces; any other id returns false and changes nothing. A value
     * that is not a ReportViewViewModel makes the cast throw ClassCastException, while null passes
     * through to the typed setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setReportviewDataModel((com.velranex.trackd.reports.ReportViewViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model first, then sets bit 28 (0x10000000), which every mask includes, so a new
     * model re-reads all 28 fields and moves each listener onto the new model's fields. A null
     * model is allowed: getters are skipped, listeners are dropped, plain texts become null, the
     * joined texts read "null/null", "null%" and "null times", the flag-driven views go GONE, and
     * the report content turns VISIBLE.
     */
    @Override
    public void setReportviewDataModel(com.velranex.trackd.reports.ReportViewViewModel ReportviewDataModel) {
        this.mReportviewDataModel = ReportviewDataModel;
        synchronized(this) {
            mDirtyFlags |= 0x10000000L;
        }
        // notifyPropertyChanged(2) tells listeners on this binding that variable 2 changed;
        // requestRebind then schedules executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Routes a change from a registered ObservableField to its handler by localFieldId, the id
     * given to updateRegistration in executeBindings. Id n marks bit 1<<n; for example, id 25
     * marks 0x2000000. A true result tells the base class the change was recorded and a rebind is
     * needed. Unknown ids return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeReportviewDataModelNormalObtainedScoreObser((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeReportviewDataModelNormalPercentScoreObser((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeReportviewDataModelPbVisbility((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeReportviewDataModelChecklistDesc((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeReportviewDataModelEnableScoring((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeReportviewDataModelAlreadyReviewedObs((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeReportviewDataModelDeptAssigned((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeReportviewDataModelErrorTextVisbility((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeReportviewDataModelTimetaken((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeReportviewDataModelReviewedtimes((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeReportviewDataModelSubmittedTime((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeReportviewDataModelSiteCode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 12 :
                return onChangeReportviewDataModelLocation((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 13 :
                return onChangeReportviewDataModelScheduleDesc((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 14 :
                return onChangeReportviewDataModelAllowReviewScoringObs((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 15 :
                return onChangeReportviewDataModelReviewObtainedScoreObser((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 16 :
                return onChangeReportviewDataModelScheduleplan((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 17 :
                return onChangeReportviewDataModelReportName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 18 :
                return onChangeReportviewDataModelFlagsRaised((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 19 :
                return onChangeReportviewDataModelToogleField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 20 :
                return onChangeReportviewDataModelReviewPercentScoreObser((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 21 :
                return onChangeReportviewDataModelReviewTotalScoreObser((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 22 :
                return onChangeReportviewDataModelSitename((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 23 :
                return onChangeReportviewDataModelSubmittedBy((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 24 :
                return onChangeReportviewDataModelGpsCoordinates((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 25 :
                return onChangeReportviewDataModelNormalTotalScoreObser((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 26 :
                return onChangeReportviewDataModelChecklistId((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 27 :
                return onChangeReportviewDataModelScheduleName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Id 0, bit 0x1: normal obtained score, joined with id 25 into mboundView7. fieldId 0 is the
     * whole-value change an ObservableField reports when set; any other fieldId is ignored and
     * returns false. The same rule holds in every handler below.
     */
    private boolean onChangeReportviewDataModelNormalObtainedScoreObser(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelNormalObtainedScoreObser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 1, bit 0x2: normal percent, shown in mboundView8 with "%" appended.
     */
    private boolean onChangeReportviewDataModelNormalPercentScoreObser(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelNormalPercentScoreObser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 2, bit 0x4: progress flag. It drives the ProgressBar and, together with id 7, the
     * visibility of rcReport and reportContent.
     */
    private boolean onChangeReportviewDataModelPbVisbility(androidx.databinding.ObservableField<java.lang.Boolean> ReportviewDataModelPbVisbility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 3, bit 0x8: checklist description for tvDescrip.
     */
    private boolean onChangeReportviewDataModelChecklistDesc(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelChecklistDesc, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 4, bit 0x10: scoring flag for mboundView6's visibility.
     */
    private boolean onChangeReportviewDataModelEnableScoring(androidx.databinding.ObservableField<java.lang.Boolean> ReportviewDataModelEnableScoring, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 5, bit 0x20: Integer reviewed state passed to the butReviewed tint adapter.
     */
    private boolean onChangeReportviewDataModelAlreadyReviewedObs(androidx.databinding.ObservableField<java.lang.Integer> ReportviewDataModelAlreadyReviewedObs, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 6, bit 0x40: department text for mboundView21.
     */
    private boolean onChangeReportviewDataModelDeptAssigned(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelDeptAssigned, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 7, bit 0x80: error flag. It drives mboundView30 and takes part in the report content
     * visibility.
     */
    private boolean onChangeReportviewDataModelErrorTextVisbility(androidx.databinding.ObservableField<java.lang.Boolean> ReportviewDataModelErrorTextVisbility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 8, bit 0x100: time taken for mboundView27.
     */
    private boolean onChangeReportviewDataModelTimetaken(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelTimetaken, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 9, bit 0x200: count for mboundView28, shown with " times" appended.
     */
    private boolean onChangeReportviewDataModelReviewedtimes(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelReviewedtimes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 10, bit 0x400: submitted time, written to both mboundView26 and mboundView5.
     */
    private boolean onChangeReportviewDataModelSubmittedTime(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelSubmittedTime, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 11, bit 0x800: site code for mboundView22.
     */
    private boolean onChangeReportviewDataModelSiteCode(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelSiteCode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 12, bit 0x1000: location for mboundView24.
     */
    private boolean onChangeReportviewDataModelLocation(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelLocation, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 13, bit 0x2000: schedule description for tvScheduledesc.
     */
    private boolean onChangeReportviewDataModelScheduleDesc(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelScheduleDesc, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 14, bit 0x4000: scoring-allowed flag for mboundView9's visibility.
     */
    private boolean onChangeReportviewDataModelAllowReviewScoringObs(androidx.databinding.ObservableField<java.lang.Boolean> ReportviewDataModelAllowReviewScoringObs, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 15, bit 0x8000: obtained score from getReviewObtainedScoreObser, paired with id 21 into
     * mboundView10.
     */
    private boolean onChangeReportviewDataModelReviewObtainedScoreObser(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelReviewObtainedScoreObser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 16, bit 0x10000: schedule plan for mboundView20.
     */
    private boolean onChangeReportviewDataModelScheduleplan(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelScheduleplan, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 17, bit 0x20000: report name for mboundView3.
     */
    private boolean onChangeReportviewDataModelReportName(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelReportName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 18, bit 0x40000: flags-raised text for mboundView16.
     */
    private boolean onChangeReportviewDataModelFlagsRaised(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelFlagsRaised, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 19, bit 0x80000: toogleField text. It goes to tvScheduleName (capital N), a different
     * view from tvSchedulename, which id 27 feeds.
     */
    private boolean onChangeReportviewDataModelToogleField(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelToogleField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 20, bit 0x100000: percent for mboundView11, shown with "%" appended.
     */
    private boolean onChangeReportviewDataModelReviewPercentScoreObser(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelReviewPercentScoreObser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 21, bit 0x200000: total from getReviewTotalScoreObser. A change here rebuilds the whole
     * "obtained/total" text of mboundView10, not just its total part.
     */
    private boolean onChangeReportviewDataModelReviewTotalScoreObser(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelReviewTotalScoreObser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 22, bit 0x400000: site name for mboundView23.
     */
    private boolean onChangeReportviewDataModelSitename(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelSitename, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 23, bit 0x800000: submitted-by text, written to mboundView25 and mboundView4.
     */
    private boolean onChangeReportviewDataModelSubmittedBy(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelSubmittedBy, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 24, bit 0x1000000: GPS text for tvGpsinfo.
     */
    private boolean onChangeReportviewDataModelGpsCoordinates(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelGpsCoordinates, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 25, bit 0x2000000: normal total. It shares the mboundView7 step with id 0, so a change to
     * either re-reads both fields.
     */
    private boolean onChangeReportviewDataModelNormalTotalScoreObser(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelNormalTotalScoreObser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 26, bit 0x4000000: checklist id for mboundView15.
     */
    private boolean onChangeReportviewDataModelChecklistId(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelChecklistId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 27, bit 0x8000000: schedule name for tvSchedulename. As the highest id, it leaves bits 28
     * and 29 free for the model and invalidate-all markers.
     */
    private boolean onChangeReportviewDataModelScheduleName(androidx.databinding.ObservableField<java.lang.String> ReportviewDataModelScheduleName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in two phases: first it computes values for each dirty group, then it applies them to
     * views. Each setter is guarded by the same mask as the step that computed its value, so a
     * local left at its default null, false or 0 is never written to a view.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing mDirtyFlags under one lock means a field change that lands while
        // this pass runs sets a fresh bit and gets its own pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once, so the whole pass uses one model. If setReportviewDataModel
        // swaps it meanwhile, bit 28 is set again for the next pass.
        ReportViewViewModel reportviewDataModel = mReportviewDataModel;
        String scheduleNameGet = null;
        ObservableField<Boolean> errorTextVisbility = null;
        boolean pbVisbilityIsHidden = false;
        int alreadyReviewedObsGet = 0;
        Boolean errorTextVisbilityGet = null;
        String checklistIdGet = null;
        String normalPercentScoreObserGetPercent = null;
        String checklistDescGet = null;
        String timetakenGet = null;
        String reviewedtimesGetTimes = null;
        String siteCodeGet = null;
        int allowReviewScoringObsVisibility = 0;
        String normalObtainedScoreObserGetNormalTotalScoreObserGet = null;
        String scheduleDescGet = null;
        String reviewObtainedScoreObserGetReviewTotalScoreObserGet = null;
        String reportNameGet = null;
        String toogleFieldGet = null;
        String gpsCoordinatesGet = null;
        String scheduleplanGet = null;
        int enableScoringVisibility = 0;
        String deptAssignedGet = null;
        int pbVisbilityVisibility = 0;
        int errorTextVisbilityVisibility = 0;
        String locationGet = null;
        String flagsRaisedGet = null;
        String reviewPercentScoreObserGetPercent = null;
        String sitenameGet = null;
        String submittedByGet = null;
        String submittedTimeGet = null;
        // 0x3fffffff covers bits 0 to 29: every field bit plus the model and invalidate-all bits.
        // When none is set, the whole compute phase is skipped.
        if ((dirtyFlags & 0x3fffffffL) != 0) {
            // Normal score step, with mask bits 0, 25, 28 and 29.
            if ((dirtyFlags & 0x32000001L) != 0) {
                ObservableField<String> normalObtainedScoreObser = null;
                ObservableField<String> normalTotalScoreObser = null;
                String normalObtainedScoreObserGet = null;
                String normalTotalScoreObserGet = null;
                // Getters are called only when a model is present; without one, both fields stay
                // null.
                if (reportviewDataModel != null) {
                    normalObtainedScoreObser = reportviewDataModel.getNormalObtainedScoreObser();
                    normalTotalScoreObser = reportviewDataModel.getNormalTotalScoreObser();
                }
                // updateRegistration points local id 0 at the current field. The listener leaves
                // any previously registered field and follows this one, or is dropped when the
                // field is null, so onFieldChange only hears fields of the model now bound.
                updateRegistration(0, normalObtainedScoreObser);
                updateRegistration(25, normalTotalScoreObser);
                if (normalObtainedScoreObser != null) {
                    normalObtainedScoreObserGet = normalObtainedScoreObser.get();
                }
                if (normalTotalScoreObser != null) {
                    normalTotalScoreObserGet = normalTotalScoreObser.get();
                }
                // Plain string concatenation: obtained "7" and total "10" give "7/10". A null on
                // either side prints as "null", for example "7/null".
                normalObtainedScoreObserGetNormalTotalScoreObserGet = (normalObtainedScoreObserGet) + ("/");
                normalObtainedScoreObserGetNormalTotalScoreObserGet = (normalObtainedScoreObserGetNormalTotalScoreObserGet) + (normalTotalScoreObserGet);
            }
            if ((dirtyFlags & 0x30000002L) != 0) {
                ObservableField<String> normalPercentScoreObser = null;
                String normalPercentScoreObserGet = null;
                if (reportviewDataModel != null) {
                    normalPercentScoreObser = reportviewDataModel.getNormalPercentScoreObser();
                }
                updateRegistration(1, normalPercentScoreObser);
                if (normalPercentScoreObser != null) {
                    normalPercentScoreObserGet = normalPercentScoreObser.get();
                }
                // "85" becomes "85%", and null becomes "null%".
                normalPercentScoreObserGetPercent = (normalPercentScoreObserGet) + ("%");
            }
            // This step also runs on an error-flag change (bit 7 is in 0x30000084), because its
            // hidden result decides whether the error step after the main block runs.
            if ((dirtyFlags & 0x30000084L) != 0) {
                ObservableField<Boolean> pbVisbility = null;
                if (reportviewDataModel != null) {
                    pbVisbility = reportviewDataModel.getPbVisbility();
                }
                updateRegistration(2, pbVisbility);
                // safeUnbox turns a missing field or a null Boolean into false, so the progress
                // bar defaults to GONE.
                boolean pbVisbilityGet = ViewDataBinding.safeUnbox(pbVisbility != null ? pbVisbility.get() : null);
                if ((dirtyFlags & 0x30000004L) != 0) {
                    if (pbVisbilityGet) {
                            dirtyFlags |= 0x2000000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000000L;
                    }
                }
                // pbVisbilityIsHidden feeds both the error step and the final content visibility.
                pbVisbilityIsHidden = !(pbVisbilityGet);
                if ((dirtyFlags & 0x30000084L) != 0) {
                    // Bit 0x80000000 lies outside every field mask and exists only in this local
                    // copy. It is the signal that runs the error step after the main block, so the
                    // error flag is consulted for content visibility only when the progress bar is
                    // hidden.
                    if (pbVisbilityIsHidden) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }
                if ((dirtyFlags & 0x30000004L) != 0) {
                        // true maps to VISIBLE and false to GONE, never INVISIBLE, so a hidden bar
                        // takes no layout space.
                        pbVisbilityVisibility = ((pbVisbilityGet) ? (View.VISIBLE) : (View.GONE));
                }
            }
            if ((dirtyFlags & 0x30000008L) != 0) {
                ObservableField<String> checklistDesc = null;
                if (reportviewDataModel != null) {
                    checklistDesc = reportviewDataModel.getChecklistDesc();
                }
                updateRegistration(3, checklistDesc);
                if (checklistDesc != null) {
                    checklistDescGet = checklistDesc.get();
                }
            }
            if ((dirtyFlags & 0x30000010L) != 0) {
                ObservableField<Boolean> enableScoring = null;
                if (reportviewDataModel != null) {
                    enableScoring = reportviewDataModel.getEnableScoring();
                }
                updateRegistration(4, enableScoring);
                // A null flag counts as false, which hides mboundView6.
                boolean enableScoringGet = ViewDataBinding.safeUnbox(enableScoring != null ? enableScoring.get() : null);
                if (enableScoringGet) {
                        dirtyFlags |= 0x8000000000L;
                }
                else {
                        dirtyFlags |= 0x4000000000L;
                }
                enableScoringVisibility = ((enableScoringGet) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x30000020L) != 0) {
                ObservableField<Integer> alreadyReviewedObs = null;
                if (reportviewDataModel != null) {
                    alreadyReviewedObs = reportviewDataModel.getAlreadyReviewedObs();
                }
                updateRegistration(5, alreadyReviewedObs);
                // safeUnbox turns a null Integer into 0, so a missing reviewed state reaches the
                // tint adapter as 0.
                alreadyReviewedObsGet = ViewDataBinding.safeUnbox(alreadyReviewedObs != null ? alreadyReviewedObs.get() : null);
            }
            if ((dirtyFlags & 0x30000040L) != 0) {
                ObservableField<String> deptAssigned = null;
                if (reportviewDataModel != null) {
                    deptAssigned = reportviewDataModel.getDeptAssigned();
                }
                updateRegistration(6, deptAssigned);
                if (deptAssigned != null) {
                    deptAssignedGet = deptAssigned.get();
                }
            }
            // errorTextVisbility is declared outside this block so the later error step can fall
            // back to it when there is no model.
            if ((dirtyFlags & 0x30000080L) != 0) {
                if (reportviewDataModel != null) {
                    errorTextVisbility = reportviewDataModel.getErrorTextVisbility();
                }
                updateRegistration(7, errorTextVisbility);
                if (errorTextVisbility != null) {
                    errorTextVisbilityGet = errorTextVisbility.get();
                }
                // A null flag counts as false, so mboundView30 goes GONE.
                boolean errorTextVisbilityValue = ViewDataBinding.safeUnbox(errorTextVisbilityGet);
                if (errorTextVisbilityValue) {
                        dirtyFlags |= 0x800000000L;
                }
                else {
                        dirtyFlags |= 0x400000000L;
                }
                errorTextVisbilityVisibility = ((errorTextVisbilityValue) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x30000100L) != 0) {
                ObservableField<String> timetaken = null;
                if (reportviewDataModel != null) {
                    timetaken = reportviewDataModel.getTimetaken();
                }
                updateRegistration(8, timetaken);
                if (timetaken != null) {
                    timetakenGet = timetaken.get();
                }
            }
            if ((dirtyFlags & 0x30000200L) != 0) {
                ObservableField<String> reviewedtimes = null;
                String reviewedtimesGet = null;
                if (reportviewDataModel != null) {
                    reviewedtimes = reportviewDataModel.getReviewedtimes();
                }
                updateRegistration(9, reviewedtimes);
                if (reviewedtimes != null) {
                    reviewedtimesGet = reviewedtimes.get();
                }
                // "3" becomes "3 times", and null becomes "null times".
                reviewedtimesGetTimes = (reviewedtimesGet) + (" times");
            }
            if ((dirtyFlags & 0x30000400L) != 0) {
                ObservableField<String> submittedTime = null;
                if (reportviewDataModel != null) {
                    submittedTime = reportviewDataModel.getSubmittedTime();
                }
                updateRegistration(10, submittedTime);
                if (submittedTime != null) {
                    submittedTimeGet = submittedTime.get();
                }
            }
            if ((dirtyFlags & 0x30000800L) != 0) {
                ObservableField<String> siteCode = null;
                if (reportviewDataModel != null) {
                    siteCode = reportviewDataModel.getSiteCode();
                }
                updateRegistration(11, siteCode);
                if (siteCode != null) {
                    siteCodeGet = siteCode.get();
                }
            }
            if ((dirtyFlags & 0x30001000L) != 0) {
                ObservableField<String> location = null;
                if (reportviewDataModel != null) {
                    location = reportviewDataModel.getLocation();
                }
                updateRegistration(12, location);
                if (location != null) {
                    locationGet = location.get();
                }
            }
            if ((dirtyFlags & 0x30002000L) != 0) {
                ObservableField<String> scheduleDesc = null;
                if (reportviewDataModel != null) {
                    scheduleDesc = reportviewDataModel.getScheduleDesc();
                }
                updateRegistration(13, scheduleDesc);
                if (scheduleDesc != null) {
                    scheduleDescGet = scheduleDesc.get();
                }
            }
            if ((dirtyFlags & 0x30004000L) != 0) {
                ObservableField<Boolean> allowReviewScoringObs = null;
                if (reportviewDataModel != null) {
                    allowReviewScoringObs = reportviewDataModel.getAllowReviewScoringObs();
                }
                updateRegistration(14, allowReviewScoringObs);
                // A null flag counts as false, so mboundView9 goes GONE.
                boolean allowReviewScoringObsGet = ViewDataBinding.safeUnbox(allowReviewScoringObs != null ? allowReviewScoringObs.get() : null);
                if (allowReviewScoringObsGet) {
                        dirtyFlags |= 0x200000000L;
                }
                else {
                        dirtyFlags |= 0x100000000L;
                }
                allowReviewScoringObsVisibility = ((allowReviewScoringObsGet) ? (View.VISIBLE) : (View.GONE));
            }
            // Step for mboundView10, with bits 15, 21, 28 and 29: obtained "4" and total "5" give
            // "4/5".
            if ((dirtyFlags & 0x30208000L) != 0) {
                ObservableField<String> reviewObtainedScoreObser = null;
                ObservableField<String> reviewTotalScoreObser = null;
                String reviewObtainedScoreObserGet = null;
                String reviewTotalScoreObserGet = null;
                if (reportviewDataModel != null) {
                    reviewObtainedScoreObser = reportviewDataModel.getReviewObtainedScoreObser();
                    reviewTotalScoreObser = reportviewDataModel.getReviewTotalScoreObser();
                }
                updateRegistration(15, reviewObtainedScoreObser);
                updateRegistration(21, reviewTotalScoreObser);
                if (reviewObtainedScoreObser != null) {
                    reviewObtainedScoreObserGet = reviewObtainedScoreObser.get();
                }
                if (reviewTotalScoreObser != null) {
                    reviewTotalScoreObserGet = reviewTotalScoreObser.get();
                }
                reviewObtainedScoreObserGetReviewTotalScoreObserGet = (reviewObtainedScoreObserGet) + ("/");
                reviewObtainedScoreObserGetReviewTotalScoreObserGet = (reviewObtainedScoreObserGetReviewTotalScoreObserGet) + (reviewTotalScoreObserGet);
            }
            if ((dirtyFlags & 0x30010000L) != 0) {
                ObservableField<String> scheduleplan = null;
                if (reportviewDataModel != null) {
                    scheduleplan = reportviewDataModel.getScheduleplan();
                }
                updateRegistration(16, scheduleplan);
                if (scheduleplan != null) {
                    scheduleplanGet = scheduleplan.get();
                }
            }
            if ((dirtyFlags & 0x30020000L) != 0) {
                ObservableField<String> reportName = null;
                if (reportviewDataModel != null) {
                    reportName = reportviewDataModel.getReportName();
                }
                updateRegistration(17, reportName);
                if (reportName != null) {
                    reportNameGet = reportName.get();
                }
            }
            if ((dirtyFlags & 0x30040000L) != 0) {
                ObservableField<String> flagsRaised = null;
                if (reportviewDataModel != null) {
                    flagsRaised = reportviewDataModel.getFlagsRaised();
                }
                updateRegistration(18, flagsRaised);
                if (flagsRaised != null) {
                    flagsRaisedGet = flagsRaised.get();
                }
            }
            if ((dirtyFlags & 0x30080000L) != 0) {
                ObservableField<String> toogleField = null;
                if (reportviewDataModel != null) {
                    toogleField = reportviewDataModel.getToogleField();
                }
                updateRegistration(19, toogleField);
                if (toogleField != null) {
                    toogleFieldGet = toogleField.get();
                }
            }
            if ((dirtyFlags & 0x30100000L) != 0) {
                ObservableField<String> reviewPercentScoreObser = null;
                String reviewPercentScoreObserGet = null;
                if (reportviewDataModel != null) {
                    reviewPercentScoreObser = reportviewDataModel.getReviewPercentScoreObser();
                }
                updateRegistration(20, reviewPercentScoreObser);
                if (reviewPercentScoreObser != null) {
                    reviewPercentScoreObserGet = reviewPercentScoreObser.get();
                }
                // "90" becomes "90%", and null becomes "null%".
                reviewPercentScoreObserGetPercent = (reviewPercentScoreObserGet) + ("%");
            }
            if ((dirtyFlags & 0x30400000L) != 0) {
                ObservableField<String> sitename = null;
                if (reportviewDataModel != null) {
                    sitename = reportviewDataModel.getSitename();
                }
                updateRegistration(22, sitename);
                if (sitename != null) {
                    sitenameGet = sitename.get();
                }
            }
            if ((dirtyFlags & 0x30800000L) != 0) {
                ObservableField<String> submittedBy = null;
                if (reportviewDataModel != null) {
                    submittedBy = reportviewDataModel.getSubmittedBy();
                }
                updateRegistration(23, submittedBy);
                if (submittedBy != null) {
                    submittedByGet = submittedBy.get();
                }
            }
            if ((dirtyFlags & 0x31000000L) != 0) {
                ObservableField<String> gpsCoordinates = null;
                if (reportviewDataModel != null) {
                    gpsCoordinates = reportviewDataModel.getGpsCoordinates();
                }
                updateRegistration(24, gpsCoordinates);
                if (gpsCoordinates != null) {
                    gpsCoordinatesGet = gpsCoordinates.get();
                }
            }
            if ((dirtyFlags & 0x34000000L) != 0) {
                ObservableField<String> checklistId = null;
                if (reportviewDataModel != null) {
                    checklistId = reportviewDataModel.getChecklistId();
                }
                updateRegistration(26, checklistId);
                if (checklistId != null) {
                    checklistIdGet = checklistId.get();
                }
            }
            // scheduleName feeds tvSchedulename (lower-case n), not tvScheduleName.
            if ((dirtyFlags & 0x38000000L) != 0) {
                ObservableField<String> scheduleName = null;
                if (reportviewDataModel != null) {
                    scheduleName = reportviewDataModel.getScheduleName();
                }
                updateRegistration(27, scheduleName);
                if (scheduleName != null) {
                    scheduleNameGet = scheduleName.get();
                }
            }
        }
        // the report content is only shown when neither the progress bar nor the error text is visible
        boolean errorTextVisbilityIsHidden = false;
        // Runs only when the progress step found the bar hidden in this pass. Otherwise
        // errorTextVisbilityIsHidden stays false.
        if ((dirtyFlags & 0x80000000L) != 0) {
            // The field is fetched again because this step can follow a progress-only change, when
            // the main-block error step was skipped and errorTextVisbility is still null. With no
            // model, the earlier local is used.
            ObservableField<Boolean> errorTextVisbilityField = reportviewDataModel != null
                    ? reportviewDataModel.getErrorTextVisbility() : errorTextVisbility;
            updateRegistration(7, errorTextVisbilityField);
            // When no field exists, the value from the main block is used instead; it is null in
            // that case and unboxes to false.
            boolean errorTextVisbilityValue = ViewDataBinding.safeUnbox(errorTextVisbilityField != null ? errorTextVisbilityField.get() : errorTextVisbilityGet);
            if ((dirtyFlags & 0x30000080L) != 0) {
                if (errorTextVisbilityValue) {
                        dirtyFlags |= 0x800000000L;
                }
                else {
                        dirtyFlags |= 0x400000000L;
                }
            }
            // Stored as the negation, so a shown error keeps the content hidden.
            errorTextVisbilityIsHidden = !errorTextVisbilityValue;
        }
        int reportContentVisibility = 0;
        // Same mask as the progress step, so this runs exactly when pbVisbilityIsHidden was
        // computed in this pass.
        if ((dirtyFlags & 0x30000084L) != 0) {
            // A visible progress bar forces the content hidden whatever the error step found.
            // Trace: progress false and error false give VISIBLE; progress true gives GONE;
            // progress false with error true also gives GONE.
            if (!pbVisbilityIsHidden) {
                errorTextVisbilityIsHidden = false;
            }
            if (errorTextVisbilityIsHidden) {
                    dirtyFlags |= 0x20000000000L;
            }
            else {
                    dirtyFlags |= 0x10000000000L;
            }
            // GONE rather than INVISIBLE, so hidden content takes no layout space.
            reportContentVisibility = ((errorTextVisbilityIsHidden) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x30000020L) != 0) {
            // The integer goes to setBackgroundTint in CustomBindingsKt, which decides
            // butReviewed's tint; this class only forwards the value.
            CustomBindingsKt.setBackgroundTint(this.butReviewed, alreadyReviewedObsGet);
        }
        if ((dirtyFlags & 0x30208000L) != 0) {
            // TextViewBindingAdapter.setText compares the new text with the view's current text
            // and skips the write when they match, so repeated passes with unchanged values cause
            // no redraw.
            TextViewBindingAdapter.setText(this.mboundView10, reviewObtainedScoreObserGetReviewTotalScoreObserGet);
        }
        if ((dirtyFlags & 0x30100000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView11, reviewPercentScoreObserGetPercent);
        }
        if ((dirtyFlags & 0x34000000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView15, checklistIdGet);
        }
        if ((dirtyFlags & 0x30040000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView16, flagsRaisedGet);
        }
        if ((dirtyFlags & 0x30010000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView20, scheduleplanGet);
        }
        if ((dirtyFlags & 0x30000040L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView21, deptAssignedGet);
        }
        if ((dirtyFlags & 0x30000800L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView22, siteCodeGet);
        }
        if ((dirtyFlags & 0x30400000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView23, sitenameGet);
        }
        if ((dirtyFlags & 0x30001000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView24, locationGet);
        }
        // One value feeds two views here: submitted-by goes to mboundView25 and mboundView4, and
        // the next step does the same for submitted time.
        if ((dirtyFlags & 0x30800000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView25, submittedByGet);
            TextViewBindingAdapter.setText(this.mboundView4, submittedByGet);
        }
        if ((dirtyFlags & 0x30000400L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView26, submittedTimeGet);
            TextViewBindingAdapter.setText(this.mboundView5, submittedTimeGet);
        }
        if ((dirtyFlags & 0x30000100L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView27, timetakenGet);
        }
        if ((dirtyFlags & 0x30000200L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView28, reviewedtimesGetTimes);
        }
        // Only the progress bit (with 28 and 29) is tested here, not the error bit, because the
        // bar's visibility depends on pbVisbility alone.
        if ((dirtyFlags & 0x30000004L) != 0) {
            this.mboundView29.setVisibility(pbVisbilityVisibility);
        }
        if ((dirtyFlags & 0x30020000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, reportNameGet);
        }
        // Uses the value computed from the error flag in the main block; the later error step does
        // not change it.
        if ((dirtyFlags & 0x30000080L) != 0) {
            this.mboundView30.setVisibility(errorTextVisbilityVisibility);
        }
        if ((dirtyFlags & 0x30000010L) != 0) {
            this.mboundView6.setVisibility(enableScoringVisibility);
        }
        if ((dirtyFlags & 0x32000001L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView7, normalObtainedScoreObserGetNormalTotalScoreObserGet);
        }
        if ((dirtyFlags & 0x30000002L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView8, normalPercentScoreObserGetPercent);
        }
        if ((dirtyFlags & 0x30004000L) != 0) {
            this.mboundView9.setVisibility(allowReviewScoringObsVisibility);
        }
        // The recycler and the content container always share one visibility value, recomputed
        // whenever the progress or error flag changes.
        if ((dirtyFlags & 0x30000084L) != 0) {
            this.rcReport.setVisibility(reportContentVisibility);
            this.reportContent.setVisibility(reportContentVisibility);
        }
        if ((dirtyFlags & 0x30000008L) != 0) {
            TextViewBindingAdapter.setText(this.tvDescrip, checklistDescGet);
        }
        if ((dirtyFlags & 0x31000000L) != 0) {
            TextViewBindingAdapter.setText(this.tvGpsinfo, gpsCoordinatesGet);
        }
        // toogleField goes to tvScheduleName; do not confuse it with tvSchedulename below, which
        // shows scheduleName.
        if ((dirtyFlags & 0x30080000L) != 0) {
            TextViewBindingAdapter.setText(this.tvScheduleName, toogleFieldGet);
        }
        if ((dirtyFlags & 0x30002000L) != 0) {
            TextViewBindingAdapter.setText(this.tvScheduledesc, scheduleDescGet);
        }
        if ((dirtyFlags & 0x38000000L) != 0) {
            TextViewBindingAdapter.setText(this.tvSchedulename, scheduleNameGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
