/*
 * Holds an attachment's stored values in public fields with plain getters and setters, and bases
 * identity on the id alone through equals and hashCode.
 */
package com.brilarix.notes.notebook.models.databean.base;

import java.util.Objects;

/**
 * The stored columns of an attachment. Two attachments are equal when their ids are, so copies
 * made by parcelling or copying still match the stored row.
 */
public class BaseAttachment {
    /**
     * Boxed and null until assigned; two attachments whose ids are both null compare equal.
     */
    public Long id;
    public String uriPath;
    public String name;
    public long size;
    public long length;
    public String mime_type;

    public BaseAttachment() {
    }

    /**
     * The primitive id is boxed here, so this constructor always leaves id set.
     */
    public BaseAttachment(long id, String uriPath, String name, long size, long length, String mime_type) {
        this.id = id;
        this.uriPath = uriPath;
        this.name = name;
        this.size = size;
        this.length = length;
        this.mime_type = mime_type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUriPath() {
        return uriPath;
    }

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Duration in milliseconds, for audio and video.
     */
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so a copy whose name or size has changed still matches. An
        // instance of a subclass also matches a base instance with the same id.
        return o instanceof BaseAttachment && Objects.equals(id, ((BaseAttachment) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
