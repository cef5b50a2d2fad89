/*
 * Checks that a path copies the positions it is given, exposes them read-only, builds a reversed
 * path without changing itself, and survives Java serialization with both properties intact, the
 * empty path included.
 */
package de.dramerex.robotics.path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.util.Position;

class PathTest {

	@Test
	void pathKeepsItsPositionsReversesAndSurvivesSerialization() throws Exception {
		List<Position> positions = new ArrayList<>(
				Arrays.asList(new Position(0, 0), new Position(1, 0.5), new Position(2, -1)));
		Path path = new Path(positions);
		// The path keeps its own read-only copy.
		positions.clear();
		assertEquals(3, path.getPositions().size());
		// Adding through the getter fails, so callers cannot change a path after it is built.
		assertThrows(UnsupportedOperationException.class, () -> path.getPositions().add(new Position(9, 9)));
		// The reverse is a new path with the positions in the opposite order.
		assertEquals(Arrays.asList(new Position(2, -1), new Position(1, 0.5), new Position(0, 0)),
				path.getReverse().getPositions());
		// Building the reverse left the original path unchanged.
		assertEquals(3, path.getPositions().size());
		assertTrue(Path.EMPTY.isEmpty() && Path.EMPTY.getReverse().isEmpty());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(path);
			// Both objects go into one stream and must be read back in the same order.
			out.writeObject(Path.EMPTY);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			Path read = (Path) in.readObject();
			// Deserialization gives an equal but distinct path.
			assertNotSame(path, read);
			assertEquals(path.getPositions(), read.getPositions());
			// The read-only view is restored on the deserialized path too.
			assertThrows(UnsupportedOperationException.class, () -> read.getPositions().remove(0));
			// The shared empty path comes back empty.
			assertTrue(((Path) in.readObject()).isEmpty());
		}
	}
}
