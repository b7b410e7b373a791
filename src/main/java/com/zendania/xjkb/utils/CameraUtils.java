package com.zendania.xjkb.utils;

/**
 * Camera frame helpers.
 */
public class CameraUtils {
    /**
     * Turns a YUV420sp (NV21) frame of width x height upside down into dst: the Y plane is read
     * backwards, and so are the interleaved VU pairs that follow it (each pair keeps its order).
     */
    public static void YUV420spRotate180(byte[] dst, byte[] src, int width, int height) {
        int ySize = width * height;
        for (int i = 0; i < ySize; i++) {
            dst[i] = src[ySize - 1 - i];
        }
        int uvSize = ySize / 2;
        for (int i = 0; i < uvSize; i += 2) {
            dst[ySize + i] = src[ySize + uvSize - 2 - i];
            dst[ySize + i + 1] = src[ySize + uvSize - 1 - i];
        }
    }
}
