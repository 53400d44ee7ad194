/*
 * Pull-parses the color package XML into model objects for ColorHelper. color_config.xml gives the
 * package version and support version, color_tables.xml and color_items.xml each split into kept
 * and removed lists, color_item_source.xml gives one item's background source, and a background
 * file becomes a GradientDrawable. Each parser walks events with XmlPullParser, creating an object
 * on its opening element and filling fields from child element text via nextText. The tables and
 * items parsers first read the config to learn the current version, so the config file must be in
 * place before a package is applied. Read and XML errors are swallowed, so callers get whatever
 * was collected before the failure; the gradient parser is the exception and returns null.
 */
package com.brilarix.notes.notebook.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ColorXmlHelper {
    /**
     * Fixed folder color/config; the config is read from here whichever package folder the tables
     * and items come from.
     */
    public static final String PRIVATE_COLOR_CONFIG_FILE_PATH = ColorHelper.PRIVATE_COLOR_FILE_PATH + File.separator + "config";

    /**
     * Returns null only when the file is missing; otherwise any field whose element is not found
     * keeps the value a new Config holds. Tag names match case-insensitively here, unlike the
     * exact-match switches in the other parsers.
     */
    public static Config parseXmlConfigFile() {
        File confFile = new File(PRIVATE_COLOR_CONFIG_FILE_PATH, "color_config.xml");
        if (!(confFile.exists() && confFile.isFile())) {
            return null;
        }

        Config config = new Config();

        try (FileInputStream is = new FileInputStream(confFile)) {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        if ("color_version".equalsIgnoreCase(tag)) {
                            // nextText leaves the parser on the element's end tag, so the loop's
                            // next() carries on after it.
                            config.setColorVersion(Long.parseLong(xmlParser.nextText()));
                        } else if ("color_support_version".equalsIgnoreCase(tag)) {
                            config.setColorSupportVersion(Long.parseLong(xmlParser.nextText()));
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
        }

        return config;
    }

    /**
     * Returns a pair of tables to store and tables to delete, or null when color_tables.xml is
     * missing; the first list stays null if no tables element appears.
     */
    public static Pair<List<ColorTable>, List<ColorTable>> parseXmlTablesFile(File dir, boolean isInit) {
        File tablesFile = new File(dir, "color_tables.xml");
        if (!(tablesFile.exists() && tablesFile.isFile())) {
            return null;
        }

        List<ColorTable> colorTableList = null;
        List<ColorTable> unUsedColorTables = new ArrayList<>();
        ColorTable colorTable = null;

        Config config = parseXmlConfigFile();
        // Without a config file the current version is taken as 1.
        long version = 1L;
        if (null != config) {
            version = config.getColorVersion();
        }

        try (FileInputStream is = new FileInputStream(tablesFile)) {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        switch (tag) {
                            case "tables":
                                colorTableList = new ArrayList<>();
                                break;

                            case "table":
                                // Each table element starts a fresh object that the child elements
                                // after it fill until its end tag.
                                colorTable = new ColorTable();
                                break;

                            case "table_id":
                                colorTable.setTabId(Long.parseLong(xmlParser.nextText()));
                                break;

                            case "table_name_cn":
                                colorTable.setTabNameCN(xmlParser.nextText());
                                break;

                            case "table_name_en":
                                colorTable.setTabNameEN(xmlParser.nextText());
                                break;

                            case "table_name_ja":
                                colorTable.setTabNameJA(xmlParser.nextText());
                                break;

                            case "table_name_ko":
                                colorTable.setTabNameKO(xmlParser.nextText());
                                break;

                            case "sort":
                                colorTable.setSort(Integer.parseInt(xmlParser.nextText()));
                                break;

                            case "version":
                                colorTable.setVersion(Long.parseLong(xmlParser.nextText()));
                                break;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Tables of the current version are kept; version 0 marks a table for removal
                        if ("table".equalsIgnoreCase(xmlParser.getName()) && null != colorTable) {
                            // isInit keeps every table whatever its version. Example with current
                            // version 7: a table of version 7 is kept, version 0 goes to the
                            // removal list, and version 6 is dropped from both.
                            if ((version == colorTable.getVersion() || isInit)) {
                                colorTableList.add(colorTable);
                            } else if (colorTable.getVersion() == 0) {
                                unUsedColorTables.add(colorTable);
                            }
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
        }

        // After a parse error the lists hold only the tables whose end tag was reached before it.
        return Pair.create(colorTableList, unUsedColorTables);
    }

    /**
     * Same structure, fallback version and selection rules as parseXmlTablesFile, applied to
     * items; table_id links each item to its table, and item_abb_img and item_source name its
     * thumbnail and source package.
     */
    public static Pair<List<ColorItem>, List<ColorItem>> parseXmlItemsFile(File dir, boolean isInit) {
        File itemsFile = new File(dir, "color_items.xml");
        if (!(itemsFile.exists() && itemsFile.isFile())) {
            return null;
        }

        List<ColorItem> colorItemList = null;
        List<ColorItem> unUsedItems = new ArrayList<>();
        ColorItem colorItem = null;

        Config config = parseXmlConfigFile();
        long version = 1L;
        if (null != config) {
            version = config.getColorVersion();
        }

        try (FileInputStream is = new FileInputStream(itemsFile)) {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        switch (tag) {
                            case "items":
                                colorItemList = new ArrayList<>();
                                break;

                            case "item":
                                colorItem = new ColorItem();
                                break;

                            case "item_id":
                                colorItem.setItemId(Long.parseLong(xmlParser.nextText()));
                                break;

                            case "table_id":
                                colorItem.setTableId(Long.parseLong(xmlParser.nextText()));
                                break;

                            case "item_abb_img":
                                colorItem.setItemAbbImg(xmlParser.nextText());
                                break;

                            case "item_source":
                                colorItem.setItemSource(xmlParser.nextText());
                                break;

                            case "downloaded":
                                colorItem.setDownloaded(Integer.parseInt(xmlParser.nextText()));
                                break;

                            case "sort":
                                colorItem.setSort(Integer.parseInt(xmlParser.nextText()));
                                break;

                            case "version":
                                colorItem.setVersion(Long.parseLong(xmlParser.nextText()));
                                break;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Items of the current version are kept; version 0 marks an item for removal
                        if ("item".equalsIgnoreCase(xmlParser.getName()) && null != colorItem) {
                            // With isInit every item is kept; otherwise, for current version 3,
                            // items of version 3 are stored, version 0 are listed for removal, and
                            // any other version is left out of both lists.
                            if (version == colorItem.getVersion() || isInit) {
                                colorItemList.add(colorItem);
                            } else if (colorItem.getVersion() == 0) {
                                unUsedItems.add(colorItem);
                            }
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
        }

        return Pair.create(colorItemList, unUsedItems);
    }

    /**
     * Returns null when the file is missing or has no root element; only the five known child tags
     * are read and any others are skipped.
     */
    public static ColorItemSource parseXmlItemSourceFile(File dir) {
        File itemSourcesFile = new File(dir, "color_item_source.xml");
        if (!(itemSourcesFile.exists() && itemSourcesFile.isFile())) {
            return null;
        }

        ColorItemSource colorItemSource = null;

        try (FileInputStream is = new FileInputStream(itemSourcesFile)) {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        switch (tag) {
                            case "root":
                                // The root element creates the single result object that the
                                // following child elements fill.
                                colorItemSource = new ColorItemSource();
                                break;

                            case "item_id":
                                colorItemSource.setItemId(Long.parseLong(xmlParser.nextText()));
                                break;

                            case "item_note_type":
                                colorItemSource.setItemNoteType(Integer.parseInt(xmlParser.nextText()));
                                break;

                            case "item_list_type":
                                colorItemSource.setItemListType(Integer.parseInt(xmlParser.nextText()));
                                break;

                            case "item_list_bg":
                                colorItemSource.setItemListBg(xmlParser.nextText());
                                break;

                            case "item_note_bg":
                                colorItemSource.setItemNoteBg(xmlParser.nextText());
                                break;
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
        }

        return colorItemSource;
    }

    /**
     * Reads the same item_source/<itemId>/<note or list background> file that getColorBg decodes
     * as a bitmap, here as an XML gradient description. Elements that are absent leave the
     * GradientDrawable defaults in place.
     */
    public static GradientDrawable parseXmlGradientFile(ColorItemSource colorItemSource, boolean isNote) {
        if (null == colorItemSource) {
            return null;
        }

        String itemBg = colorItemSource.getItemId() +
                File.separator +
                (isNote ? colorItemSource.getItemNoteBg() : colorItemSource.getItemListBg());
        File file = new File(ColorHelper.PRIVATE_COLOR_ITEM_SOURCE_FILE_PATH, itemBg);
        if (!(file.exists())) {
            return null;
        }

        GradientDrawable gradient = new GradientDrawable();

        try (FileInputStream is = new FileInputStream(file)) {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        switch (tag) {
                            case "gradient_type":
                                gradient.setGradientType(Integer.parseInt(xmlParser.nextText()));
                                break;

                            case "orientation":
                                String orientation = xmlParser.nextText();
                                // An empty orientation element means top to bottom.
                                if (TextUtils.isEmpty(orientation)) {
                                    gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                                } else {
                                    GradientDrawable.Orientation gradientOrientation;
                                    // Codes move the gradient's start point clockwise in 45 degree
                                    // steps from the top: 0 top, 1 top right, 2 right, and so on
                                    // to 7 top left; unknown codes fall back to top to bottom.
                                    switch (Integer.parseInt(orientation)) {
                                        case 1:
                                            gradientOrientation = GradientDrawable.Orientation.TR_BL;
                                            break;

                                        case 2:
                                            gradientOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
                                            break;

                                        case 3:
                                            gradientOrientation = GradientDrawable.Orientation.BR_TL;
                                            break;

                                        case 4:
                                            gradientOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
                                            break;

                                        case 5:
                                            gradientOrientation = GradientDrawable.Orientation.BL_TR;
                                            break;

                                        case 6:
                                            gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
                                            break;

                                        case 7:
                                            gradientOrientation = GradientDrawable.Orientation.TL_BR;
                                            break;

                                        case 0:
                                        default:
                                            gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
                                            break;
                                    }
                                    gradient.setOrientation(gradientOrientation);
                                }
                                break;

                            case "corner_radius":
                                // The radius is in pixels and applies to all four corners.
                                gradient.setCornerRadius(Float.parseFloat(xmlParser.nextText()));
                                break;

                            case "colors":
                                // String.split takes a regex, and a bare | would split between
                                // every character, so the separator is quoted. Example:
                                // #FF0000|#0000FF yields two parsed colors in that order.
                                String[] colorStringArray = xmlParser.nextText().split(Pattern.quote("|"));
                                int[] colors = new int[colorStringArray.length];
                                for (int i = 0, len = colors.length; i < len; i++) {
                                    colors[i] = Color.parseColor(colorStringArray[i]);
                                }
                                gradient.setColors(colors);
                                break;
                        }
                        break;

                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Unlike the other parsers, a read or XML error here discards the partly built
            // gradient.
            return null;
        }

        return gradient;
    }
}
