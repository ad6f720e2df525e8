/*
 * Holds everything one zip creation needs: the input files, where to write, optional splitting and
 * the zip4j parameters. CompressDialog fills it in, and CompressTask reads it on a background
 * thread, passing the files, parameters, multipart flag and part size straight to
 * ZipFile.createZipFile.
 */
package com.dranezo.unrar.model;

import net.lingala.zip4j.model.ZipParameters;

import java.io.File;
import java.util.ArrayList;

/**
 * What CompressDialog hands to CompressTask.
 */
public class CompressParams {
    private ArrayList<File> files;
    private String archiveName;
    private String basePath;
    private boolean multipart = false;
    private long partSize = -1;
    private ZipParameters zipParameters;

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public void setArchiveName(String archiveName) {
        this.archiveName = archiveName;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * The zip to write: archiveName in basePath.
     */
    public File getArchiveFile() {
        // basePath and archiveName must both be set before this call; the name is used as given,
        // and no extension is added here.
        return new File(basePath, archiveName);
    }

    public void enableMultipart() {
        multipart = true;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public long getPartSize() {
        return partSize;
    }

    public void setZipParameters(ZipParameters zipParameters) {
        this.zipParameters = zipParameters;
    }

    public ZipParameters getZipParameters() {
        return zipParameters;
    }
}
