package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import lib.media.common.util.time.DurationUtil;

/**
 * One media file on the device, as listed by the picker.
 */
public class MediaModel implements Parcelable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    /**
     * Name and path are never null when built through the public constructor; null becomes "".
     */
    private final String name;
    private final String path;
    private final long size;      // bytes
    private final long duration;  // ms
    private final int type;
    /**
     * Formatted once here and carried through the Parcel, so a copy never formats it again.
     */
    private final String durationTransform;

    public MediaModel(String name, String path, long size, long duration, int type) {
        this.name = name == null ? "" : name;
        this.path = path == null ? "" : path;
        this.size = size;
        this.duration = duration;
        this.type = type;
        this.durationTransform = DurationUtil.formatDuration(duration);
    }

    /**
     * Reads in exactly the order writeToParcel writes; change both together or the fields shift.
     */
    protected MediaModel(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.type = in.readInt();
        this.durationTransform = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    // The duration formatted for display, e.g. "03:25"
    public String getDurationTransform() {
        return durationTransform;
    }

    // Two models are the same file when their paths match, so a model that went through a
    // Parcel still equals the listed one.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaModel)) {
            return false;
        }
        MediaModel other = (MediaModel) o;
        // Files of different types never match, even with the same path.
        return type == other.type && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal models hash alike. For path "a" (hash 97) as
        // audio: 31 * 97 + 3 = 3010.
        return 31 * path.hashCode() + type;
    }

    @Override
    public String toString() {
        return "MediaModel{name='" + name + "', path='" + path + "', size=" + size
                + ", duration=" + duration + ", type=" + type + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field.
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(type);
        dest.writeString(durationTransform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
