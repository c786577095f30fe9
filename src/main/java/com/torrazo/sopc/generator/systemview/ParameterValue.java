/*
 * Holds a parameter's name and its string value as read from an element, and JAXB reads and writes
 * these fields directly. Equality, hashing and ordering all use the name first and then the value,
 * and diff pairs this value with another as a ChangedParameterValue.
 */
package com.torrazo.sopc.generator.systemview;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ParameterValue
	implements Comparable<ParameterValue>, 
		IDiffableValue<ParameterValue, ChangedParameterValue> {

	private String name;
	private String value;
	
	private ParameterValue()
	{
		// only for jaxb
	}
	
	/**
	 * The value is looked up on the element by the descriptor's name, so the name must be assigned
	 * first.
	 */
	protected ParameterValue(IParameterDescriptor pd, IElement element)
	{
		name=pd.getName();
		value = element.getValueString(getName());
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj == this || obj instanceof ParameterValue
				&& java.util.Objects.equals(getName(), ((ParameterValue) obj).getName())
				&& java.util.Objects.equals(value, ((ParameterValue) obj).value);
	}
	
	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(getName(),value);
	}

	@Override
	public int compareTo(ParameterValue o) {
		// A null value sorts before any non-null value that has the same name.
		return ComparisonChain.start()
				.compare(getName(), o.getName())
				.compare(value, o.value,
						Ordering.natural().nullsFirst())
						.result();
	}
	
	@Override
	public ChangedParameterValue diff(ParameterValue other) {
		return new ChangedParameterValue(this,other);
	}
	
	public String getValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}
}
