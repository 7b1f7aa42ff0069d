/*
 * Loads a Properties object or a File from a path, trying the classpath before the file system.
 * The public loaders reject a null or empty path with IllegalArgumentException, delegate to
 * getResource or getFile, and wrap checked failures in UtilsException. getResource tries four
 * lookups in order: the class loader, the class with a separator-prefixed name, the path as a
 * relative file, and then the separator-prefixed file.
 */
package com.veltanex.utils.cmutils;

import com.veltanex.utils.cmutils.exception.UtilsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FileUtils {
	private FileUtils() {
		// blocked constructor for util class
	}

	public static Properties loadProperties(String path) throws UtilsException {
		if (NullEmptyUtils.isNullorEmpty(path))
			throw new IllegalArgumentException("file name or path cannot be null or empty");
		try {
			// Using FileUtils.class means the lookup goes through this library's own class loader,
			// not the caller's.
			return loadProperties(getResource(path, FileUtils.class), path);
		} catch (IOException e) {
			throw new UtilsException(e);
		}
	}

	public static File loadFile(String path) throws UtilsException {
		if (NullEmptyUtils.isNullorEmpty(path))
			throw new IllegalArgumentException("file name or path cannot be null or empty");
		try {
			return getFile(path);
		} catch (FileNotFoundException e) {
			throw new UtilsException(e);
		}
	}

	/**
	 * A null stream raises IllegalStateException, which is unchecked, rather than UtilsException.
	 */
	private static Properties loadProperties(InputStream is, String path) throws IOException {
		if (null == is)
			throw new IllegalStateException("property file not found at " + path);
		Properties p = new Properties();
		p.load(is);
		return p;
	}

	public static Properties loadProperties(String path, Class<?> cls)
			throws UtilsException {
		if (NullEmptyUtils.isNullorEmpty(path))
			throw new IllegalArgumentException("file name or path cannot be null or empty");
		try {
			return loadProperties(getResource(path, cls), path);
		} catch (IOException | UtilsException e) {
			throw new UtilsException(e);
		}
	}

	public static InputStream getResource(String fileName, Class<?> cls) throws UtilsException {
		try {
			InputStream is = cls.getClassLoader().getResourceAsStream(fileName);
			if (is == null) {
				is = cls.getResourceAsStream(File.separator + fileName);

				if (is == null) {
					File f = new File(fileName);
					if (f.exists())
						is = new FileInputStream(f);
					// This last fallback either opens the stream or throws FileNotFoundException,
					// which becomes UtilsException, so a missing resource ends in an exception
					// rather than a null return.
					if (is == null) {
						f = new File(File.separator + fileName);
						is = new FileInputStream(f);
					}
				}
			}
			return is;
		} catch (FileNotFoundException e) {
			throw new UtilsException(e);
		}

	}

	/**
	 * The path is tried as given and then with a separator in front; on Unix,
	 * "conf/app.properties" falls back to "/conf/app.properties".
	 */
	private static File getFile(String fileName) throws FileNotFoundException {
		File f = new File(fileName);
		if (!f.exists())
			f = new File(File.separator + fileName);
		if (!f.exists())
			throw new FileNotFoundException("file " + fileName + " not found");
		return f;
	}
}
