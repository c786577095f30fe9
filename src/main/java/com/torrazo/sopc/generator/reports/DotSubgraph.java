/*
 * Groups DotNode objects into an anonymous DOT subgraph with a shared rank. When rendered, it
 * applies its label and color to the member nodes.
 */
package com.torrazo.sopc.generator.reports;

import java.util.ArrayList;
import java.util.List;

class DotSubgraph {
	String rank;

	// desiredPrefix determines subgraph membership by matching node tooltips
	String desiredPrefix;

	List<DotNode> nodes;
	String label;
	String color;

	DotSubgraph(final String desiredPrefix, final String label,
			final String rank) {
		// The defaults are set first so the constructor arguments then override them. Constructors
		// that take no rank keep "same".
		setDefaults();
		this.desiredPrefix = desiredPrefix;
		this.label = label;
		this.rank = rank;
	}

	DotSubgraph(final String desiredPrefix, final String label) {
		setDefaults();
		this.desiredPrefix = desiredPrefix;
		this.label = label;
	}

	DotSubgraph(final String desiredPrefix) {
		setDefaults();
		this.desiredPrefix = desiredPrefix;
	}

	private void setDefaults() {
		this.rank = "same";
		this.desiredPrefix = "";
		this.nodes = new ArrayList<DotNode>();
		this.label = null;
		this.color = null;
	}

	DotSubgraph() {
		setDefaults();
	}

	/**
	 * Uses a substring test, so the text can appear anywhere in the tooltip, not only at its
	 * start. The default empty prefix matches every node.
	 */
	boolean matches(final DotNode possibleNode) {
		if (possibleNode.tooltip.contains(this.desiredPrefix)) {
			return true;
		}
		return false;
	}

	void add(final DotNode newNode) {
		this.nodes.add(newNode);
	}

	/**
	 * A subgraph with no nodes renders as an empty string. Rendering changes the nodes: it fills
	 * in labels that are null and overwrites each node's color whenever this subgraph's color is
	 * set.
	 */
	@Override
	public String toString() {
		String s = "";
		if (this.nodes.size() > 0) {
			s = "  subgraph {\n";
			// The prefix is written as a DOT comment, so it has no effect on the layout.
			s += "    // desiredPrefix: " + this.desiredPrefix + "\n";
			if (this.rank != null) {
				s += "    rank = " + this.rank + ";\n";
			}
			for (final DotNode node : this.nodes) {
				if (node.label == null) {
					node.label = this.label;
				}
				if (this.color != null) {
					node.color = this.color;
				}
				s += "    " + node;
			}
			s += "  }\n";
		}
		return s;
	}

}
