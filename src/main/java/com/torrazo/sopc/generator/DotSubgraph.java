/*
 * Collects DotNodes into an anonymous Graphviz subgraph that shares one rank. Callers test each
 * node with matches and add the ones that match. Rendering copies the subgraph's label and color
 * onto its nodes, and an empty subgraph renders as an empty string.
 */
package com.torrazo.sopc.generator;

import java.util.ArrayList;
import java.util.List;

class DotSubgraph{
    String rank;
    List<DotNode> nodes;
    String desiredPrefix;
    String label;
    String color;
    DotSubgraph(String desiredPrefix, String label, String rank){
        // this() runs setDefaults first, so any field not passed keeps rank same, an empty prefix,
        // an empty node list, and no label or color.
        this();
        this.desiredPrefix = desiredPrefix;
        this.label = label;
        this.rank =rank;
    }
    DotSubgraph(String desiredPrefix, String label){
        this();
        this.desiredPrefix = desiredPrefix;
        this.label = label;
    }
    DotSubgraph(String desiredPrefix){
        this();
        this.desiredPrefix = desiredPrefix;
    }
    private void setDefaults(){
        this.rank = "same";
        this.desiredPrefix = "";
        this.nodes = new ArrayList<DotNode>();
        this.label = null;
        this.color = null;
    }
    DotSubgraph(){
        setDefaults();
    }
    /**
     * This is a substring test on the tooltip, so the prefix may occur anywhere in it.
     */
    boolean matches(DotNode possibleNode){
        if(possibleNode.tooltip.contains(desiredPrefix))
            return true;
        else
            return false;
    }
    void add(DotNode newNode){
        nodes.add(newNode);
    }
    public String toString(){
        String s = "";
        if(nodes.size()>0){
            s = "  subgraph {\n";
            
            String rankStr = "    // desiredPrefix: "+desiredPrefix+"\n";
            s += rankStr;
            if(rank!=null){
                rankStr = "    rank = "+rank+";\n";
                s+=rankStr;
            }
            for(DotNode node : nodes){
                // Rendering changes the nodes: a missing node label takes the subgraph label, and
                // a set subgraph color overrides the node color.
                if(node.label==null)
                    node.label = this.label;
                if(color!=null)
                    node.color = this.color;
                s+="    "+node;
            }
            s+="  }\n";
        }
        return s;
    }
}
