// Stand-in for the video SDK's GLState. The stand-in renderer has no GL context, so deleting a
// texture name has nothing to free.
package com.lansosdk.box;

public class GLState {

    public static void glDeleteTextures(int n, int[] ids, int offset) {
    }
}
