package com.selnenia.oma.common;

import java.util.Locale;

/**
 * Locale and charset of the languages that the console supports.
 */
public class Util
{
	private static final String[] supportedLanguages = { "en", "de", "es", "fr", "ja", "zh" };

	/**
	 * Returns the locale of a language tag such as en-US or de;q=0.8
	 */
	public static Locale getLocaleForLanguage(String language)
	{
		String tag = language.trim();
		int index = tag.indexOf(';');
		if (index != -1)
			tag = tag.substring(0, index).trim();
		index = tag.indexOf('-');
		if (index == -1)
			index = tag.indexOf('_');
		if (index == -1)
			return new Locale(tag.toLowerCase());
		return new Locale(tag.substring(0, index).toLowerCase(), tag.substring(index + 1).toUpperCase());
	}

	/**
	 * Returns the Java charset name for the locale, or null if its language is not supported.
	 */
	public static String getCharsetForLocale(Locale locale)
	{
		for (int i = 0; i < supportedLanguages.length; i++)
		{
			if (supportedLanguages[i].equals(locale.getLanguage()))
				return "UTF-8";
		}
		return null;
	}
}
