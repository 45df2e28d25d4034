/*
 * Checks that IDLUtils.getFullIDLPath finds an IDL file in a temporary deployed folder, by
 * relative name and by paar:/app/ URL, and otherwise keeps the given path.
 */
package com.galletro.adapters.rest;

import static org.junit.Assert.assertEquals;

import com.galletro.caf.archive.FolderArchive;
import com.galletro.caf.context.DefaultInitContext;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An IDL name resolved against the deployed folder.
 */
public class IDLUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void idlIsFoundByRelativeNameAndPaarUrlElseThePlainPathIsKept() throws Exception {
        File idl = new File(folder.newFolder("idl"), "a.idl");
        idl.createNewFile();
        DefaultInitContext ctx = new DefaultInitContext(new FolderArchive(folder.getRoot()), null);

        // The expected path has each space written as %20, since the temporary folder's path may
        // contain spaces. The unresolvable "no such/b.idl" is returned with the same encoding.
        assertEquals(idl.getPath().replace(" ", "%20"), IDLUtils.getFullIDLPath("idl/a.idl", ctx));
        assertEquals(idl.getPath().replace(" ", "%20"), IDLUtils.getFullIDLPath("paar:/app/idl/a.idl", ctx));
        assertEquals("no%20such/b.idl", IDLUtils.getFullIDLPath("no such/b.idl", ctx));
    }
}
