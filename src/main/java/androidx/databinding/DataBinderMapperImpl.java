// Stands where the databinding processor's output would be: the app's generated mapper, which
// DataBindingUtil loads by this name. It merges the tree's three module mappers.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.renvizo.action.DataBinderMapperImpl());
        addMapper(new com.renvizo.preview.DataBinderMapperImpl());
        addMapper(new com.sensetime.community.DataBinderMapperImpl());
    }
}
