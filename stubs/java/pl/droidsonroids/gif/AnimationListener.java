// Stand-in for android-gif-drawable (pl.droidsonroids.gif): told each time a GifDrawable has
// played its animation once.
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** loopNumber is the 0-based number of the loop that has just ended. */
    void onAnimationCompleted(int loopNumber);
}
