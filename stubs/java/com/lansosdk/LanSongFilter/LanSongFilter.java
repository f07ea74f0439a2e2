// Stand-in for the video SDK's LanSongFilter (the GPU filter base type). The app only passes null
// where a filter is taken, and the stand-in renderer applies no filters, so the type carries nothing.
package com.lansosdk.LanSongFilter;

public class LanSongFilter {

    public LanSongFilter() {
    }
}
