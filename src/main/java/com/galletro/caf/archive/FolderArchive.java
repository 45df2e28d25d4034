/*
 * Resolves archive paths against a folder on disk and returns the file only if it exists,
 * otherwise null.
 */
package com.galletro.caf.archive;

import java.io.File;

/**
 * An application deployed as a folder.
 */
public class FolderArchive implements Archive {
    private final File folder;

    public FolderArchive(File folder) {
        this.folder = folder;
    }

    public File getFile(String path) {
        File file = new File(folder, path);
        return file.exists() ? file : null;
    }
}
