package com.brilarix.notes.notebook.models.databean;

import com.brilarix.notes.notebook.models.databean.base.BaseTag;

public class Tag extends BaseTag {

  public Tag() {
  }

  public Tag(String tag, Integer colorId) {
    super(tag, colorId);
  }

  @Override
  public String toString() {
    return getText();
  }
}
