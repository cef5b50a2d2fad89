/*
 * Builds a file chooser filter from the lowercase suffixes that ImageIO readers and writers
 * report, collected once in the constructor; accept matches against that set and getDescription
 * lists the same set.
 */
package de.dramerex.robotics.gui;

import java.io.File;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the image files ImageIO can read or write,
 * judged by the file suffix.
 */
public class ImageFileFilter extends FileFilter {

	/**
	 * A TreeSet keeps suffixes sorted and drops those reported by both readers and writers.
	 */
	private final Set<String> suffixes = new TreeSet<>();

	public ImageFileFilter() {
		for (String suffix : ImageIO.getReaderFileSuffixes()) {
			this.suffixes.add(suffix.toLowerCase(Locale.ROOT));
		}
		for (String suffix : ImageIO.getWriterFileSuffixes()) {
			this.suffixes.add(suffix.toLowerCase(Locale.ROOT));
		}
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		String name = f.getName();
		// Only the text after the last dot counts, so "a.tar.PNG" is checked as "png"; names
		// without a dot are rejected.
		int dot = name.lastIndexOf('.');
		return dot >= 0 && this.suffixes.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	@Override
	public String getDescription() {
		StringBuilder description = new StringBuilder("Image files (");
		for (String suffix : this.suffixes) {
			// A separator is skipped only right after "(", giving "Image files (*.gif, *.png)".
			if (description.charAt(description.length() - 1) != '(') {
				description.append(", ");
			}
			description.append("*.").append(suffix);
		}
		return description.append(')').toString();
	}
}
