package com.selnenia.oma.common;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;

import unnamed.StylesheetTransformer;

/**
 * Loads a stylesheet, given as a file path or as the inline stylesheet text
 * that OMACSUtil.buildTempXSL makes, on first use, and applies it.
 */
public class OMAStylesheetLoader extends StylesheetTransformer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String stylesheet;
	private transient boolean loaded = false;

	public OMAStylesheetLoader(String stylesheet)
	{
		this.stylesheet = stylesheet;
	}

	public synchronized void process(Reader reader, Writer writer) throws InstantiationException, Exception
	{
		if (!loaded)
		{
			if (stylesheet.startsWith("<?xml"))
				load(new StringReader(stylesheet));
			else
				load(stylesheet);
			loaded = true;
		}
		super.process(reader, writer);
	}
}
