/*
 * Callback with one start and one stop notification, both without arguments or result.
 */
package unnamed;

public interface StateListener
// StateListener interface
{ void onStart();
  void onStop();
}
