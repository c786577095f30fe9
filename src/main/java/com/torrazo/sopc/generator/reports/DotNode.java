/*
 * Holds the attributes of one Graphviz DOT node and renders them as a node statement keyed by its
 * index.
 */
package com.torrazo.sopc.generator.reports;

class DotNode {
	Integer index;
	String rank;
	String tooltip;
	String shape;
	String style;
	String color;
	String label;
	String instName;
	String className;
	boolean hasInEdge;
	boolean hasOutEdge;

	/**
	 * Style starts as "filled", label and color start unset, and both edge flags start false.
	 */
	DotNode(final Integer index, final String shape, final String rank,
			final String instName, final String className,
			final String tooltip) {
		this.index = index;
		this.shape = shape;
		this.rank = rank;
		this.instName = instName;
		this.className = className;
		this.tooltip = tooltip;
		this.style = "filled";
		this.hasInEdge = false;
		this.hasOutEdge = false;
		this.label = null;
	}

	/**
	 * Values are written unquoted. tooltip and shape are always written, while rank, style, color
	 * and label are written only when non-null. For example, index 3, tooltip a and shape box give
	 * "3 [tooltip=a,shape=box,style=filled];".
	 */
	@Override
	public String toString() {
		String s = this.index + " [tooltip=" + this.tooltip + ",shape="
				+ this.shape;
		if (this.rank != null) {
			s += ",rank=" + this.rank;
		}
		if (this.style != null) {
			s += ",style=" + this.style;
		}
		if (this.color != null) {
			s += ",color=" + this.color;
		}
		if (this.label != null) {
			s += ",label=" + this.label;
		}
		s += "];\n";
		return s;
	}
}
