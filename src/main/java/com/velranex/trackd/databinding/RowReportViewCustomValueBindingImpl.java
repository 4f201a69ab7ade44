/*
 * Binds one CustomValuerv report row to the views of a row layout. Setting the row through
 * setRowdata or setVariable raises a dirty bit and requests a rebind. executeBindings then copies
 * and clears the bits under a lock, reads the row's getters, derives texts and visibilities, and
 * pushes them into views directly or through CustomBindingsKt helpers. Two text-change listeners
 * run the other way, writing edits from the comment and score fields back into whatever row
 * mRowdata holds at that moment. The only mutable shared state is mRowdata and mDirtyFlags, and
 * the flags are guarded by synchronizing on the instance.
 */
package com.velranex.trackd.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pazoinc.app.R;

/**
 * Concrete binding for the row layout. Views with binding expressions reach the superclass or the
 * private mboundView fields through one Object[] filled by mapBindings, so every cast in the
 * constructors must match the view type at that slot index.
 */
public class RowReportViewCustomValueBindingImpl extends RowReportViewCustomValueBinding  {

    /**
     * Stays null because the layout has no included sub-layouts that need their own bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to the slot in the bindings array where mapBindings stores that view. Only
     * views located by id are listed, using slots 45 to 59. Views that carry binding expressions
     * fill slots 0 to 44 instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id must map to a distinct slot below 60, the array size passed to mapBindings. Two
        // ids sharing a slot would make one view overwrite the other before the constructor casts
        // it.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.groupInfo, 45);
        sViewsWithIds.put(com.velranex.trackd.R.id.ivnew, 46);
        sViewsWithIds.put(com.velranex.trackd.R.id.im_attView, 47);
        sViewsWithIds.put(com.velranex.trackd.R.id.gpsanswerlayout, 48);
        sViewsWithIds.put(com.velranex.trackd.R.id.tvmap, 49);
        sViewsWithIds.put(com.velranex.trackd.R.id.imLayoutHorizontal, 50);
        sViewsWithIds.put(com.velranex.trackd.R.id.photoView1, 51);
        sViewsWithIds.put(com.velranex.trackd.R.id.photoView2, 52);
        sViewsWithIds.put(com.velranex.trackd.R.id.photoView3, 53);
        sViewsWithIds.put(com.velranex.trackd.R.id.attimLayoutHorizontal, 54);
        sViewsWithIds.put(com.velranex.trackd.R.id.attphotoView1, 55);
        sViewsWithIds.put(com.velranex.trackd.R.id.attphotoView2, 56);
        sViewsWithIds.put(com.velranex.trackd.R.id.attphotoView3, 57);
        sViewsWithIds.put(com.velranex.trackd.R.id.llSendQuestionComment, 58);
        sViewsWithIds.put(com.velranex.trackd.R.id.ll_header_previousComment, 59);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Each mboundViewN holds slot N of the bindings array. These are bound views the superclass
     * does not expose. Only executeBindings sets their text or visibility.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView29;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.LinearLayout mboundView36;
    @NonNull
    private final android.widget.TextView mboundView37;
    @NonNull
    private final android.widget.LinearLayout mboundView38;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView40;
    @NonNull
    private final android.widget.TextView mboundView42;
    @NonNull
    private final android.widget.LinearLayout mboundView43;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.LinearLayout mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener etCustvalCommentandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the user edits etCustvalComment. It reads the current text as a String and
        // stores it through setComment, so the row object is updated without a rebind.
        @Override
        public void onChange() {
            // Inverse of rowdata.comment
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etCustvalComment);
            // localize variables for thread safety
            // rowdata
            com.velranex.trackd.reports.CustomValuerv rowdata = mRowdata;
            // rowdata != null
            boolean rowdataJavaLangObjectNull = false;



            // The row is read once into a local. If setRowdata swaps it in the meantime, the text
            // still goes to a single consistent object.
            rowdataJavaLangObjectNull = (rowdata) != (null);
            // With no row bound, the typed text is dropped and only remains in the EditText.
            if (rowdataJavaLangObjectNull) {




                // This writes to the row only and sets no dirty flag. The view is not refreshed
                // from the model here.
                rowdata.setComment(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Mirror of the comment listener for etCustvalScore. Each edit is stored as a String through
     * setObtainedScore, with no parsing or range check on the typed value.
     */
    private androidx.databinding.InverseBindingListener etCustvalScoreandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of rowdata.obtainedScore
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etCustvalScore);
            // localize variables for thread safety
            // rowdata
            com.velranex.trackd.reports.CustomValuerv rowdata = mRowdata;
            // rowdata != null
            boolean rowdataJavaLangObjectNull = false;



            // A null row means the edit is ignored.
            rowdataJavaLangObjectNull = (rowdata) != (null);
            if (rowdataJavaLangObjectNull) {




                // The stored string later feeds the "x/y" and "x%" texts. Those texts change only
                // when another binding pass runs, for example after setRowdata.
                rowdata.setObtainedScore(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Bit 0x1 means the row changed and bit 0x2 means a full invalidation. The higher bits are set
     * only on the local copy inside executeBindings. Starting at -1L marks everything pending
     * until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the inflated view tree and returns an array of 60 slots. It uses the tags
     * on bound views for slots 0 to 44 and sViewsWithIds for slots 45 to 59.
     */
    public RowReportViewCustomValueBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds));
    }
    /**
     * The bindings array order fixes which view each superclass field receives. Reordering these
     * arguments or changing a slot number would bind a different view or throw ClassCastException
     * on the cast.
     */
    private RowReportViewCustomValueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed after root is the number of observable fields this binding watches. It
        // agrees with onFieldChange having no cases.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[54]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.LinearLayout) bindings[55]
            , (android.widget.LinearLayout) bindings[56]
            , (android.widget.LinearLayout) bindings[57]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[35]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[39]
            , (com.google.android.material.textfield.TextInputEditText) bindings[41]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.RelativeLayout) bindings[45]
            , (android.widget.ImageView) bindings[47]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[50]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.HorizontalScrollView) bindings[22]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.RelativeLayout) bindings[59]
            , (android.widget.LinearLayout) bindings[58]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.LinearLayout) bindings[51]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.LinearLayout) bindings[53]
            , (android.widget.RatingBar) bindings[18]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[28]
            );
        // Clears the tag left on each bound view once mapBindings has used it to find the view.
        this.attphoto1.setTag(null);
        this.attphoto2.setTag(null);
        this.attphoto3.setTag(null);
        this.atttvurl1.setTag(null);
        this.atttvurl2.setTag(null);
        this.atttvurl3.setTag(null);
        this.etCustvalComment.setTag(null);
        this.etCustvalScore.setTag(null);
        this.gpsanswer.setTag(null);
        this.imFlagInfo.setTag(null);
        this.imInfo.setTag(null);
        this.layloc.setTag(null);
        this.layoutAnsScanQr.setTag(null);
        this.layoutAnsVideoPic.setTag(null);
        this.layoutListPrevcomments.setTag(null);
        // Slot 0 is the root LinearLayout of the row. Every other bound view sits inside it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView29 = (android.widget.LinearLayout) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView36 = (android.widget.LinearLayout) bindings[36];
        this.mboundView36.setTag(null);
        this.mboundView37 = (android.widget.TextView) bindings[37];
        this.mboundView37.setTag(null);
        this.mboundView38 = (android.widget.LinearLayout) bindings[38];
        this.mboundView38.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView40 = (android.widget.LinearLayout) bindings[40];
        this.mboundView40.setTag(null);
        this.mboundView42 = (android.widget.TextView) bindings[42];
        this.mboundView42.setTag(null);
        this.mboundView43 = (android.widget.LinearLayout) bindings[43];
        this.mboundView43.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.photo1.setTag(null);
        this.photo2.setTag(null);
        this.photo3.setTag(null);
        this.ratingAns.setTag(null);
        this.rlsign1.setTag(null);
        this.sign1.setTag(null);
        this.textraiseissueneww.setTag(null);
        this.tvAns.setTag(null);
        this.tvCustomValPosition.setTag(null);
        this.tvLabel.setTag(null);
        this.tvurl1.setTag(null);
        this.tvurl2.setTag(null);
        this.tvurl3.setTag(null);
        // Attaches this binding to the root view, so the library's lookup for an existing binding
        // from the root finds this instance.
        setRootTag(root);
        // Schedules the first binding with flag 0x2. That pass both fills the views and attaches
        // the two text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locks on this, like setRowdata and executeBindings, so a flag write cannot interleave
        // with the read-and-clear at the start of a binding pass.
        synchronized(this) {
                // Assignment rather than OR, so any pending 0x1 is dropped. That is harmless
                // because 0x2 also passes the 0x3 test that gates the full rebind.
                mDirtyFlags = 0x2L;
        }
        // Only asks for a binding pass. Views change later, when executeBindings runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True whenever any dirty bit is still set, for example right after setRowdata and before
        // the scheduled pass clears the field.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Generic entry point used by code that only knows variable ids. The id 4 is the one
        // accepted here and is routed to setRowdata; any other id leaves state untouched and
        // returns false.
        boolean variableSet = true;
        if (4 == variableId) {
            setRowdata((com.velranex.trackd.reports.CustomValuerv) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRowdata(@Nullable com.velranex.trackd.reports.CustomValuerv Rowdata) {
        // The field is written outside the lock. Only the dirty bit that follows is guarded, and a
        // binding pass already running may read either row.
        this.mRowdata = Rowdata;
        synchronized(this) {
            // OR keeps a pending 0x2, so setting a row before the first pass still attaches the
            // watchers.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property-change listeners with the same id 4 that setVariable accepts.
        notifyPropertyChanged(4);
        // A request per call. Several setRowdata calls before the pass end up in one
        // executeBindings with the last row.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there are no cases and no change ever triggers a
        // rebind from here.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A setRowdata arriving during this pass
        // sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so every getter below uses the same row even if setRowdata runs concurrently.
        com.velranex.trackd.reports.CustomValuerv rowdata = mRowdata;
        // These locals keep their null, false or 0 defaults when the row is null. A null row
        // therefore blanks the texts and hides the conditional layouts rather than failing.
        java.lang.String rowdataGroupName = null;
        java.lang.String rowdataObtainedScore = null;
        java.lang.Double rowdataMaxQuestionScore = null;
        java.lang.Double rowdataPosition = null;
        java.lang.String rowdataTotalScore = null;
        java.lang.String rowdataLabel = null;
        java.lang.String rowdataAttComment = null;
        java.lang.Boolean rowdataAllowReviewScoring = null;
        java.lang.Double rowdataQuestionScore = null;
        java.lang.String rowdataRefImage = null;
        java.lang.String rowdataGroupId = null;
        java.lang.Double rowdataGroupScore = null;
        java.util.List<java.lang.String> rowdataAttImage = null;
        java.lang.String rowdataComment = null;
        java.lang.Boolean rowdataEnableScoring = null;
        java.lang.Boolean rowdataAddedForCustomObject = null;
        com.velranex.trackd.reports.QuestionReviewrv rowdataQuestionReview = null;
        java.lang.String rowdataType = null;
        java.lang.Double rowdataMaxGroupScore = null;
        java.util.List<com.velranex.trackd.reports.ReviewCustomValueCommentrv> rowdataQuestionReviewReviews = null;
        java.lang.String obtainedScoreTotalScoreText = null;
        java.lang.String obtainedScorePercentText = null;
        java.lang.String positionText = null;
        java.lang.String questionScoreMaxQuestionScoreText = null;
        java.lang.String groupScoreMaxGroupScoreText = null;
        // Each boolean records a null check. It later decides which flag bit records the branch
        // and whether a dependent value such as a list size is read at all.
        boolean rowdataAttCommentJavaLangObjectNull = false;
        boolean rowdataRefImageJavaLangObjectNull = false;
        boolean rowdataGroupIdJavaLangObjectNull = false;
        boolean rowdataAttImageJavaLangObjectNull = false;
        boolean rowdataQuestionReviewJavaLangObjectNull = false;
        boolean rowdataEnableScoringValue = false;
        boolean rowdataAllowReviewScoringValue = false;
        boolean rowdataAddedForCustomObjectValue = false;
        // Visibility results are plain ints. View.VISIBLE is 0 and View.GONE is 8, the two values
        // used below.
        int rowdataAllowReviewScoringViewVISIBLEViewGONE = 0;
        int rowdataEnableScoringViewVISIBLEViewGONE = 0;
        int rowdataAddedForCustomObjectViewGONEViewVISIBLE = 0;
        // These conditions are computed only in branches whose flag bit is set. When that bit
        // stays clear they keep false, and the block at 523 forces some of them false explicitly.
        boolean attCommentLengthGt0 = false;
        boolean reviewsSizeGt0 = false;
        boolean refImageOrDescriptionPresent = false;
        boolean maxQuestionScoreNotZero = false;
        boolean groupIdNotEmpty = false;
        boolean attImageSizeGt0 = false;
        int imInfoVisibility = 0;
        int attImageLayoutVisibility = 0;
        int attCommentLayoutVisibility = 0;
        int previousCommentsVisibility = 0;
        int maxQuestionScoreVisibility = 0;
        int groupLayoutVisibility = 0;

        // Bits 0x1 and 0x2 are the only external triggers. Every derived value in this block is
        // recomputed whenever either one is set.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null row none of the getters run and all the read values stay null.
                if (rowdata != null) {
                    // read rowdata.groupName
                    rowdataGroupName = rowdata.getGroupName();
                    // read rowdata.obtainedScore
                    rowdataObtainedScore = rowdata.getObtainedScore();
                    // read rowdata.maxQuestionScore
                    rowdataMaxQuestionScore = rowdata.getMaxQuestionScore();
                    // read rowdata.position
                    rowdataPosition = rowdata.getPosition();
                    // read rowdata.totalScore
                    rowdataTotalScore = rowdata.getTotalScore();
                    // read rowdata.label
                    rowdataLabel = rowdata.getLabel();
                    // read rowdata.attComment
                    rowdataAttComment = rowdata.getAttComment();
                    // read rowdata.allowReviewScoring
                    rowdataAllowReviewScoring = rowdata.getAllowReviewScoring();
                    // read rowdata.questionScore
                    rowdataQuestionScore = rowdata.getQuestionScore();
                    // read rowdata.refImage
                    rowdataRefImage = rowdata.getRefImage();
                    // read rowdata.groupId
                    rowdataGroupId = rowdata.getGroupId();
                    // read rowdata.groupScore
                    rowdataGroupScore = rowdata.getGroupScore();
                    // read rowdata.attImage
                    rowdataAttImage = rowdata.getAttImage();
                    // read rowdata.comment
                    rowdataComment = rowdata.getComment();
                    // read rowdata.enableScoring
                    rowdataEnableScoring = rowdata.getEnableScoring();
                    // read rowdata.addedForCustomObject
                    rowdataAddedForCustomObject = rowdata.getAddedForCustomObject();
                    // read rowdata.questionReview
                    rowdataQuestionReview = rowdata.getQuestionReview();
                    // read rowdata.type
                    rowdataType = rowdata.getType();
                    // read rowdata.maxGroupScore
                    rowdataMaxGroupScore = rowdata.getMaxGroupScore();
                }


                // read rowdata.obtainedScore + "%"
                obtainedScorePercentText = ((rowdataObtainedScore) + ("%"));
                // read String.valueOf(ViewDataBinding.safeUnbox(rowdata.position))
                positionText = java.lang.String.valueOf(ViewDataBinding.safeUnbox(rowdataPosition));
                // read rowdata.attComment != null
                rowdataAttCommentJavaLangObjectNull = (rowdataAttComment) != (null);
                // read ViewDataBinding.safeUnbox(rowdata.allowReviewScoring)
                rowdataAllowReviewScoringValue = ViewDataBinding.safeUnbox(rowdataAllowReviewScoring);
                // read rowdata.refImage != null
                rowdataRefImageJavaLangObjectNull = (rowdataRefImage) != (null);
                // read rowdata.groupId != null
                rowdataGroupIdJavaLangObjectNull = (rowdataGroupId) != (null);
                // read rowdata.attImage != null
                rowdataAttImageJavaLangObjectNull = (rowdataAttImage) != (null);
                // read ViewDataBinding.safeUnbox(rowdata.enableScoring)
                rowdataEnableScoringValue = ViewDataBinding.safeUnbox(rowdataEnableScoring);
                // read ViewDataBinding.safeUnbox(rowdata.addedForCustomObject)
                rowdataAddedForCustomObjectValue = ViewDataBinding.safeUnbox(rowdataAddedForCustomObject);
                // read rowdata.questionReview != null
                rowdataQuestionReviewJavaLangObjectNull = (rowdataQuestionReview) != (null);
            // The result of each null check is recorded as one of two bits in the local flags. The
            // later blocks use those bits to decide whether to read the dependent value.
            if ((dirtyFlags & 0x3L) != 0) {
                if (rowdataAttCommentJavaLangObjectNull) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            // After safeUnbox a null allowReviewScoring reads as false, so it selects the same bit
            // as an explicit false.
            if ((dirtyFlags & 0x3L) != 0) {
                if (rowdataAllowReviewScoringValue) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (rowdataRefImageJavaLangObjectNull) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (rowdataGroupIdJavaLangObjectNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (rowdataAttImageJavaLangObjectNull) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }
            // enableScoring sets two bits per branch. 0x200 gates reading maxQuestionScore below,
            // and the block at 528 also forces the result false when scoring is off.
            if ((dirtyFlags & 0x3L) != 0) {
                if (rowdataEnableScoringValue) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x200000000L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x100000000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (rowdataAddedForCustomObjectValue) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }
            // A null questionReview skips reading its reviews. A present one sets both 0x2000000
            // and 0x20000000, which lets the block at 494 read the list and then its size.
            if ((dirtyFlags & 0x3L) != 0) {
                if (rowdataQuestionReviewJavaLangObjectNull) {
                        dirtyFlags |= 0x2000000L;
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                        dirtyFlags |= 0x10000000L;
                }
            }


                // read rowdata.obtainedScore + "/" + rowdata.totalScore
                obtainedScoreTotalScoreText = ((rowdataObtainedScore) + ("/")) + (rowdataTotalScore);
                // read rowdata.allowReviewScoring ? View.VISIBLE : View.GONE
                rowdataAllowReviewScoringViewVISIBLEViewGONE = ((rowdataAllowReviewScoringValue)) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read rowdata.questionScore + "/" + rowdata.maxQuestionScore
                questionScoreMaxQuestionScoreText = ((rowdataQuestionScore) + ("/")) + (rowdataMaxQuestionScore);
                // read rowdata.groupScore + "/" + rowdata.maxGroupScore
                groupScoreMaxGroupScoreText = ((rowdataGroupScore) + ("/")) + (rowdataMaxGroupScore);
                // read rowdata.enableScoring ? View.VISIBLE : View.GONE
                rowdataEnableScoringViewVISIBLEViewGONE = ((rowdataEnableScoringValue)) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read rowdata.addedForCustomObject ? View.GONE : View.VISIBLE
                rowdataAddedForCustomObjectViewGONEViewVISIBLE = ((rowdataAddedForCustomObjectValue)) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        // batch finished

        if ((dirtyFlags & 0x200000L) != 0) {
                // read rowdata.attComment.length() > 0
                attCommentLengthGt0 = ((rowdataAttComment != null) ? (rowdataAttComment.length()) : (0)) > (0);
        }
        // The reviews list is read only when questionReview was non-null, so the getter is never
        // called on null here.
        if ((dirtyFlags & 0x22000000L) != 0) {

                if (rowdataQuestionReview != null) {
                    // read rowdata.questionReview.reviews
                    rowdataQuestionReviewReviews = rowdataQuestionReview.getReviews();
                }

            // Example: three reviews give size 3, so the result is true and the previous-comments
            // layout shows. A null or empty list gives false.
            if ((dirtyFlags & 0x20000000L) != 0) {
                    // read rowdata.questionReview.reviews.size() > 0
                    reviewsSizeGt0 = ((rowdataQuestionReviewReviews != null) ? (rowdataQuestionReviewReviews.size()) : (0)) > (0);
            }
        }
        // Bit 0x1000 is set only when refImage is null. The description getter is consulted only
        // then, because a non-null refImage already counts as present at 533.
        if ((dirtyFlags & 0x1000L) != 0) {
                // read rowdata.description != null
                refImageOrDescriptionPresent = ((rowdata != null) ? (rowdata.getDescription()) : (null)) != (null);
        }
        // Runs only when enableScoring is true. Example: maxQuestionScore 5.0 gives true, and null
        // unboxes to 0.0 and gives false, which hides the question-score text.
        if ((dirtyFlags & 0x200L) != 0) {
                // read ViewDataBinding.safeUnbox(rowdata.maxQuestionScore) != 0.0
                maxQuestionScoreNotZero = (ViewDataBinding.safeUnbox(rowdataMaxQuestionScore)) != (0.0);
        }
        // Example: groupId "g1" gives true and "" gives false. A null groupId never reaches here
        // because bit 0x80 is set only for non-null ids.
        if ((dirtyFlags & 0x80L) != 0) {
                // read rowdata.groupId is not empty
                groupIdNotEmpty = !"".equals(rowdataGroupId);
        }
        // Example: two attachment images give true and an empty list gives false. A null list is
        // handled by the null branch.
        if ((dirtyFlags & 0x8000000L) != 0) {
                // read rowdata.attImage.size() > 0
                attImageSizeGt0 = ((rowdataAttImage != null) ? (rowdataAttImage.size()) : (0)) > (0);
        }

        // Merges the conditional results: branches that were skipped are forced to their fallback
        // here before any visibility is derived.
        if ((dirtyFlags & 0x3L) != 0) {

                // A null groupId hides the group header even though the emptiness test above was
                // skipped.
                if (!rowdataGroupIdJavaLangObjectNull) {
                    groupIdNotEmpty = false;
                }
                // With scoring disabled, the question-score text is hidden whatever
                // maxQuestionScore holds.
                if (!rowdataEnableScoringValue) {
                    maxQuestionScoreNotZero = false;
                }
                // refImage != null counts as present without reading the description
                if (rowdataRefImageJavaLangObjectNull) {
                    // Example: refImage set and description null still shows imInfo, and so does
                    // refImage null with a description present. Only both null hides it.
                    refImageOrDescriptionPresent = true;
                }
                if (!rowdataAttCommentJavaLangObjectNull) {
                    attCommentLengthGt0 = false;
                }
                // Clears the reviews so the previous-comments helper receives null when there is
                // no questionReview.
                if (!rowdataQuestionReviewJavaLangObjectNull) {
                    rowdataQuestionReviewReviews = null;
                }
                if (!rowdataAttImageJavaLangObjectNull) {
                    attImageSizeGt0 = false;
                }
                if (!rowdataQuestionReviewJavaLangObjectNull) {
                    reviewsSizeGt0 = false;
                }
            // These bits record the derived branches in the local flags. The views are set from
            // the int values computed next.
            if ((dirtyFlags & 0x3L) != 0) {
                if (groupIdNotEmpty) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (maxQuestionScoreNotZero) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (refImageOrDescriptionPresent) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (attCommentLengthGt0) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (attImageSizeGt0) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (reviewsSizeGt0) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


                // Each visibility is 0 (VISIBLE) when its condition holds and 8 (GONE) otherwise.
                // Example: enableScoring true with maxQuestionScore 5.0 shows the question-score
                // text, while enableScoring false hides it.
                imInfoVisibility = ((refImageOrDescriptionPresent)) ? (0) : (8);
                attImageLayoutVisibility = ((attImageSizeGt0)) ? (0) : (8);
                attCommentLayoutVisibility = ((attCommentLengthGt0)) ? (0) : (8);
                previousCommentsVisibility = ((reviewsSizeGt0)) ? (0) : (8);
                maxQuestionScoreVisibility = ((maxQuestionScoreNotZero)) ? (0) : (8);
                groupLayoutVisibility = ((groupIdNotEmpty)) ? (0) : (8);
        }
        else {
                // Without 0x1 or 0x2 nothing below is applied, so this reset has no visible
                // effect.
                rowdataQuestionReviewReviews = null;
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            com.velranex.trackd.reports.CustomBindingsKt.setLoadAttachment(this.attphoto1, rowdata, 0);
            // Each attachment slot receives the whole row and a fixed index 0, 1 or 2. The helper
            // is given an index that the row's attachment list may or may not reach.
            com.velranex.trackd.reports.CustomBindingsKt.setLoadAttachment(this.attphoto2, rowdata, 1);
            com.velranex.trackd.reports.CustomBindingsKt.setLoadAttachment(this.attphoto3, rowdata, 2);
            // Same index scheme for the attachment URL texts, matching attphoto1 to attphoto3 by
            // position.
            com.velranex.trackd.reports.CustomBindingsKt.loadAttImageuRL(this.atttvurl1, rowdata, 0);
            com.velranex.trackd.reports.CustomBindingsKt.loadAttImageuRL(this.atttvurl2, rowdata, 1);
            com.velranex.trackd.reports.CustomBindingsKt.loadAttImageuRL(this.atttvurl3, rowdata, 2);
            // Pushes the model values into the editable fields. Edits flow back only through the
            // watchers attached under bit 0x2.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etCustvalComment, rowdataComment);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etCustvalScore, rowdataObtainedScore);
            // Passes the whole row rather than a single value, so the helper decides what GPS text
            // to show from any of the row's fields.
            com.velranex.trackd.reports.CustomBindingsKt.setGpsLocation(this.gpsanswer, rowdata);
            com.velranex.trackd.reports.CustomBindingsKt.loadFlagIcon(this.imFlagInfo, rowdata);
            // imInfo shows when refImage or description is present, as derived at 533.
            this.imInfo.setVisibility(imInfoVisibility);
            com.velranex.trackd.reports.CustomBindingsKt.setGpsVisibility(this.layloc, rowdata);
            // Visibility for the scan layout depends only on the type string. The scanned content
            // is then filled from the full row on the same view.
            com.velranex.trackd.reports.CustomBindingsKt.setScanLocLayoutVisibility(this.layoutAnsScanQr, rowdataType);
            com.velranex.trackd.reports.CustomBindingsKt.setScannedRow(this.layoutAnsScanQr, rowdata);
            com.velranex.trackd.reports.CustomBindingsKt.setImageLayoutVisibility(this.layoutAnsVideoPic, rowdataType);
            // Receives null when questionReview is missing or its reviews are null, and the list
            // otherwise.
            com.velranex.trackd.reports.CustomBindingsKt.setReviewComments(this.layoutListPrevcomments, rowdataQuestionReviewReviews);
            // mboundView1 is the group header. It is gone unless groupId is non-null and
            // non-empty.
            this.mboundView1.setVisibility(groupLayoutVisibility);
            this.mboundView13.setVisibility(maxQuestionScoreVisibility);
            // Java concatenation renders Doubles with a decimal part and null as null. Example:
            // questionScore 2.0 and maxQuestionScore 5.0 give "2.0/5.0", and a null questionScore
            // gives "null/5.0".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView13, questionScoreMaxQuestionScoreText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, rowdataGroupName);
            this.mboundView29.setVisibility(attImageLayoutVisibility);
            // The group-score area follows enableScoring directly. A null enableScoring counts as
            // false and hides it.
            this.mboundView3.setVisibility(rowdataEnableScoringViewVISIBLEViewGONE);
            this.mboundView36.setVisibility(attCommentLayoutVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView37, rowdataAttComment);
            // Inverted condition: addedForCustomObject true hides this layout, and false or null
            // shows it.
            this.mboundView38.setVisibility(rowdataAddedForCustomObjectViewGONEViewVISIBLE);
            // Example: groupScore 8.0 and maxGroupScore 10.0 give "8.0/10.0".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, groupScoreMaxGroupScoreText);
            // The same allowReviewScoring visibility drives both mboundView40 and mboundView6, so
            // those two layouts always show or hide together.
            this.mboundView40.setVisibility(rowdataAllowReviewScoringViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView42, rowdataTotalScore);
            this.mboundView43.setVisibility(previousCommentsVisibility);
            // The percentage text is left to the helper, which receives the whole row, instead of
            // being built here like the other score texts.
            com.velranex.trackd.reports.CustomBindingsKt.setdisplayGroupScorePercent(this.mboundView5, rowdata);
            this.mboundView6.setVisibility(rowdataAllowReviewScoringViewVISIBLEViewGONE);
            // Strings are joined as they are. Example: obtainedScore "7" and totalScore "10" give
            // "7/10" at 642 and "7%" at 643.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, obtainedScoreTotalScoreText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, obtainedScorePercentText);
            // Photo slots use the same fixed indices 0 to 2 as the attachments, but through the
            // answer-image helper.
            com.velranex.trackd.reports.CustomBindingsKt.loadImage(this.photo1, rowdata, 0);
            com.velranex.trackd.reports.CustomBindingsKt.loadImage(this.photo2, rowdata, 1);
            com.velranex.trackd.reports.CustomBindingsKt.loadImage(this.photo3, rowdata, 2);
            // The rating bar gets visibility from the type first, then its value from the row,
            // both on the same view.
            com.velranex.trackd.reports.CustomBindingsKt.setratingTypeVisibility(this.ratingAns, rowdataType);
            com.velranex.trackd.reports.CustomBindingsKt.setaddRatingCustomValue(this.ratingAns, rowdata);
            com.velranex.trackd.reports.CustomBindingsKt.setsignTypeVisibility(this.rlsign1, rowdataType);
            com.velranex.trackd.reports.CustomBindingsKt.loadSignature(this.sign1, rowdata, 0);
            com.velranex.trackd.reports.CustomBindingsKt.setRaiseIssueVisibility(this.textraiseissueneww, rowdata);
            com.velranex.trackd.reports.CustomBindingsKt.setTextLayoutVisibility(this.tvAns, rowdataType);
            // tvAns visibility is set from the type at 652 before its text comes from the row
            // here.
            com.velranex.trackd.reports.CustomBindingsKt.setCustomValue(this.tvAns, rowdata);
            // safeUnbox turns a null position into 0.0. Example: position 3.0 shows "3.0" and null
            // shows "0.0".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCustomValPosition, positionText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvLabel, rowdataLabel);
            com.velranex.trackd.reports.CustomBindingsKt.loadImageVideoValuRL(this.tvurl1, rowdata, 0);
            com.velranex.trackd.reports.CustomBindingsKt.loadImageVideoValuRL(this.tvurl2, rowdata, 1);
            com.velranex.trackd.reports.CustomBindingsKt.loadImageVideoValuRL(this.tvurl3, rowdata, 2);
        }
        // Only bit 0x2 reaches here, and invalidateAll sets it, including the call at the end of
        // the constructor. The watchers are therefore attached on the first pass and after each
        // invalidateAll, not after each setRowdata.
        if ((dirtyFlags & 0x2L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etCustvalComment, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etCustvalCommentandroidTextAttrChanged);
            // Wires the score field's inverse listener the same way. The three null arguments
            // install no before, on or after text callbacks.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etCustvalScore, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etCustvalScoreandroidTextAttrChanged);
        }
    }
}
