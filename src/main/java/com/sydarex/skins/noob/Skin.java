/*
 * Holds one skin's id, preview URL and texture URL, plus a key that database mapping leaves out.
 * Equality and hashing go by that key, and a Skin travels between activities as a Parcelable.
 */
package com.sydarex.skins.noob;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Objects;

@IgnoreExtraProperties
public class Skin implements Parcelable {
    private String id;
    private String previewUrl;
    private String skinUrl;
    /**
     * Firebase mapping skips this field, so the key never comes from the database; it is set
     * through setKey or read back from a parcel.
     */
    @Exclude
    private String key;

    /**
     * Gives Firebase's class mapping the no-argument constructor it needs to build a Skin.
     */
    Skin() {

    }
    public Skin(String id, String previewUrl, String skinUrl) {
        this.id = id;
        this.previewUrl = previewUrl;
        this.skinUrl = skinUrl;
    }

    public String getId() {
        return this.id;
    }

    void setId(String id) {
        this.id = id;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getSkinUrl() {
        return this.skinUrl;
    }

    void setSkinUrl(String skinUrl) {
        this.skinUrl = skinUrl;
    }

    public void setKey(String key){this.key = key;}

    public String getKey(){return this.key;}

    /**
     * The same skin is the one with the same key, also when it arrives as a new object from a
     * parcel.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Skin && Objects.equals(key, ((Skin) o).key);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null key hashes to 0, and any two skins with null keys are equal.
        return Objects.hashCode(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Skin(Parcel) must read the fields back in this same order: id, preview URL, skin URL,
        // key.
        dest.writeString(this.id);
        dest.writeString(this.previewUrl);
        dest.writeString(this.skinUrl);
        dest.writeString(this.key);
    }

    protected Skin(Parcel in) {
        this.id = in.readString();
        this.previewUrl = in.readString();
        this.skinUrl = in.readString();
        this.key = in.readString();

    }

    public static final Parcelable.Creator<Skin> CREATOR = new Parcelable.Creator<Skin>() {
        @Override
        public Skin createFromParcel(Parcel source) {
            return new Skin(source);
        }

        @Override
        public Skin[] newArray(int size) {
            return new Skin[size];
        }
    };
}
