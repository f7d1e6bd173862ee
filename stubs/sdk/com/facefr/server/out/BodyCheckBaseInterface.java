// Stand-in for the face liveness SDK: the liveness check (a picture per action).
package com.facefr.server.out;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.util.List;

public interface BodyCheckBaseInterface {

    void setPictureNum(int pictureNum);

    void setActType(int actType);

    void setActCount(int actCount);

    void setActDifficult(int actDifficult);

    void isOpenTick(boolean openTick);

    void setOutCallBack(BodyServerOutCallBack callBack);

    /** Adds the camera view to the parent and starts the check. */
    void show(LinearLayout parent);

    void pause();

    List<Bitmap> getBmpList();

    /** Base64 (NO_WRAP) of the best picture, the camera's JPEG as received. */
    String getPackagedData();
}
