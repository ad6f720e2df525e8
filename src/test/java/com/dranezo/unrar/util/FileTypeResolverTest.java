/*
 * Checks that getFileType reads only the last extension, in any letter case, and that a name
 * without a dot has an empty extension.
 */
package com.dranezo.unrar.util;

import static org.junit.Assert.assertEquals;

import com.dranezo.unrar.model.FileType;

import org.junit.Test;

public class FileTypeResolverTest {
    @Test
    public void readsTheTypeFromTheLastExtensionInAnyCase() {
        // The ".tar" part is ignored and only the final ".7Z" counts.
        assertEquals(FileType.sevenZip, FileTypeResolver.getFileType("a.tar.7Z"));
        assertEquals(FileType.rar, FileTypeResolver.getFileType("B.RaR"));
        assertEquals(FileType.zip, FileTypeResolver.getFileType("c.zip"));
        assertEquals(FileType.pdf, FileTypeResolver.getFileType("d.PDF"));
        assertEquals(FileType.other, FileTypeResolver.getFileType("e.unknown"));
    }

    @Test
    public void aNameWithoutADotHasNoExtension() {
        assertEquals("", FileTypeResolver.getExtension("README"));
        // A bare "zip" is not taken as its own extension.
        assertEquals(FileType.other, FileTypeResolver.getFileType("zip"));
    }
}
