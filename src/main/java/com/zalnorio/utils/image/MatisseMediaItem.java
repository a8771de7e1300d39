/*
 * Immutable value pairing a media type code with a file path; neither is checked, so any int and a
 * null path are accepted.
 */
package com.zalnorio.utils.image;

/**
 * A picked or compressed media file to send: type TYPE_IMAGE or TYPE_VIDEO and its local path.
 */
public class MatisseMediaItem {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private final int type;
    private final String path;

    public MatisseMediaItem(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
