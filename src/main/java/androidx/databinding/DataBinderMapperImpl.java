// Generated-code counterpart of the data-binding compiler (which this build does not run): the mapper that
// DataBindingUtil loads by this name; it merges the app's mapper (and, through it, the adapters library's).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.velranex.trackd.DataBinderMapperImpl());
  }
}
