// Stand-in for the tungdx media picker's MediaOptions: which media the picker offers (photos,
// videos or both) and whether several may be chosen.
package vn.tungdx.mediapicker;

public class MediaOptions {

    private final boolean canSelectPhoto;
    private final boolean canSelectVideo;
    private final boolean canSelectMultiPhoto;

    MediaOptions(Builder builder) {
        canSelectPhoto = builder.canSelectPhoto;
        canSelectVideo = builder.canSelectVideo;
        canSelectMultiPhoto = builder.canSelectMultiPhoto;
    }

    public boolean canSelectPhoto() {
        return canSelectPhoto;
    }

    public boolean canSelectVideo() {
        return canSelectVideo;
    }

    public boolean canSelectMultiPhoto() {
        return canSelectMultiPhoto;
    }

    public static class Builder {
        private boolean canSelectPhoto = true;
        private boolean canSelectVideo = true;
        private boolean canSelectMultiPhoto;

        public Builder selectPhoto() {
            canSelectPhoto = true;
            canSelectVideo = false;
            return this;
        }

        public Builder canSelectMultiPhoto(boolean canSelectMulti) {
            canSelectMultiPhoto = canSelectMulti;
            return this;
        }

        /** The system gallery has no crop step, so the whole picked image stands as the crop. */
        public Builder setIsCropped(boolean isCropped) {
            // The argument is dropped in this stub, unlike the library's builder, which keeps it
            // so the picker can add a crop step to the picked photo.
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
