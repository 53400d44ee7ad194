/*
 * Reads the whole asset as UTF-8, removes comments, cuts the text at every semicolon and keeps the
 * trimmed, non-blank pieces in file order.
 */
package com.brilarix.notes.notebook.database;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Splits an SQL asset into its statements. Statements end with ";" and "--" starts a comment
 * that runs to the end of the line.
 */
public class SqlParser {

    public static List<String> parseSqlFile(String sqlFile, AssetManager assetManager) throws IOException {
        String sql;
        try (InputStream is = assetManager.open(sqlFile)) {
            sql = IOUtils.toString(is, StandardCharsets.UTF_8);
        }
        List<String> statements = new ArrayList<>();
        // "CREATE TABLE a(x); -- note\n;" gives just "CREATE TABLE a(x)". The comment is removed
        // first, and then the blank piece between the semicolons is dropped.
        for (String statement : sql.replaceAll("--[^\n]*", "").split(";")) {
            if (!statement.trim().isEmpty()) {
                statements.add(statement.trim());
            }
        }
        return statements;
    }
}
