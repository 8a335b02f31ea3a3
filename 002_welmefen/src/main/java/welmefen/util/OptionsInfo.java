/*
 * Keeps string options in a Hashtable that can be loaded from and saved to a text file of
 * name=value lines, whose path comes from the constructor or setFile. readOptions merges the
 * file's entries into the table and writeOptions rewrites the whole file from it; a null path
 * makes both do nothing.
 */
package welmefen.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class OptionsInfo {
	private String file = null;
	private Hashtable options = null;

	public OptionsInfo() {
		options = new Hashtable();
	}

	public OptionsInfo(String path) {
		options = new Hashtable();
		file = path;
	}

	public synchronized void readOptions() {
		if (file == null)
			return; // no file to load

		BufferedReader reader = null;
		try {
			reader = new BufferedReader( new FileReader(file));
			String line = null;
			do {
				line = reader.readLine();

				if (line != null) {
					String name = null, value = null;
					int equals = line.indexOf("=");

					// Splits at the first '=', so "size=12" gives name "size" and value "12". A
					// line with no '=', or with '=' as its last character such as "a=", is
					// skipped.
					if (equals < 0 || equals >= (line.length() - 1))
						continue;

					name = line.substring(0,equals);
					value = line.substring(equals+1);

					// Keys read from the file replace any existing values, and keys absent from
					// the file are kept.
					options.put(name, value);
				}

			} while (line != null);
		} catch (FileNotFoundException e) {
			// just do nothing, the properties file hasn't been written yet
		} catch (Exception e) {
			// something went wrong....
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					// ignore close errors
				}
			}
		}
	}

	public synchronized boolean writeOptions() {
		if (file == null)
			return false; // no file to write

		try {
			// Opening the stream truncates the file. Entries are written in Hashtable enumeration
			// order, which is unspecified.
			PrintWriter writer = new PrintWriter(new FileOutputStream(file));
			String line = null;
			Enumeration keys = options.keys();

			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				writer.println( key + "=" + options.get(key));
			}

			writer.flush();
			writer.close();
			writer = null;
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	public synchronized String getOption(String name) {
		return (String)options.get(name);
	}

	public synchronized void setOption(String name, String value) {
		// A null value is ignored because Hashtable rejects null values.
		if (value != null)
			options.put(name, value);
	}

	public String getFile() {
		return file;
	}

	public void setFile(String path) {
		file = path;
	}

	public boolean isEmpty() {
		return options.isEmpty();
	}
}
