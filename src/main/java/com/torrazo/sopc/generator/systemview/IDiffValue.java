package com.torrazo.sopc.generator.systemview;

import javax.xml.bind.annotation.XmlEnum;

/**
 * 
 * Interface for the Type returned by a diff
 *
 * @param <T> The type that the diff method returns
 */
public interface IDiffValue<T extends IDiffValue<T>>  {
	
	T flip();
	
	/**
	 * type associated with each change value
	 *
	 */
	@XmlEnum
	public enum ChangeType { ADDED, DELETED, CHANGED, UNCHANGED }
}
