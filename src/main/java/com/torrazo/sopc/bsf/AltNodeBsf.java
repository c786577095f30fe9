package com.torrazo.sopc.bsf;

import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;

public class AltNodeBsf {

	public static final String STRING = "s";
	public static final String NUMBER = "n";
	

	public static String toBsfString(AltNode node){
		if(node==null)
			return null;
		String result = "";
		for(AltNode child : node.getChildren()){
			result += toBsfString(child, 0);
			result += "\n";
		}
		return result;
	}
	
	// node kinds: 1 = value, 2 = section, 3 = comment
	private static String toBsfString(AltNode node, int indent){
		final String NL = "\n";
		String result = "";
		if(node.getKind()==3){
			result += AltString.repeat(indent, " ");
			String value = node.getValue();
			value = value.replaceAll("\n", NL+AltString.repeat(indent+3, " "));
			result += "/* "+value+" */\n";
			return result;
		}
		String listHead = node.getKey();
		result += AltString.repeat(indent, " ");
		result += "("+listHead;
		boolean anySubsections = false;
		for(AltNode child : node.getChildren()){
			int kind = child.getKind();
			if(kind==1){
				String value=child.getValue();
				String key=child.getKey();
				// Only values whose key is "s" are quoted; any other key is written raw.
				if(STRING.equals(key)){
					value='"'+value+'"';
				}
				result += " "+value;
			}else if(kind==2 || kind==3){
				String subBsf = toBsfString(child, indent+2);
				result += NL;
				result += subBsf;
				result += AltString.repeat(indent, " ");
				anySubsections=true;
			}
		}
		// A section that had nested children closes on its own indented line.
		if(anySubsections)
			result += NL+AltString.repeat(indent, " ");
		result += ")";
		return result;
	}

}
