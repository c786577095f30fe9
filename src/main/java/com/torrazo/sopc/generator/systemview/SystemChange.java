/*
 * Records the change of a whole system together with the changes of its child modules, marshalled
 * as the root system element in its own namespace.
 */
package com.torrazo.sopc.generator.systemview;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="system",namespace="http://www.torrazo.com/XMLSchema/Qsys/SystemChange")
@XmlAccessorType(XmlAccessType.NONE)
public class SystemChange extends ChangedModule {

	@XmlElement(name="module")
	private Set<ChangedModule> modules;
	
	/**
	 * The no-argument form still creates the module set, so adds work on an instance built this
	 * way.
	 */
	private SystemChange() 
	{		
		modules=Sets.newHashSet();
	}
	public SystemChange(InstanceData oldElement, InstanceData newElement) {
		super(oldElement,newElement);
		modules=Sets.newHashSet();
	}

	public void addModule(ChangedModule module)
	{
		modules.add(module);
		setChangedHack();
	}
	
	public void addModules(Collection<ChangedModule> values) {
		modules.addAll(values);
		setChangedHack();
	}
	
	/**
	 * Adding any module upgrades an UNCHANGED system to CHANGED, while ADDED or DELETED stay as
	 * they are; adding an empty collection to an empty set changes nothing.
	 */
	private void setChangedHack() {
		if ( !modules.isEmpty() && changeType == ChangeType.UNCHANGED )
		{
			changeType=ChangeType.CHANGED;
		}	
	}
	
	/**
	 * Callers get a read-only view, so the module set changes only through the add methods.
	 */
	public Set<ChangedModule> getModules() {
		return Collections.unmodifiableSet(modules);
	}

}
