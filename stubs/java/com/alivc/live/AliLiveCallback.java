// Stand-in for the Alivc live SDK's AliLiveCallback: the callback types of the engine.
package com.alivc.live;

public class AliLiveCallback {

    /**
     * Lets the app process each camera texture before it is pushed (the stand-in has no camera,
     * so it is never called).
     */
    public interface AliLiveVideoPreProcessCallback {
        int onTexture(int textureId, int width, int height, int stride, int rotation);

        void onTextureDestroy();

        void onVideoData(long timestamp, long pts, long dts, AliLiveConstants.AliLiveImageFormat format,
                         int width, int height, int ystride, int ustride, int vstride, int rotation);
    }
}
