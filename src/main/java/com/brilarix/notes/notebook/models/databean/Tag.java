/*
 * Tag adds only constructors and a toString that returns the text from getText alone.
 */
package com.brilarix.notes.notebook.models.databean;

import com.brilarix.notes.notebook.models.databean.base.BaseTag;

public class Tag extends BaseTag {

  public Tag() {
  }

  public Tag(String text, Integer count) {
    super(text, count);
  }

  @Override
  public String toString() {
    return getText();
  }
}
