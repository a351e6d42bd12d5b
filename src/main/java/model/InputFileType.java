package main.java.model;

/**
 * The kinds of spreadsheet files that can be converted, named after their file extensions.
 */
public enum InputFileType {
    /**
     * The names must equal the upper-case file extensions, because getExtension's result is looked
     * up by name.
     */
    XLS, XLSX, ODS
}
