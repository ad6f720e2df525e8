/*
 * The kinds of file FileTypeResolver maps extensions to; other catches everything else.
 */
package com.dranezo.unrar.model;

public enum FileType {
    pdf,
    image,
    video,
    doc,
    excel,
    ppt,
    zip,
    rar,
    sevenZip,
    music,
    html,
    txt,
    apk,
    other
}
