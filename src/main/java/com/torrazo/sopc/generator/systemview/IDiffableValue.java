package com.torrazo.sopc.generator.systemview;

/**
 * An object that can compare itself to an object of the same type
 * 
 * @param <T> The type implementing this interface
 * @param <Y> The diff result
 * 
 */
public interface IDiffableValue<T extends IDiffableValue<T,Y>,Y extends IDiffValue<Y>> {
	public Y diff(T other);
}
