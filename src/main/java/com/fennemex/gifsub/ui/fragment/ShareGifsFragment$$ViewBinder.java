/*
 * Binds the RecyclerView with id lv_templates into a ShareGifsFragment and returns an unbinder
 * that clears it. bind finds the required view in the source and casts it to the field type. The
 * InnerUnbinder holds the target so that unbind can null the field.
 */
package com.fennemex.gifsub.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fennemex.gifsub.R;

public class ShareGifsFragment$$ViewBinder<T extends ShareGifsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mLvTemplates = finder.castView(finder.findRequiredView(source, R.id.lv_templates, "field 'mLvTemplates'"), R.id.lv_templates, "field 'mLvTemplates'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ShareGifsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Calling unbind twice throws, since the first call drops the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mLvTemplates = null;

      this.target = null;
    }
  }
}
