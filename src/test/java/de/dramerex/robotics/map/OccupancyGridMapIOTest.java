package de.dramerex.robotics.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OccupancyGridMapIOTest {

	@TempDir
	File dir;

	private static MaskedOccupancyGridMap<OccupancyGridMap> newMaskedMap() {
		return new MaskedOccupancyGridMap<OccupancyGridMap>(OccupancyGridMapBuilder.bounds(-2, -1, 1, 1).buildMap());
	}

	/**
	 * Saves the way the save menu item does, with the map typed as a plain one, and reads the
	 * image back as a masked map, both by the given map and the way the robots load one.
	 */
	@Test
	void maskedMapSurvivesSaveAndLoad() throws IOException {
		MaskedOccupancyGridMap<OccupancyGridMap> masked = newMaskedMap();
		masked.setOccupancy(-2, -1, 1.0);
		masked.setMasked(-2, -1, true);
		masked.setOccupancy(0, 0, 0.0);
		masked.setMasked(0, 0, true);
		masked.setOccupancy(1, 1, 1.0);
		masked.setOccupancy(-1, 1, 0.0);
		String filename = new File(dir, "map.png").getAbsolutePath();

		OccupancyGridMap map = masked;
		OccupancyGridMapIO.exportToImage(filename, map);

		assertSameCells(masked, OccupancyGridMapIO.importFromImage(filename, newMaskedMap()));
		assertSameCells(masked, OccupancyGridMapIO.importMaskedFromImage(filename, 2, 1, 0.1));
	}

	/** A file that no image reader decodes is reported as an IOException, not a crash. */
	@Test
	void fileThatIsNoImageIsAnIOException() throws IOException {
		File file = new File(dir, "map.png");
		Files.write(file.toPath(), "no image".getBytes(StandardCharsets.US_ASCII));
		String filename = file.getAbsolutePath();

		assertThrows(IOException.class, () -> OccupancyGridMapIO.importFromImage(filename, newMaskedMap()));
		assertThrows(IOException.class, () -> OccupancyGridMapIO.importMaskedFromImage(filename, 2, 1, 0.1));
	}

	private static void assertSameCells(MaskedOccupancyGridMap<?> expected, MaskedOccupancyGridMap<?> actual) {
		assertEquals(expected.getBounds(), actual.getBounds());
		for (int row = -2; row <= 1; row++) {
			for (int col = -1; col <= 1; col++) {
				String cell = row + "," + col;
				assertEquals(expected.isMasked(row, col), actual.isMasked(row, col), cell);
				assertEquals(expected.getOccupancy(row, col), actual.getOccupancy(row, col), 0.011, cell);
			}
		}
	}
}
