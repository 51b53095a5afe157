/*
 * Writes zip archives from files and folder trees and extracts them, all through one buffered copy
 * loop. zip and zipFiles both feed the recursive add, which walks folders depth-first and names
 * each entry by its path under the top-level item's own name. zip turns an IOException into false,
 * while zipFiles throws it. unzip reads entries in order and stops at the first one whose
 * canonical path lies outside the destination, leaving the files already extracted in place.
 */
package com.renvizo.common.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Zipping files and folders, and unzipping. */
public final class ZipUtils {

    /** A folder (or file) to zip, with an optional filter for the files in it. */
    public static final class Entry {
        public final String path;
        public final FileFilter filter;

        public Entry(String path, FileFilter filter) {
            this.path = path;
            this.filter = filter;
        }
    }

    private ZipUtils() {
    }

    /**
     * Copies in to out in 8 KB chunks until end of stream. Neither stream is closed here, so the
     * zip output stays open for the next entry and the zip input stays on its current entry.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Folders add no entries of their own, so an empty folder leaves no trace in the archive. The
     * filter is tested on files only and is passed down to every level. Example: a folder "logs"
     * holding "a.txt" gives the entry "logs/a.txt".
     */
    private static void add(ZipOutputStream zos, File file, String name, FileFilter filter) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder can't be read; the folder is skipped rather
            // than failing the archive.
            if (children == null) {
                return;
            }
            for (File child : children) {
                add(zos, child, name + "/" + child.getName(), filter);
            }
        } else if (file.isFile() && (filter == null || filter.accept(file))) {
            // A second entry with the same name makes putNextEntry throw a ZipException, which is
            // an IOException.
            zos.putNextEntry(new ZipEntry(name));
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                copy(in, zos);
            }
            zos.closeEntry();
        }
    }

    /** Zips each entry (a folder under its own name) into one archive; true when written. */
    public static boolean zip(String zipPath, List<Entry> entries) {
        File out = new File(zipPath);
        // A bare file name has no parent folder to create.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            for (Entry e : entries) {
                File f = new File(e.path);
                if (f.exists()) {
                    // Missing paths are skipped silently, so true can come back with fewer
                    // entries, or none.
                    add(zos, f, f.getName(), e.filter);
                }
            }
            // The stream is closed after this value is taken; a failure while closing is still
            // caught and gives false.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Zips the files, flat, into the archive. */
    public static void zipFiles(Collection<File> files, String zipPath) throws IOException {
        // Unlike zip, this creates no parent folder and lets failures propagate. A folder passed
        // here is still walked with its relative paths.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File f : files) {
                add(zos, f, f.getName(), null);
            }
        }
    }

    /** Unzips the archive into the folder; false when it can't be read or an entry leaves the folder. */
    public static boolean unzip(File zipFile, File destDir) {
        if (zipFile == null || !zipFile.isFile()) {
            return false;
        }
        destDir.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            // The trailing separator keeps a sibling such as "/data/out2" from passing as inside
            // "/data/out". It also refuses an entry that resolves to destDir itself.
            String root = destDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry such as "../x" is
                // caught here.
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Entries may come without their folder entries, so the parent folder is
                    // created for each file; an existing file is overwritten.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(zis, out);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean unzip(String zipPath, String destDir) {
        return unzip(new File(zipPath), new File(destDir));
    }
}
