/*
 * Holds the picture folder path relative to external storage.
 */
package com.cyrilin.camera;

public class Constant {
    public static final String PIC_FOLDER = "/halloween/pic/";
}
