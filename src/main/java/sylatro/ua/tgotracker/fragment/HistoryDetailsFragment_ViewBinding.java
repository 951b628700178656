/*
 * Binds a HistoryDetailsFragment's delete, back and sync buttons to deleteAll, backButton and
 * buttonSync, and releases them in unbind. Unlike the activity bindings, there is no
 * single-argument constructor. The caller passes the fragment's inflated root view as source, and
 * every button must exist in it or construction fails.
 */
package sylatro.ua.tgotracker.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sylatro.ua.tgotracker.R;

public final class HistoryDetailsFragment_ViewBinding implements Unbinder {
  private HistoryDetailsFragment target;

  private View view2131492985;

  private View view2131492950;

  private View view2131493004;

  public HistoryDetailsFragment_ViewBinding(final HistoryDetailsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonDelete, "method 'deleteAll'");
    view2131492985 = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a fast double tap does not run deleteAll twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.deleteAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonBack, "method 'backButton'");
    view2131492950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backButton();
      }
    });
    view = Utils.findRequiredView(source, neurosys.tgotracker.R.id.buttonSync, "method 'buttonSync'");
    view2131493004 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.buttonSync();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing each listener stops these views from calling into the released fragment.
    view2131492985.setOnClickListener(null);
    view2131492985 = null;
    view2131492950.setOnClickListener(null);
    view2131492950 = null;
    view2131493004.setOnClickListener(null);
    view2131493004 = null;
  }
}
