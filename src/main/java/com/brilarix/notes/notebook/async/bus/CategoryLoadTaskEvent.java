/*
 * Carries the category list that CategoryLoadTask read from the database to bus subscribers,
 * keeping the list by reference.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.models.databean.Category;

import java.util.List;

public class CategoryLoadTaskEvent {
    public List<Category> categoryList;

    public CategoryLoadTaskEvent(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }
}
