// Stand-in for the face liveness SDK: callbacks of the best-face capture, on the main thread.
package com.facefr.server.out;

public interface ServeOutCallBack {

    /** The capture ended; getFacePhoto() is the best face, or null when none was captured. */
    void BestFaceNoticed(int action);

    void onBack();
}
