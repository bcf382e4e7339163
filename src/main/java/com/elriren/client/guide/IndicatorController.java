/*
 * Slide indicator contract: GuideActivity creates its view, sets the slide count, then selects
 * positions.
 */
package com.elriren.client.guide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public interface IndicatorController {

    View newInstance(@NonNull Context context);

    void initialize(int slideCount);
    void selectPosition(int index);
}
