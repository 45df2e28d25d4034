/*
 * Resolves an IDL name to a path string using the Archive held in an InitContext. A paar: name
 * that parses as a URL is returned unchanged; otherwise the prefix and first path segment are
 * dropped and the rest is looked up in the archive. A null name or no Archive gives null.
 */
package com.galletro.adapters.rest;

import com.galletro.caf.archive.Archive;
import com.galletro.caf.context.InitContext;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IDLUtils {
    private static Log LOG = LogFactory.getLog(IDLUtils.class);

    /**
     * Returns full IDL path based on relative uri
     */
    public static String getFullIDLPath(String idlName, InitContext initCtx) {
        String idlUri = null;

        if (idlName != null) {
            Archive archive = (Archive)initCtx.getProperty(Archive.class);
            if (archive != null) {
                String idlPath = idlName;
                String PAAR = "paar:";
                if (idlName.startsWith(PAAR)) {
                    try {
                        new URL(idlName);
                        return idlName;
                    } catch (MalformedURLException e) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("PAAR URL could not be opened. Trying relative path.", e);
                        }
                        String path = idlName.substring(PAAR.length());
                        // For paar:/abc/x/y.idl the path is /abc/x/y.idl, indexOf('/', 1) is 4,
                        // giving x/y.idl; with no second slash indexOf gives -1, so the whole path
                        // is kept.
                        idlPath = path.substring(path.indexOf('/', 1) + 1);
                    }

                } else {
                    idlPath = idlName;
                }
                // If the archive has no entry, a File with the same path string is used, so with
                // an Archive present a non-null result is always returned.
                File idlFile = archive.getFile(idlPath);
                if (idlFile == null) {
                    idlFile = new File(idlPath);
                }

                if (idlFile != null) {
                    idlUri = idlFile.getPath();
                }
            }
        }
        // For example my dir/a.idl becomes my%20dir/a.idl; other characters are untouched, and a
        // URL returned earlier skips this step.
        if (idlUri != null) {
            // Replace any spaces with %20
            idlUri = idlUri.replace(" ", "%20");
        }
        return idlUri;
    }
}
