/*
 * Stand-in for OpenCV's Android-only org.opencv.android.Utils, whose native library loads only on
 * Android. It holds the one member this app calls, written over OpenCV's plain Java API.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * Copies an RGBA CV_8UC4 Mat into the pixels of a bitmap of the same size; returns false,
     * leaving the bitmap as it was, when the size or the type does not match.
     */
    public static boolean matToBitmap(Mat mat, Bitmap bmp) {
        if (mat.type() != CvType.CV_8UC4 || mat.cols() != bmp.getWidth() || mat.rows() != bmp.getHeight()) {
            return false;
        }
        byte[] rgba = new byte[(int) mat.total() * 4];
        mat.get(0, 0, rgba);
        int[] argb = new int[rgba.length / 4];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (rgba[4 * i + 3] & 255) << 24 | (rgba[4 * i] & 255) << 16
                    | (rgba[4 * i + 1] & 255) << 8 | (rgba[4 * i + 2] & 255);
        }
        bmp.setPixels(argb, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return true;
    }
}
