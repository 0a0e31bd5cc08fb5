/*
 * Contract for a sound source that plays and fills PCM sample buffers on request.
 */
package unnamed;

public interface Player 
{
    void play();

    boolean fillBuffer(int[] pcmBuffer, int count);

    void setCallback(Task callback);
    void setVolume(int volume);
    void setLooping(boolean looping);
    boolean isReady();

}
