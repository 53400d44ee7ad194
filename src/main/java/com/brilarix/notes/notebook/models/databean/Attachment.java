/*
 * Wraps a stored attachment record with an android Uri and lets it travel through a Parcel. Each
 * public constructor fills the parent's fields, and setUri keeps the Uri and the stored path
 * string in step. getName falls back to the Uri's last segment when no name was set.
 */
package com.brilarix.notes.notebook.models.databean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilarix.notes.notebook.models.databean.base.BaseAttachment;

import java.util.Calendar;

public class Attachment extends BaseAttachment implements Parcelable {
    public Uri uri;

    /**
     * The current time in milliseconds serves as the id when none is given.
     */
    public Attachment(Uri uri, String mime) {
        this(Calendar.getInstance().getTimeInMillis(), uri, null, 0, 0, mime);
    }

    public Attachment(Uri uri, String mime, long id) {
        this(id, uri, null, 0, 0, mime);
    }

    public Attachment(Uri uri, String name, String mime) {
        this(Calendar.getInstance().getTimeInMillis(), uri, name, 0, 0, mime);
    }

    public Attachment(long id, Uri uri, String name, long size, long length, String mime) {
        // The parent first receives uri.getPath(), but setUri then overwrites the stored path with
        // the full uri.toString(), so the scheme and query are kept.
        super(id, uri != null ? uri.getPath() : null, name, size, length, mime);
        setUri(uri);
    }

    public Attachment(BaseAttachment attachment) {
        super(attachment.getId(), attachment.getUriPath(),
                attachment.getName(), attachment.getSize(),
                attachment.getLength(), attachment.getMime_type());
        // Rebuilds the Uri from the stored path string, which round-trips because setUri stores
        // uri.toString().
        uri = Uri.parse(attachment.getUriPath());
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other scrambles the values.
     */
    private Attachment(Parcel in) {
        setId(in.readLong());
        setUri(Uri.parse(in.readString()));
        setMime_type(in.readString());
        setName(in.readString());
        setSize(in.readLong());
        setLength(in.readLong());
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        // A null Uri stores an empty path string, not null.
        setUriPath(uri != null ? uri.toString() : "");
    }

    // If no name is given, last path segment will be returned.
    @Override
    public String getName() {
        if (uri == null) {
            return super.getName();
        }
        String name = super.getName();
        // For example, with no stored name and a Uri ending in /photo.jpg, this returns photo.jpg.
        return null == name ? uri.getLastPathSegment() : name;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getUriPath());
        dest.writeString(getMime_type());
        // getName() is written here, so a name derived from the Uri becomes an explicit name after
        // unparceling.
        dest.writeString(getName());
        dest.writeLong(getSize());
        dest.writeLong(getLength());
    }
}
