/*
 * Accumulates CRLF-terminated lines; each append joins its arguments into one line, and an empty
 * append adds a blank line.
 */
package com.evvalor.cloudsdk.transport;

public class LineBuilder {

    private final StringBuilder builder;

    public LineBuilder() {
        builder = new StringBuilder();
    }

    public void append(String... strings) {
        for (String str : strings) {
            builder.append(str);
        }
        builder.append("\r\n");
    }

    public String build() {
        return builder.toString();
    }

}
