/*
 * Implements the previous-review-comment row binding. setRowCommentdata stores the row and raises
 * dirty bit 0x1, invalidateAll raises 0x4, and both request a rebind that later runs
 * executeBindings. executeBindings takes and clears the dirty bits under a lock, reads the
 * comment, scores, time, user id and blob URL from the row, and writes them to the six views
 * mapped from the layout. Null values fall back to "-" text or, for the comment, a hidden view.
 */
package com.velranex.trackd.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.velranex.trackd.reports.ReviewCustomValueCommentrv;

public class ItemPreviousReviewCommentBindingImpl extends ItemPreviousReviewCommentBinding {

    /**
     * Both static tables are null because the layout has no included layouts and no extra views
     * located only by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    /**
     * Bit 0x1 marks a new row and 0x4 a full invalidate. executeBindings adds higher bits to its
     * local copy to record which null branches were taken.
     */
    private long mDirtyFlags;

    public ItemPreviousReviewCommentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 tells mapBindings how many tagged views to collect into the array that the private
        // constructor reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemPreviousReviewCommentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields are passed, so onFieldChange receives no observable fields.
        super(bindingComponent, root, 0
            );
        // Starts with all bits set before invalidateAll replaces them with 0x4, so the binding
        // counts as pending from the start.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // Requests the first pass, so a null row already shows "-" for the score and a hidden
        // comment view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 goes to the row setter and id 1 to the position setter, which unboxes the Object,
        // so id 1 needs a non-null Integer. Any other id returns false so the caller knows the
        // variable was not handled.
        if (3 == variableId) {
            setRowCommentdata((ReviewCustomValueCommentrv) variable);
        }
        else if (1 == variableId) {
            setPosition((int) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setRowCommentdata(@Nullable ReviewCustomValueCommentrv RowCommentdata) {
        this.mRowCommentdata = RowCommentdata;
        synchronized(this) {
            // The bit is raised inside the lock, so a concurrent executeBindings either takes it
            // now or leaves it for the next pass rather than losing it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setPosition(int Position) {
        // Only stores the value; no dirty bit is raised and executeBindings reads no position.
        this.mPosition = Position;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock lets setters raise new bits for the next pass
            // while this one works from the snapshot.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String rowCommentdataComment = null;
        java.lang.String rowCommentdataObtainedScore = null;
        java.lang.String rowCommentdataTime = null;
        boolean rowCommentdataCommentNotNull = false;
        java.lang.String rowCommentdataTotalScore = null;
        java.lang.String rowCommentdataObtainedScoreTextViewAndroidStringScoreRowCommentdataObtainedScoreRowCommentdataTotalScore = null;
        java.lang.String rowCommentdataUserId = null;
        int rowCommentdataCommentIsEmptyRowCommentVISIBLEGONE = 0;
        java.lang.String rowCommentdataCommentIsEmptyTextViewAndroidStringCommentTvCommentRowCommentdataComment = null;
        java.lang.String rowCommentdataBlobUrl = null;
        ReviewCustomValueCommentrv rowCommentdata = mRowCommentdata;
        java.lang.String rowCommentdataCommentIsEmptyRowComment = null;
        java.lang.String rowCommentdataObtainedScoreIsEmptyTextViewAndroidStringScoreRowCommentdataObtainedScoreRowCommentdataTotalScoreRowComment = null;
        boolean rowCommentdataObtainedScoreNotNull = false;

        // Mask 0x5 is true after either a new row or invalidateAll, and in both cases every
        // row-derived value is recomputed.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null row leaves every read value null, which the later steps turn into "-" and
                // a hidden comment view.
                if (rowCommentdata != null) {
                    // read rowCommentdata.comment
                    rowCommentdataComment = rowCommentdata.getComment();
                    // read rowCommentdata.obtainedScore
                    rowCommentdataObtainedScore = rowCommentdata.getObtainedScore();
                    // read rowCommentdata.time
                    rowCommentdataTime = rowCommentdata.getTime();
                    // read rowCommentdata.userId
                    rowCommentdataUserId = rowCommentdata.getUserId();
                    // read rowCommentdata.blobUrl
                    rowCommentdataBlobUrl = rowCommentdata.getBlobUrl();
                }


                // read rowCommentdata.comment != null
                rowCommentdataCommentNotNull = (rowCommentdataComment) != (null);
                // read rowCommentdata.obtainedScore != null
                rowCommentdataObtainedScoreNotNull = (rowCommentdataObtainedScore) != (null);
            if((dirtyFlags & 0x5L) != 0) {
                if(rowCommentdataCommentNotNull) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                // 0x100 is set only for a non-null obtained score, so totalScore is read and the
                // fraction built only in that case.
                if(rowCommentdataObtainedScoreNotNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read rowCommentdata.comment != null ? View.VISIBLE : View.GONE
                rowCommentdataCommentIsEmptyRowCommentVISIBLEGONE = ((rowCommentdataCommentNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read rowCommentdata.comment != null ? rowCommentdata.comment : "-"
                rowCommentdataCommentIsEmptyRowComment = ((rowCommentdataCommentNotNull) ? (rowCommentdataComment) : ("-"));
        }

        // For example, obtainedScore "7" and totalScore "10" give "7/10". Java string
        // concatenation writes a null totalScore as "null", giving "7/null".
        if ((dirtyFlags & 0x100L) != 0) {

                if (rowCommentdata != null) {
                    // read rowCommentdata.totalScore
                    rowCommentdataTotalScore = rowCommentdata.getTotalScore();
                }
                // read (rowCommentdata.obtainedScore) + ("/")
                rowCommentdataObtainedScoreTextViewAndroidStringScoreRowCommentdataObtainedScoreRowCommentdataTotalScore = ((rowCommentdataObtainedScore) + ("/"));
                // read ((rowCommentdata.obtainedScore) + ("/")) + (rowCommentdata.totalScore)
                rowCommentdataObtainedScoreTextViewAndroidStringScoreRowCommentdataObtainedScoreRowCommentdataTotalScore = (rowCommentdataObtainedScoreTextViewAndroidStringScoreRowCommentdataObtainedScoreRowCommentdataTotalScore) + (rowCommentdataTotalScore);
        }

        // Picks the fraction when an obtained score exists, otherwise "-".
        if ((dirtyFlags & 0x5L) != 0) {

                // read rowCommentdata.obtainedScore != null ? ""+rowCommentdata.obtainedScore + "/" + rowCommentdata.totalScore : "-"
                rowCommentdataObtainedScoreIsEmptyTextViewAndroidStringScoreRowCommentdataObtainedScoreRowCommentdataTotalScoreRowComment = ((rowCommentdataObtainedScoreNotNull) ? (rowCommentdataObtainedScoreTextViewAndroidStringScoreRowCommentdataObtainedScoreRowCommentdataTotalScore) : ("-"));
        }
        // Views are written only when 0x1 or 0x4 was pending, so a setPosition call alone leaves
        // them untouched.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, rowCommentdataCommentIsEmptyRowComment);
            // When the comment is null, the "-" text is set but the view is GONE, so the dash does
            // not show.
            this.mboundView1.setVisibility(rowCommentdataCommentIsEmptyRowCommentVISIBLEGONE);
            // The three custom adapters receive the raw values, including null when the row or the
            // field is null.
            com.velranex.trackd.reports.CustomBindingsKt.loadQuestionCommentImage(this.mboundView2, rowCommentdataBlobUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, rowCommentdataObtainedScoreIsEmptyTextViewAndroidStringScoreRowCommentdataObtainedScoreRowCommentdataTotalScoreRowComment);
            com.velranex.trackd.reports.CustomBindingsKt.setusername(this.mboundView4, rowCommentdataUserId);
            com.velranex.trackd.reports.CustomBindingsKt.setformatTime(this.mboundView5, rowCommentdataTime);
        }
    }
}
