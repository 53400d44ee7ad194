/*
 * Bus event carrying a category and the UpdateCategoryTask flag for the operation applied to it.
 * Only the category has a getter, so subscribers read the flag from the public field.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.async.category.UpdateCategoryTask;
import com.brilarix.notes.notebook.models.databean.Category;

public class UpdateCategoryEvent {
    public UpdateCategoryTask.CATEGORY_FLAG categoryFlag;
    public Category category;

    public UpdateCategoryEvent(UpdateCategoryTask.CATEGORY_FLAG categoryFlag, Category category) {
        this.categoryFlag = categoryFlag;
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
