/*
 * Hooks a TrackerFragment's timer and history buttons to buttonTimer and buttonHistory. Both views
 * are looked up in the source view at construction and detached in unbind.
 */
package sylatro.ua.tgotracker.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import neurosys.tgotracker.R;

public final class TrackerFragment_ViewBinding implements Unbinder {
  private TrackerFragment target;

  private View view2131492988;

  private View view2131492986;

  public TrackerFragment_ViewBinding(final TrackerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so the layout passed in must
    // contain both buttons.
    view = Utils.findRequiredView(source, R.id.buttonTimer, "method 'buttonTimer'");
    view2131492988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.buttonTimer();
      }
    });
    view = Utils.findRequiredView(source, sylatro.ua.tgotracker.R.id.buttonHistory, "method 'buttonHistory'");
    view2131492986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.buttonHistory();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Dropping the listeners and view references lets the views and the fragment be
    // garbage-collected independently once the binding is released.
    view2131492988.setOnClickListener(null);
    view2131492988 = null;
    view2131492986.setOnClickListener(null);
    view2131492986 = null;
  }
}
