// Generated-code counterpart of the data-binding compiler (which this build does not run): the ids of the bindable
// variables that the binding classes in com.velranex.trackd.databinding use in setVariable.
package com.velranex.trackd;

public class BR {
  public static final int _all = 0;

  public static final int position = 1;

  public static final int reportviewDataModel = 2;

  public static final int rowCommentdata = 3;

  public static final int rowdata = 4;
}
