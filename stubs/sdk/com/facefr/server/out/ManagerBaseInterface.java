// Stand-in for the face liveness SDK: the best-face capture.
package com.facefr.server.out;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

public interface ManagerBaseInterface {

    void setOutCallBack(ServeOutCallBack callBack);

    /** Adds the camera view to the parent and starts the capture (unless it waits for a tap). */
    void show(LinearLayout parent);

    /** true: capture on a tap on the camera view; false: capture at once. */
    void setBtn(boolean showBtn);

    void pause();

    Bitmap getFacePhoto();
}
