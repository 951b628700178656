/*
 * Wires the login button in an AuthActivity's window to its buttonLogin method and removes that
 * wiring on unbind. Construction must come after the activity's content view is set, because the
 * lookup searches the window's decor view. Unbind may run only once.
 */
package sylatro.ua.tgotracker.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sylatro.ua.tgotracker.R;

public final class AuthActivity_ViewBinding implements Unbinder {
  private AuthActivity target;

  private View view2131492947;

  public AuthActivity_ViewBinding(AuthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthActivity_ViewBinding(final AuthActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonLogin, "method 'buttonLogin'");
    view2131492947 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.buttonLogin();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here, before any view is touched, because target also serves as the
    // released flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131492947.setOnClickListener(null);
    view2131492947 = null;
  }
}
