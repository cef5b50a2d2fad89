/*
 * Checks two StateContainers factories: fixedSize keeps only the newest states, listed newest
 * first, and an interpolating fixedPeriod container blends position and heading between two poses.
 */
package de.dramerex.robotics.state.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateUnavailableException;
import de.dramerex.robotics.util.Angle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StateContainersTest {

	@Test
	void fixedSizeKeepsTheNewestStatesNewestFirst() throws Exception {
		// Capacity 3, so of four adds the state at 1000 is dropped.
		StateContainer<String> container = StateContainers.fixedSize(3);
		for (long time = 1000; time <= 4000; time += 1000) {
			container.add(State.of(time, "s" + time));
		}
		// Blocks until the last add has been applied on the container's fiber.
		assertEquals("s4000", container.get(4000, 2000).getData());

		assertEquals(4000, container.get().getTime());
		List<Long> times = new ArrayList<>();
		for (State<String> state : ((InMemoryStateContainer<String>) container).getAll()) {
			times.add(state.getTime());
		}
		assertEquals(Arrays.asList(4000L, 3000L, 2000L), times);
		// No state at 2500, so the latest one before it, at 2000, answers.
		assertEquals("s2000", container.get(2500, 100).getData());
		// The oldest state was dropped.
		assertThrows(StateUnavailableException.class, () -> container.get(1000, 100));
	}

	@Test
	void interpolatingFixedPeriodGivesThePoseBetweenTwoStates() throws Exception {
		// A period of 10000 keeps both states, 1000 apart.
		StateContainer<Pose> container = StateContainers.fixedPeriod(10000, true);
		container.add(State.of(1000, new Pose(0, 0, Angle.ofDegrees(350))));
		container.add(State.of(2000, new Pose(2, 1, Angle.ofDegrees(10))));

		// 1500 is halfway: x = (0 + 2)/2 = 1 and y = 0.5, and heading halfway from 350° to 10° is
		// 0°, so cosine 1 and sine 0.
		Pose pose = container.get(1500, 2000).getData();
		assertEquals(1, pose.getX(), 1e-9);
		assertEquals(0.5, pose.getY(), 1e-9);
		// Across 0° by the shorter arc, not through 180°.
		assertEquals(1, pose.getPhi().getCosine(), 1e-9);
		assertEquals(0, pose.getPhi().getSine(), 1e-9);
	}
}
