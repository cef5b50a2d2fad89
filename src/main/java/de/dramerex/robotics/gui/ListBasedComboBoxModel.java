package de.dramerex.robotics.gui;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A combo box model that shows a list. It is a live view: elements added to the list later are
 * shown too. Each model keeps its own selection, so several models may share one list.
 *
 * @param <E> the type of the elements
 */
public class ListBasedComboBoxModel<E> extends AbstractListModel<E> implements ComboBoxModel<E> {

	private static final long serialVersionUID = 1L;

	private final List<E> list;
	/**
	 * Volatile because threads other than the event dispatch thread read it.
	 */
	private volatile Object selectedItem;

	/**
	 * Constructs a model over a list. Its first element, if any, is selected.
	 *
	 * @param list the list to show
	 */
	public ListBasedComboBoxModel(List<E> list) {
		this.list = list;
		if (!list.isEmpty()) {
			this.selectedItem = list.get(0);
		}
	}

	@Override
	public int getSize() {
		return this.list.size();
	}

	@Override
	public E getElementAt(int index) {
		return this.list.get(index);
	}

	@Override
	public void setSelectedItem(Object item) {
		this.selectedItem = item;
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public Object getSelectedItem() {
		return this.selectedItem;
	}
}
