package com.selnenia.oma.webplugins;

/**
 * Interface for implementing web dispatching infrastructure. This interface,
 * when subclassed, provides a means to automatically dispatch requests into the
 * web plugin.
 * 
 */
public interface IOMADataAreaWebPlugin {
	// This is an empty interface that is used to convert default web plug into
	// data area plug (wrapped in XSL)
}
