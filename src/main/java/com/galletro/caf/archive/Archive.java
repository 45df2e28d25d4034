package com.galletro.caf.archive;

import java.io.File;

/**
 * A deployed application archive.
 */
public interface Archive {
    /** The file at a path relative to the archive, or null when it has none. */
    File getFile(String path);
}
