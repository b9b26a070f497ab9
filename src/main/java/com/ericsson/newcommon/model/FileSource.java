package com.ericsson.newcommon.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Represents a file which can be provided as a data source in various forms
 */
public class FileSource {
    private File file;

    public FileSource(File file) {
        this.file = file;
    }

    /**
     * Read from the file each call; a missing file gives 0 rather than an error.
     */
    public long getLength() {
        return this.file.length();
    }

    public String getName() {
        return this.file.getName();
    }

    /**
     * Each call opens a new stream that the caller must close.
     */
    public InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
