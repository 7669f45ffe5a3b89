/*
 * A mutable channel record that can be passed between Android components as a Parcelable and saved
 * with Gson. editable is marked transient, which Gson skips, so it never reaches the saved files.
 * It is still written to the Parcel, so it survives being passed between screens.
 */
package com.dorrezo.reader.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel tab of the book store. Written to the channel files with Gson under the keys of
 * ChannelResponse; editable only matters on the channel editing screen.
 */
public class ChannelBean implements Parcelable {
    private String id;
    private String name;
    private String url;
    private int isSelected;
    private transient boolean editable;

    public ChannelBean() {
    }

    /**
     * Fields must be read in the exact order writeToParcel writes them. A mismatch shifts every
     * later value.
     */
    protected ChannelBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        isSelected = in.readInt();
        // A boolean travels as a byte: 1 for true and 0 for false.
        editable = in.readByte() != 0;
    }

    public static final Creator<ChannelBean> CREATOR = new Creator<ChannelBean>() {
        @Override
        public ChannelBean createFromParcel(Parcel in) {
            return new ChannelBean(in);
        }

        @Override
        public ChannelBean[] newArray(int size) {
            return new ChannelBean[size];
        }
    };

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(isSelected);
        dest.writeByte((byte) (editable ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * There is a setter but no getter. Nothing here reads editable back.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
