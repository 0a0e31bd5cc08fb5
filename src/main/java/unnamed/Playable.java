/*
 * Lifecycle operations for a playable item, plus an integer state query.
 */
package unnamed;

public interface Playable {
    public void start();

    public int getState();

    public void stop();

    public void pause();

    public void resume();

    public void abort();

    public void reset();

    public void close();
}
