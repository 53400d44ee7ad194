/*
 * Packs a directory tree into a zip beside it and unpacks zip archives from a file or a stream.
 * zipDir drives the recursive zipFile, which writes one entry per folder and per file under a root
 * path; both unZipDir variants place each entry through newFile, which refuses entries whose
 * canonical path falls outside the destination. IO errors are swallowed, so a returned File does
 * not prove the work finished.
 */
package com.brilarix.notes.notebook.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {


    /**
     * Writes source plus ".zip" beside source, e.g. /a/notes gives /a/notes.zip with entries under
     * notes/; that File is returned even when zipping failed.
     */
    public static File zipDir(File source) {
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        File zipFile = null;
        try {
            zipFile = new File(source + ".zip");
            fileOutputStream = new FileOutputStream(zipFile);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            zipFile(source, source.getName(), zipOutputStream);
        } catch (Throwable exp) {
        } finally {
            try {
                // The zip stream is closed first so it can write the archive's closing records
                // before the file stream goes away.
                closeStream(zipOutputStream); //关闭流
                closeStream(fileOutputStream);
            } catch (Throwable e) {

            }
        }
        return zipFile;
    }

    /**
     * Hidden files and folders are skipped. A folder adds an entry ending in the separator and
     * recurses with rootPath extended by each child's name; a file adds an entry named rootPath
     * and streams its bytes into it.
     */
    public static void zipFile(File source, String rootPath, ZipOutputStream zos) throws Throwable {
        // 剔除隐藏文件
        if (source.isHidden()) return;

        if (source.isDirectory()) { //文件夹，则递归文件下得每个文件
            if (rootPath.endsWith(File.separator)) {
                zos.putNextEntry(new ZipEntry(rootPath));
            } else {
                // 建立zip条目
                zos.putNextEntry(new ZipEntry(rootPath + File.separator));
            }
            zos.closeEntry();

            final File[] files = source.listFiles();
            // An unreadable folder keeps its own entry but contributes no children.
            if (files == null) {
                return;
            }
            for (File file : files) {
                zipFile(file, rootPath + File.separator + file.getName(), zos);
            }
        } else {
            // Something that is not a regular file is created empty first so the input stream can
            // open it.
            if (!source.isFile())
                source.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(source);
            //没有就新建一个空的Zip文件结点
            ZipEntry zipEntry = new ZipEntry(rootPath);
            zos.putNextEntry(zipEntry);

            //开始写入文件流
            int len;
            byte[] buffer = new byte[1024];
            //循环读取流
            while ((len = fileInputStream.read(buffer)) >= 0) {
                zos.write(buffer, 0, len);
            }
            fileInputStream.close();
        }
    }

    public static void closeStream(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }


    /**
     * Accepts only an existing file whose name ends in .zip, otherwise returns null. Entries land
     * in the zip's parent folder and the result is that folder plus the zip's name without
     * extension, e.g. /a/notes.zip gives /a/notes, the root that zipDir writes.
     */
    public static File unZipDir(File source) {
        File destDir = null;
        byte[] buffer = new byte[1024];
        ZipEntry entry;
        ZipInputStream stream = null;
        if (source != null && source.isFile() && source.getName().endsWith(".zip")) {
            try {
                destDir = source.getParentFile();
                stream = new ZipInputStream(new FileInputStream(source));

                entry = stream.getNextEntry();
                while (entry != null) {
                    // An entry refused by newFile throws IOException, which ends the whole
                    // extraction.
                    File currentFile = newFile(destDir, entry);
                    // Names with a trailing separator are folders: they are created and skipped.
                    // File entries are written without creating parent folders, so each parent
                    // entry must come earlier in the archive, as zipFile writes them.
                    if (entry.getName().endsWith(File.separator)) {

                        if (!currentFile.exists())
                            currentFile.mkdirs();
                        entry = stream.getNextEntry();
                        continue;
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(currentFile);
                    int count;
                    try {
                        // read stops at the end of the current entry, so only that entry's bytes
                        // reach this file.
                        while ((count = stream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    } finally {
                        closeStream(fileOutputStream);
                    }
                    // 读取下一个ZIP文件
                    entry = stream.getNextEntry();
                }
                stream.closeEntry();
            } catch (IOException exp) {
            } finally {
                //关闭流
                closeStream(stream);
            }
            String name = source.getName();
            // The last dot always exists here because the name was checked to end with .zip.
            destDir = new File(destDir, name.substring(0, name.lastIndexOf('.')));
        }
        return destDir;
    }

    /**
     * Extracts a zip stream into destDir and returns destDir/name, where name is the root the
     * caller expects the archive to produce; a null stream gives null, and an extraction error
     * still returns that path. Closing the zip stream at the end also closes is.
     */
    public static File unZipDir(InputStream is, File destDir, String name) {
        File result = null;
        ZipInputStream stream = null;
        if (is == null) return result;
        byte[] buffer = new byte[1024];
        try {
            stream = new ZipInputStream(is);
            ZipEntry entry = stream.getNextEntry();
            while (entry != null) {
                File currentFile = newFile(destDir, entry);
                if (entry.getName().endsWith(File.separator)) {

                    if (!currentFile.exists())
                        currentFile.mkdirs();
                    entry = stream.getNextEntry();
                    continue;
                }
                FileOutputStream fileOutputStream = new FileOutputStream(currentFile);
                int count;
                try {
                    while ((count = stream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                } finally {
                    closeStream(fileOutputStream);
                }
                // 读取下一个ZIP文件
                entry = stream.getNextEntry();
            }
            stream.closeEntry();
        } catch (IOException ignored) {
        } finally {
            //关闭流
            closeStream(stream);
        }
        result = new File(destDir, name);
        return result;
    }

    /**
     * Resolves an entry under destinationDir and throws IOException when its canonical path leaves
     * it: entry ../x in /a/out resolves to /a/x and is refused, and the appended separator keeps
     * /a/outside from passing as inside /a/out.
     */
    public static File newFile(File destinationDir, ZipEntry zipEntry) throws IOException {
        File destFile = new File(destinationDir.getPath(), zipEntry.getName());

        String destDirPath = destinationDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();

        // Reject entries that would land outside the destination directory
        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw new IOException("fail: " + zipEntry.getName());
        }

        return destFile;
    }
}
