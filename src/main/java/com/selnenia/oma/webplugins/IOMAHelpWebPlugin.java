package com.selnenia.oma.webplugins;

/**
 * Interface for implementing web dispatching infrastructure. This interface,
 * when subclassed, provides a means to automatically dispatch requests into the
 * web plugin. This empty interface marks help web plugins.
 * 
 */
public interface IOMAHelpWebPlugin {
}
