/*
 * Connects a HistoryFragment's delete-all and back buttons, found in the root view the caller
 * passes in, to deleteAll and backButton. Each view is kept in a field so unbind can remove its
 * listener. The binding is single-use: after unbind, target is null and any further call throws.
 */
package sylatro.ua.tgotracker.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sylatro.ua.tgotracker.R;

public final class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  private View view2131492985;

  private View view2131492950;

  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.deleteAllButton, "method 'deleteAll'");
    view2131492985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.deleteAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.backButton, "method 'backButton'");
    view2131492950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backButton();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed only after target is set to null, so a second unbind throws before it
    // touches these already-cleared fields.
    view2131492985.setOnClickListener(null);
    view2131492985 = null;
    view2131492950.setOnClickListener(null);
    view2131492950 = null;
  }
}
