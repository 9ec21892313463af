/*
 * Wires MovieCategoryFragment to its layout: the constructor finds the grid, progress bar and
 * message views by id and stores them in the fragment's fields. unbind() nulls those fields again,
 * which the fragment's null checks on gridView and progressBar then see, and it throws if called
 * twice.
 */
package net.dradelio.android.fragments.movies;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.pro.R;

public class MovieCategoryFragment_ViewBinding implements Unbinder {
  private MovieCategoryFragment target;

  public MovieCategoryFragment_ViewBinding(MovieCategoryFragment target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.e0, "field 'gridView'", GridView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.h0, "field 'progressBar'", ProgressBar.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.fj, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    MovieCategoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.progressBar = null;
    target.message = null;
  }
}
