/*
 * Holds two long values and two int flags, where an int flag counts as set only when it equals 1.
 * Gson turns the object into JSON with toJSON and rebuilds it with buildFromJson. The JSON keys
 * are the public field names, so renaming a field changes the stored format.
 */
package com.brilarix.notes.notebook.models.databean;

import com.google.gson.Gson;

public class Config {
  public long colorVersion;
  public long colorSupportVersion;
  public int colorInit;
  public int welcomePage;

  /**
   * Gson can build instances through this constructor, so any field missing from the JSON keeps
   * its default of 0.
   */
  public Config() {
  }

  public Config(long colorVersion, long colorSupportVersion, int colorInit, int welcomePage) {
    this.colorVersion = colorVersion;
    this.colorSupportVersion = colorSupportVersion;
    this.colorInit = colorInit;
    this.welcomePage = welcomePage;
  }

  public long getColorVersion() {
    return colorVersion;
  }

  public void setColorVersion(long colorVersion) {
    this.colorVersion = colorVersion;
  }

  public long getColorSupportVersion() {
    return colorSupportVersion;
  }

  public void setColorSupportVersion(long colorSupportVersion) {
    this.colorSupportVersion = colorSupportVersion;
  }

  public int getColorInit() {
    return colorInit;
  }

  public void setColorInit(int colorInit) {
    this.colorInit = colorInit;
  }

  /**
   * Only an exact 1 reads as true, so 0, 2 or -1 all give false; isWelcomePage follows the same
   * rule.
   */
  public boolean isColorInit() {
    return colorInit == 1;
  }

  public int getWelcomePage() {
    return welcomePage;
  }

  public void setWelcomePage(int welcomePage) {
    this.welcomePage = welcomePage;
  }

  public boolean isWelcomePage() {
    return welcomePage == 1;
  }

  @Override
  public String toString() {
    return "Config{" +
      "colorVersion=" + colorVersion +
      ", colorSupportVersion=" + colorSupportVersion +
      ", colorInit=" + colorInit +
      ", welcomePage=" + welcomePage +
      '}';
  }

  public String toJSON() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }

  /**
   * Keys are matched to field names as toJSON writes them, so output from toJSON reads back to
   * equal values. Malformed JSON makes Gson throw JsonSyntaxException.
   */
  public static Config buildFromJson(String json) {
    Gson gson = new Gson();
    return gson.fromJson(json, Config.class);
  }
}
