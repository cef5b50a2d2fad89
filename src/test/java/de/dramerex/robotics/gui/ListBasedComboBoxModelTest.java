/*
 * Two combo boxes share one list through separate ListBasedComboBoxModel instances. An element
 * added to the list later can be selected and is counted by both boxes. Selecting it fires one
 * SELECTED item event, and each model keeps its own selection.
 */
package de.dramerex.robotics.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class ListBasedComboBoxModelTest {

	@Test
	void showsElementsAddedLaterAndKeepsItsOwnSelection() {
		List<String> plugins = new ArrayList<>(Arrays.asList("None"));
		JComboBox<String> box = new JComboBox<>(new ListBasedComboBoxModel<>(plugins));
		JComboBox<String> other = new JComboBox<>(new ListBasedComboBoxModel<>(plugins));
		List<Object> selected = new ArrayList<>();
		box.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				selected.add(e.getItem());
			}
		});

		plugins.add("Drive");
		box.setSelectedItem("Drive");

		assertEquals("Drive", box.getSelectedItem());
		assertEquals(Arrays.asList("Drive"), selected);
		// The other box still shows the first element, so a selection made in one model does not
		// move the other.
		assertEquals("None", other.getSelectedItem());
		assertEquals(2, other.getItemCount());
	}
}
