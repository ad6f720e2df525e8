/*
 * Maps a file name to a FileType by its extension; the browser uses it to decide which rows open
 * as archives, and ArchiveListing uses it to choose a reader.
 */
package com.dranezo.unrar.util;

import com.dranezo.unrar.model.FileType;

public class FileTypeResolver {
    /**
     * The text after the last dot, "" when the name has none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz", "name." gives "" and ".zip" gives
        // "zip".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static FileType getFileType(String name) {
        // The extension is lower-cased first, so "e.PDF" maps to pdf; no extension or an unlisted
        // one maps to other.
        switch (getExtension(name).toLowerCase()) {
            case "pdf":
                return FileType.pdf;
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
            case "webp":
                return FileType.image;
            case "avi":
            case "mp4":
            case "mkv":
            case "3gp":
            case "mov":
                return FileType.video;
            case "doc":
            case "docx":
            case "odt":
                return FileType.doc;
            case "xls":
            case "xlsx":
            case "ods":
                return FileType.excel;
            case "ppt":
            case "pptx":
            case "odp":
                return FileType.ppt;
            case "zip":
                return FileType.zip;
            case "rar":
                return FileType.rar;
            case "7z":
                return FileType.sevenZip;
            case "mp3":
            case "wav":
            case "ogg":
            case "flac":
            case "m4a":
                return FileType.music;
            case "htm":
            case "html":
                return FileType.html;
            case "txt":
                return FileType.txt;
            case "apk":
                return FileType.apk;
            default:
                return FileType.other;
        }
    }
}
