/*
 * Callback contract for reporting changed scale and offset values as floats.
 */
package app.live;

public interface ScaleListener {
    void onScaleChanged(float scale);

    void onOffsetChanged(float offset);
}
