/*
 * Exercises FileUtils lookups from three places: a classpath resource, an absolute path to a file
 * written into a JUnit temporary directory, and a resource visible only to a separate class loader
 * passed in through a Class argument. Missing files must surface as UtilsException.
 */
package com.veltanex.utils.cmutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltanex.utils.cmutils.exception.UtilsException;

class FileUtilsTest {

	@Test
	void loadsFromClasspathOrPathAndRefusesMissingFiles(@TempDir Path dir) throws Exception {
		// Passes only if a resource app.properties containing name=backend is on the test
		// classpath.
		assertEquals("backend", FileUtils.loadProperties("app.properties").getProperty("name"));

		Path file = Files.writeString(dir.resolve("local.properties"), "name=local\n");
		assertEquals("local", FileUtils.loadProperties(file.toString()).getProperty("name"));
		assertEquals(file.toFile(), FileUtils.loadFile(file.toString()));

		Files.writeString(dir.resolve("plugin.properties"), "name=plugin\n");
		URL classes = FileUtilsTest.class.getProtectionDomain().getCodeSource().getLocation();
		// The null parent stops this loader from delegating to the application loader, so
		// plugin.properties can be found only through classes it defines itself. The compiled test
		// classes are included so that FileUtilsTest can be loaded through it.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL(), classes }, null)) {
			Class<?> plugin = loader.loadClass(FileUtilsTest.class.getName());
			// The default loader cannot see the temporary directory, so this result shows the
			// lookup went through the loader of the class passed in.
			assertEquals("plugin", FileUtils.loadProperties("plugin.properties", plugin).getProperty("name"));
		}

		assertThrows(UtilsException.class, () -> FileUtils.loadFile(dir.resolve("missing.txt").toString()));
		assertThrows(UtilsException.class, () -> FileUtils.loadProperties("missing.properties"));
	}
}
