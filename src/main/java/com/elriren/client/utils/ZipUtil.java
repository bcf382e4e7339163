/*
 * Writes a single file into a new zip archive, and extracts archives into a directory, streaming
 * the bytes through FileUtils.copy. unzip resolves each entry against the canonical path of the
 * target directory and refuses any entry that would land outside it. It creates parent folders as
 * needed and fails on an archive that yields no file.
 */
package com.elriren.client.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** Zips one file into {@code zipPath}; the entry is named after the file. */
    public static void zip(String srcFile, String zipPath) throws IOException {
        File src = new File(srcFile);
        // An existing archive at zipPath is overwritten; closing the zip stream at the end of the
        // block also finishes the archive.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
             InputStream in = new FileInputStream(src)) {
            // Only the base name is stored, so /a/b/log.txt becomes the entry log.txt.
            out.putNextEntry(new ZipEntry(src.getName()));
            FileUtils.copy(in, out);
            out.closeEntry();
        }
    }

    /** Extracts every file entry into {@code destDir}; returns the path of the last file extracted. */
    public static String unzip(String zipPath, String destDir) throws IOException {
        File dir = new File(destDir);
        dir.mkdirs();
        // The trailing separator stops a sibling such as /data/out2 from passing a prefix test
        // against /data/out.
        String canonicalDir = dir.getCanonicalPath() + File.separator;
        String last = null;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // An entry such as ../x resolves outside dir and stops the whole extraction; files
                // already written stay on disk.
                if (!out.getCanonicalPath().startsWith(canonicalDir)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before any directory entry for its folder, so its parent
                // is created here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // The zip stream reports its end at the end of the current entry, so reading
                    // it to the end writes only this entry.
                    FileUtils.copy(in, os);
                }
                last = out.getAbsolutePath();
            }
        }
        // Also thrown when the archive holds only directory entries.
        if (last == null) {
            throw new IOException("empty zip " + zipPath);
        }
        return last;
    }
}
