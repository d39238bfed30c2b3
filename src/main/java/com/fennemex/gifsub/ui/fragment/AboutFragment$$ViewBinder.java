/*
 * Binds the about screen's two views into an AboutFragment and returns an unbinder that clears
 * them again. bind looks up each required view by id in the given source and casts it to the
 * field's type. The returned InnerUnbinder keeps the target until unbind nulls both fields and
 * then itself.
 */
package com.fennemex.gifsub.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fennemex.gifsub.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mGifView = finder.castView(finder.findRequiredView(source, R.id.gif_view, "field 'mGifView'"), R.id.gif_view, "field 'mGifView'");
    target.mTvVersion = finder.castView(finder.findRequiredView(source, R.id.tv_version, "field 'mTvVersion'"), R.id.tv_version, "field 'mTvVersion'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AboutFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call fails here, because the first call dropped the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mGifView = null;
      target.mTvVersion = null;

      this.target = null;
    }
  }
}
