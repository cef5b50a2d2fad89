package de.dramerex.robotics.util;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * A queue of fixed capacity whose head is the newest element. When it is full, offer drops the
 * oldest element. Iteration runs from the newest to the oldest. Not thread-safe.
 * 
 * @param <E> the element type
 */
public class CircularLifoQueue<E> extends AbstractQueue<E> {

	private final int capacity;
	private final Deque<E> elements;

	/**
	 * @param capacity The maximal number of elements, at least 1.
	 */
	public CircularLifoQueue(int capacity) {
		if (capacity < 1) {
			throw new IllegalArgumentException("The capacity must be at least 1");
		}
		this.capacity = capacity;
		this.elements = new ArrayDeque<>(capacity);
	}

	/**
	 * Inserts at the head, dropping the oldest element if the queue is full. Always returns true.
	 */
	@Override
	public boolean offer(E e) {
		if (elements.size() == capacity) {
			elements.removeLast();
		}
		elements.addFirst(e);
		return true;
	}

	/**
	 * Removes and returns the newest element, or null if the queue is empty.
	 */
	@Override
	public E poll() {
		return elements.pollFirst();
	}

	/**
	 * Returns the newest element, or null if the queue is empty.
	 */
	@Override
	public E peek() {
		return elements.peekFirst();
	}

	@Override
	public Iterator<E> iterator() {
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}
}
