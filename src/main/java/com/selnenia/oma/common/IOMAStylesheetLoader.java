/*
 * Declares a stylesheet loader that takes a stylesheet from a path or Reader and processes Reader
 * input into a Writer.
 */
package com.selnenia.oma.common;

import java.io.Reader;
import java.io.Writer;

public interface IOMAStylesheetLoader {
    public void process(Reader reader, Writer writer) throws InstantiationException, Exception;
    public void load(String stylesheetPath) throws Exception;
    public void load(Reader reader) throws Exception;
}
