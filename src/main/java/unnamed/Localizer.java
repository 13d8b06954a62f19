/*
 * Shared string table for ids that begin with an underscore. It is filled from UTF key/value pairs
 * and read through a lock, and format expands the ids inside text. Loading clears the format cache
 * so that expanded text is rebuilt from the new strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/* Custom localization class. */

public final class Localizer
{
	private static Object lock = new Object();
	private static String language;
	
	private static Hashtable strings = new Hashtable();
	private static Hashtable cache = new Hashtable();
	
	public static String[] locales;
	
	private Localizer()
	{
	}
	
	/* Loads language data from a stream; replaces the existing data if overwrite is set, otherwise merges into it. */
	public static void load(DataInputStream in, boolean overwrite)
	{
		/* Read language file */
		Hashtable hash = new Hashtable();
		String lang = "ULANG";
		
		try
		{
			String key, str;
			
			// Reads pairs until a key starting with '#' or the end of the stream. The pair keyed
			// "lang" sets the language and is not stored.
			while((key = in.readUTF()) != null && (str = in.readUTF()) != null)
			{
				if(key.charAt(0) == '#')
					break;
				
				if(key.equals("lang"))
				{
					lang = str;
					continue;
				}
				else
					hash.put(key, str);
			}
			
			in.close();
		}
		catch(EOFException e)
		{
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		synchronized(lock)
		{
			if(overwrite)
			{
				// Overwrite replaces the table and the language. A merge adds or replaces keys and
				// keeps the current language.
				strings.clear();
				cache.clear();
				strings = hash;
				language = lang;
			}
			else
			{
				cache.clear();
				Enumeration e = hash.keys();
				while(e.hasMoreElements())
				{
					Object key = e.nextElement();
					strings.put(key, hash.get(key));
				}
			}
		}
	}
	
	// Returns the string corresponding to a locale ID.
	public static String lookup(String id)
	{
		// Text not starting with '_' is returned as is. An id that is not found comes back wrapped
		// in "!!" on both sides, which makes it visible on screen.
		if(id.charAt(0) != '_')
			return id;
		
		String str;
		
		synchronized(lock)
		{
			str = (String) strings.get(id);
		}
		
		if(str == null)
			return "!!" + id + "!!";
		
		return str;
	}
  
  public static String format(String text)
  {
	String str = (String)cache.get(text);
	if(str == null)
	{
	  StringBuffer buf = new StringBuffer();
	  // Search for a string ID.
	  // NOTE: Text format is not checked.
	  int i, j;
	  int k = 0;
	  int n = text.length() - 1;

	  while(k <= n && (i = text.indexOf('_', k)) >= 0)
	  {
		buf.append(text.substring(k, i));
	
		// An id is an underscore followed by lowercase letters or digits. "Score _sc1!" becomes
		// "Score " + lookup("_sc1") + "!".
		for(++i, j = i; // Skip underscore
		  j <= n && (
		  Character.isDigit(text.charAt(j)) ||
		  'a' <= (text.charAt(j)) && text.charAt(j) <= 'z');
		  ++j);
	
		if(j > i) // Match
		{
		  buf.append(lookup(text.substring(i - 1, j)));
		  k = j;
		}
		else // Underscore
		{
		  // A lone underscore is copied, together with the next character unless that character is
		  // also an underscore. So "__x" yields "_x".
		  buf.append('_');
		  k = i;
		  if(k <= n && text.charAt(k) != '_')
			buf.append(text.charAt(k));
		  ++k;
		}
	  }
	  if(k <= n) // Add rest of text
		buf.append(text.substring(k));

	  str = buf.toString();
	  cache.put(text, str);
	}
	return str;
  }

	public static int detectLocale()
	{
		String locale;
		
		// Compares the first two letters of the platform locale with the configured locales and
		// falls back to index 0. setLocales must run first if the property is present.
		if((locale = System.getProperty("microedition.locale")) != null)
		{
			String lang = locale.substring(0, 2);
			for(int i = 0; i < locales.length; i++)
				if(locales[i].equals(lang))
					return i;
		}
		
		return 0;
	}

	public static void setLocales(String[] locales)
	{
		Localizer.locales = locales;
	}
	
	public static String getLanguage()
	{
		return language;
	}
}
