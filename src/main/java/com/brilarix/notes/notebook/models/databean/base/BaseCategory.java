/*
 * Holds a category's id and name as public fields with plain getters and setters; the boxed id is
 * null until assigned.
 */
package com.brilarix.notes.notebook.models.databean.base;

public class BaseCategory {
    public Long id;
    public String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
