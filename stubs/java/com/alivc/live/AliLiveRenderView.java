// Stand-in for the Alivc live SDK's AliLiveRenderView: the preview view, which draws nothing.
package com.alivc.live;

import android.content.Context;
import android.view.View;

public class AliLiveRenderView extends View {

    public AliLiveRenderView(Context context) {
        super(context);
    }
}
