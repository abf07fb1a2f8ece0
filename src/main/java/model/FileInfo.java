/*
 * An immutable pair of a picked file's display name and its byte size, boxed so that the size can
 * be null.
 */
package model;

/**
 * Name and size in bytes of a picked file.
 */
public final class FileInfo {
    public final String fileName;
    public final Long fileSize;

    public FileInfo(String fileName, Long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }
}
