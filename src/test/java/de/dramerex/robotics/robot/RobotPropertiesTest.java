/*
 * Tests how Robot.loadProperties merges property files. The keys robot.properties.extra and
 * robot.properties.resource name further files whose values override the file that names them, and
 * each later load overrides earlier ones. A relative name is looked up on disk before the
 * classpath. Before each test a uniquely named resource is written into the test classes
 * directory; afterwards it and any file of that name in the working directory are deleted.
 */
package de.dramerex.robotics.robot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dramerex.robotics.util.Settings;

class RobotPropertiesTest {

	@TempDir
	File dir;

	/** A classpath resource of a unique name, placed beside the test classes. */
	private final String resourceName = "robot-test-" + System.nanoTime() + ".properties";
	/**
	 * Set in createResource, because the classes directory is known only at run time.
	 */
	private File resource;
	/** A file of the same name in the working directory, written by one test only. */
	private final File shadow = new File(resourceName);

	/**
	 * Writes in ISO-8859-1, the encoding Properties.load uses for streams. Backslashes are turned
	 * into slashes because a backslash in a properties value is an escape character and would
	 * corrupt a Windows path written into main.properties.
	 */
	private static String write(File file, String... lines) throws IOException {
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.ISO_8859_1));
		return file.getPath().replace('\\', '/');
	}

	@BeforeEach
	void createResource() throws Exception {
		// The code source location of the test classes is a directory on the classpath, so a file
		// written there can be loaded as a resource by name.
		File classes = Paths.get(RobotPropertiesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.toFile();
		resource = new File(classes, resourceName);
		write(resource, "source=classpath", "classpath.only=yes");
	}

	@AfterEach
	void deleteFiles() throws IOException {
		Files.deleteIfExists(resource.toPath());
		Files.deleteIfExists(shadow.toPath());
	}

	@Test
	void loadsNestedFilesAndLetsLaterLoadsOverride() throws Exception {
		String extra = write(new File(dir, "extra.properties"), "speed=2.5", "extra=1");
		String main = write(new File(dir, "main.properties"), "speed=1.5", "source=main", "name=Scitos",
				"robot.properties.extra=" + extra, "robot.properties.resource=" + resourceName);
		String later = write(new File(dir, "later.properties"), "speed=3");

		Robot robot = new Robot();
		robot.loadProperties(main);
		// This Settings instance is read again after the later load and shows its values, so it is
		// not a snapshot.
		Settings settings = robot.getSettings();
		// Nested files override the file naming them; a name with no file on disk is read from the
		// classpath.
		assertEquals(2.5, settings.getDouble("speed", 0), 1e-12);
		assertEquals(1, settings.getInt("extra", 0));
		assertEquals("classpath", settings.getString("source", null));
		assertEquals("yes", settings.getString("classpath.only", null));

		// later.properties sets only speed, so name keeps the value from main.properties.
		robot.loadProperties(later);
		assertEquals(3.0, settings.getDouble("speed", 0), 1e-12);
		assertEquals("Scitos", robot.getProperties().getProperty("name"));

		// The copy shows that the two failing loads below leave the loaded properties unchanged.
		Properties before = (Properties) robot.getProperties().clone();
		assertThrows(FileNotFoundException.class, () -> robot.loadProperties(new File(dir, "none.properties").getPath()));
		// This name is neither on disk nor on the classpath.
		assertThrows(FileNotFoundException.class, () -> robot.loadProperties("no-such-" + resourceName));
		assertEquals(before, robot.getProperties());
	}

	@Test
	void aFileOnDiskComesBeforeTheClasspathResourceOfTheSameName() throws Exception {
		// Relative names are looked up in the working directory first.
		write(shadow, "source=disk");
		Robot robot = new Robot();
		// The shadow file and the classpath resource share this name, and only the disk file's
		// keys appear.
		robot.loadProperties(resourceName);
		assertEquals("disk", robot.getSettings().getString("source", null));
		assertNull(robot.getSettings().getString("classpath.only", null));
	}
}
