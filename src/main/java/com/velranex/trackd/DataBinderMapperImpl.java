// Generated-code counterpart of the data-binding compiler (which this build does not run): maps the app's three
// data-binding layouts to their binding classes, checking the root view's "layout/<name>_0" tag.
package com.velranex.trackd;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velranex.trackd.databinding.ActivityReportViewBindingImpl;
import com.velranex.trackd.databinding.ItemPreviousReviewCommentBindingImpl;
import com.velranex.trackd.databinding.RowReportViewCustomValueBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final SparseArray<String> BR_NAMES = new SparseArray<>();

  static {
    BR_NAMES.put(BR._all, "_all");
    BR_NAMES.put(BR.position, "position");
    BR_NAMES.put(BR.reportviewDataModel, "reportviewDataModel");
    BR_NAMES.put(BR.rowCommentdata, "rowCommentdata");
    BR_NAMES.put(BR.rowdata, "rowdata");
  }

  private static HashMap<String, Integer> layoutIds() {
    HashMap<String, Integer> ids = new HashMap<>();
    ids.put("layout/activity_report_view_0", R.layout.activity_report_view);
    ids.put("layout/item_previous_review_comment_0", R.layout.item_previous_review_comment);
    ids.put("layout/row_report_view_custom_value_0", R.layout.row_report_view_custom_value);
    return ids;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    String name;
    if (layoutId == R.layout.activity_report_view) {
      name = "activity_report_view";
    } else if (layoutId == R.layout.item_previous_review_comment) {
      name = "item_previous_review_comment";
    } else if (layoutId == R.layout.row_report_view_custom_value) {
      name = "row_report_view_custom_value";
    } else {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (!("layout/" + name + "_0").equals(tag)) {
      throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.activity_report_view) {
      return new ActivityReportViewBindingImpl(component, view);
    } else if (layoutId == R.layout.item_previous_review_comment) {
      return new ItemPreviousReviewCommentBindingImpl(component, view);
    }
    return new RowReportViewCustomValueBindingImpl(component, view);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of the three layouts has a <merge> root, so no binding spans several root views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer id = layoutIds().get(tag);
    return id == null ? 0 : id;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return BR_NAMES.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
