/*
 * Routes the result of a pushed car screen by kind. Kind 0 treats the owner as a NavigationSession
 * and starts navigation with the result in that session's car context. Any other kind hands the
 * result to the owner as a SearchScreen.
 */
package de.calrenix.poibase.auto;

import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.lifecycle.LifecycleOwner;

import de.calrenix.poibase.auto.screens.RouteSelectionScreen;
import de.calrenix.poibase.auto.screens.search.SearchScreen;

import java.util.Objects;

// passes a screen result on to a navigation session or a search screen
public final class DispatchingCallback implements OnScreenResultListener {

  /**
   * onScreenResult casts this to NavigationSession or SearchScreen depending on kind. The owner
   * must therefore match the kind, or the cast throws ClassCastException.
   */
  public final LifecycleOwner owner;

  // 0: NavigationSession
  // otherwise: SearchScreen
  public final int kind;

  public DispatchingCallback(LifecycleOwner owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public void onScreenResult(Object object) {
    switch (kind) {
      case 0:   // NavigationSession
        CarContext context = ((NavigationSession) owner).getCarContext();
        Objects.requireNonNull(context);

        RouteSelectionScreen.startNavigation(context, object);
        break;



      default:   // SearchScreen
        ((SearchScreen) owner).onRouteResult(object);
    }

  }
}
