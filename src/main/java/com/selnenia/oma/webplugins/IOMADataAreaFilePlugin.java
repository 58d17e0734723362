package com.selnenia.oma.webplugins;

/**
 * Interface for implementing web dispatching infrastructure. This interface,
 * when subclassed, provides a means to automatically dispatch requests into the
 * web plugin. This version delivers data from a file, not XSL.
 * 
 */
public interface IOMADataAreaFilePlugin {
	// This is an empty interface that is used to convert default web plug into
	// file handling class
}
