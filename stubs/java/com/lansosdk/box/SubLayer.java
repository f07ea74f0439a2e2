// Stand-in for the video SDK's SubLayer: a child of a BitmapLayer drawn with the parent's texture.
package com.lansosdk.box;

public class SubLayer {
    final boolean useMainFilter;
    int layerWidth, layerHeight;

    SubLayer(boolean useMainFilter) {
        this.useMainFilter = useMainFilter;
    }
}
