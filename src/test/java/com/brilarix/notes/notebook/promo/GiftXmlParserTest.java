/*
 * Parses a small inline XML gift list of five apps and checks which apps survive the filter and
 * what texts the first one keeps. The list mixes an untyped entry, an entry of type 0, an entry of
 * type 1, the running app's own package and an entry with no package, so one parse covers each
 * rule of the filter.
 */
package com.brilarix.notes.notebook.promo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brilarix.notes.notebook.AppTest;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.GiftXmlParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The gift list keeps the apps of its type that are not installed, with their texts. */
public class GiftXmlParserTest extends AppTest {
    @Test
    public void keepsTheUninstalledAppsOfItsType() throws Exception {
        // Under Robolectric the running application counts as installed, so an entry with its
        // package name has to be dropped.
        Context context = RuntimeEnvironment.getApplication();
        String xml = "<apps>"
                + "<app><package> com.example.a </package><title>A</title><info>About A</info>"
                + "<info_key>a</info_key><icon>https://gift.example/a.png</icon></app>"
                + "<app type=\"1\"><package>com.example.other</package><title>Other type</title></app>"
                + "<app><package>" + context.getPackageName() + "</package><title>This app</title></app>"
                + "<app><title>No package</title></app>"
                + "<app type=\"0\"><package>com.example.b</package><title>B</title></app>"
                + "</apps>";
        // The parser is built for type 0 and reads the list from UTF-8 bytes, as it would read a
        // downloaded body.
        ArrayList<GiftEntity> gifts = new GiftXmlParser(context, 0)
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // Only A and B survive, in document order: the entry with no type attribute is kept
        // alongside the one marked 0, and A's padded package comes back trimmed.
        assertEquals(2, gifts.size());
        GiftEntity a = gifts.get(0);
        assertEquals("com.example.a", a.getPackageName());
        assertEquals("A", a.getTitle());
        assertEquals("About A", a.getApp_info());
        assertEquals("a", a.getAppInfoKey());
        assertEquals("https://gift.example/a.png", a.getIconUrl());
        assertEquals("com.example.b", gifts.get(1).getPackageName());
    }
}
