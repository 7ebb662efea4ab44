// Stand-in for the TakePhoto library's com.jph.takephoto.model.TImage: one picked or shot image, written
// as a (compressed) JPEG file in the app's cache folder.
package com.jph.takephoto.model;

public class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
