package com.TrakdCamera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The picture settings handed to EditSavePhotoFragment with a picture (argument "image_info").
 * The app's one caller (ImageViewActivity) sets none, so the object carries no values; callers
 * still hand over a copy (createCopy) so the editor never shares the caller's object.
 */
public class ImageParameters implements Parcelable {

    public ImageParameters() {
    }

    protected ImageParameters(Parcel in) {
    }

    public ImageParameters createCopy() {
        return new ImageParameters();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ImageParameters> CREATOR = new Creator<ImageParameters>() {
        @Override
        public ImageParameters createFromParcel(Parcel in) {
            return new ImageParameters(in);
        }

        @Override
        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };
}
