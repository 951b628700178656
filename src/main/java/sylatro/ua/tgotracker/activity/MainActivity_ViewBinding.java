/*
 * Attaches three click handlers in a MainActivity's window, for logout, the drawer menu and the
 * privacy policy, and detaches them in unbind. Each view is looked up once at construction and
 * kept in a field, so unbind can clear its listener without searching again. The binding holds
 * these fields and the target, and sets them all to null when it is released.
 */
package sylatro.ua.tgotracker.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sylatro.ua.tgotracker.R;

public final class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131492948;

  private View view2131492944;

  private View view2131492946;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // inflated when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.logout, "method 'logout'");
    view2131492948 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.drawerMenu, "method 'drawerMenu'");
    view2131492944 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.drawerMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacyPolicy, "method 'privacyPolicy'");
    view2131492946 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.privacyPolicy();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a repeated unbind. A null target means this binding has already been
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131492948.setOnClickListener(null);
    view2131492948 = null;
    view2131492944.setOnClickListener(null);
    view2131492944 = null;
    view2131492946.setOnClickListener(null);
    view2131492946 = null;
  }
}
