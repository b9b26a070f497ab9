/*
 * Single-method callback that DelayedTask invokes when its delay ends.
 */
package app.timer;

public interface TickListener {

    void onTick();
}
