/*
 * Joins the reading side and the writing side of a state container into one type.
 */
package de.dramerex.robotics.state.container;

public interface StateContainer<T> extends StateProvider<T>, StateChanger<T> {}
