package com.sollavel.FileChooser;

/**
 * One entry of the file chooser: the file name and a line of detail.
 */
public class Option {

    /**
     * Both values are fixed at construction and returned as given, null included.
     */
    private String name;
    private String data;

    public Option(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
