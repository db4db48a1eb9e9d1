/*
 * Holds a file handle together with a separate name string, both as public mutable fields.
 */
package com.torvilor.weimai.attachment;

import java.io.File;

public class FileInfo {
    public File file;
    public String name;
}
