/*
 * Maps layout ids and tag names to data binding classes for this module, but its tables are empty.
 * localizedLayoutIds and LayoutIdMap hold no entries, so both getDataBinder overloads return null
 * and getLayoutId returns 0. collectDependencies adds the library's base adapters mapper.
 */
package com.welrelix.speechRecognition;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  public static final SparseIntArray localizedLayoutIds;
  static {
    localizedLayoutIds = new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so with the empty table the tag check below
    // is skipped.
    int localizedLayoutId = localizedLayoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 stands for no layout; a null tag and a name absent from idByName both yield it.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = LayoutIdMap.idByName.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = localizedLayoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return BrIdMap.nameById.get(localId);
  }

  /**
   * Holds a single entry, id 0 named "_all"; convertBrIdToString returns null for any other id.
   */
  public static class BrIdMap {
    public static final SparseArray<String> nameById = new SparseArray<String>(1);
    static {
      nameById.put(0, "_all");
    }
  }

  public static class LayoutIdMap {
    public static final HashMap<String, Integer> idByName = new HashMap<String, Integer>(0);
  }
}
