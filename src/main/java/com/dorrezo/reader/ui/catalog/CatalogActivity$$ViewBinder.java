/*
 * Binds the catalog screen's view fields to views found by id and clears them again. bind hands
 * the work to an ActivityBinding, whose constructor looks up every view through the Finder and
 * stores it on the target. unbind sets those same fields back to null. The binding holds the
 * target only until unbind, so unbind may be called once; a second call throws.
 */
package com.dorrezo.reader.ui.catalog;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.DrawableCenterTextView;

public class CatalogActivity$$ViewBinder<T extends CatalogActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups happen right away in the binding's constructor. The returned Unbinder is the
    // only handle that can release them later.
    return new ActivityBinding<>(target, finder, source);
  }

  protected static class ActivityBinding<T extends CatalogActivity> implements Unbinder {
    protected T target;

    /**
     * Each lookup is required, so a missing id or a view of the wrong class fails here. The quoted
     * string names the field for that failure message.
     */
    protected ActivityBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.tvLine1 = finder.findRequiredViewAsType(source, R.id.tv_line1, "field 'tvLine1'", TextView.class);
      target.tvLine2 = finder.findRequiredViewAsType(source, R.id.tv_line2, "field 'tvLine2'", TextView.class);
      target.tvLine3 = finder.findRequiredViewAsType(source, R.id.tv_line3, "field 'tvLine3'", TextView.class);
      target.tvLine4 = finder.findRequiredViewAsType(source, R.id.tv_line4, "field 'tvLine4'", TextView.class);
      // ibBack is looked up as a TextView, not a button class, so its field type in the activity
      // has to stay compatible with TextView.
      target.ibBack = finder.findRequiredViewAsType(source, R.id.ibBack, "field 'ibBack'", TextView.class);
      target.tvBookName = finder.findRequiredViewAsType(source, R.id.tvBookName, "field 'tvBookName'", TextView.class);
      target.tvCatalogue = finder.findRequiredViewAsType(source, R.id.tvCatalogue, "field 'tvCatalogue'", TextView.class);
      target.tvMark = finder.findRequiredViewAsType(source, R.id.tvMark, "field 'tvMark'", TextView.class);
      target.llCatalogueAndMark = finder.findRequiredViewAsType(source, R.id.llCatalogueAndMark, "field 'llCatalogueAndMark'", LinearLayout.class);
      target.lvCatalogue = finder.findRequiredViewAsType(source, R.id.lvCatalogue, "field 'lvCatalogue'", ListView.class);
      target.lvMarks = finder.findRequiredViewAsType(source, R.id.lvMarks, "field 'lvMarks'", ListView.class);
      target.tvEmpty = finder.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
      target.pbDown = finder.findRequiredViewAsType(source, R.id.pbDown, "field 'pbDown'", ProgressBar.class);
      target.llDownEnableChapter = finder.findRequiredViewAsType(source, R.id.llDownEnableChapter, "field 'llDownEnableChapter'", LinearLayout.class);
      target.rlContainer = finder.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
      target.tvEnable = finder.findRequiredViewAsType(source, R.id.tvEnable, "field 'tvEnable'", DrawableCenterTextView.class);
      target.tabEnableFlag = finder.findRequiredViewAsType(source, R.id.tab_enable_flag, "field 'tabEnableFlag'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end of the first unbind, so this check turns a repeated unbind
      // into an IllegalStateException instead of a silent no-op.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvLine1 = null;
      target.tvLine2 = null;
      target.tvLine3 = null;
      target.tvLine4 = null;
      target.ibBack = null;
      target.tvBookName = null;
      target.tvCatalogue = null;
      target.tvMark = null;
      target.llCatalogueAndMark = null;
      target.lvCatalogue = null;
      target.lvMarks = null;
      target.tvEmpty = null;
      target.pbDown = null;
      target.llDownEnableChapter = null;
      target.rlContainer = null;
      target.tvEnable = null;
      target.tabEnableFlag = null;

      // Dropping the reference releases the activity and arms the repeated-call check above.
      this.target = null;
    }
  }
}
