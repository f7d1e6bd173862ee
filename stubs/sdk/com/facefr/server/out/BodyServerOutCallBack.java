// Stand-in for the face liveness SDK: callbacks of the liveness check, on the main thread.
package com.facefr.server.out;

public interface BodyServerOutCallBack {

    /** The check ended: true with its pictures collected, false when the camera gave none. */
    void detectionOk(boolean isSuccess);

    void onBack();
}
