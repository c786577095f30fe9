/*
 * Holds the Graphviz DOT attributes of one node, keyed by its index, and renders them as a node
 * statement; the constructor sets style to filled and leaves label null.
 */
package com.torrazo.sopc.generator;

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
   
   
   DotNode( Integer index, String shape,String rank, String instName, String className,String tooltip) {
      super();
      this.index = index;
      this.shape = shape;
      this.rank = rank;
      this.instName = instName;
      this.className = className;
      this.tooltip = tooltip;
      this.style = "filled";
      hasInEdge = false;
      hasOutEdge = false;
      label = null;
   }
	/**
	 * Tooltip and shape are written even when null, the rest only when set: index 3, tooltip a,
	 * shape box, style filled gives 3 [tooltip=a,shape=box,style=filled];
	 */
	public String toString() {
		String s = "";
		s = index + " [tooltip=" + tooltip + ",shape=" + shape;
		if (rank != null)
			s += ",rank=" + rank;
		if (style != null)
			s += ",style=" + style;
		if (color != null)
			s += ",color=" + color;
		if (label != null)
			s += ",label=" + label;
		s += "];\n";
		return s;
	}  
}
