package com.torrazo.sopc.bsf;

import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bsf {
	
	private static final String HEADER = "header";
	public static final String SYMBOL = "symbol";

	private static final String VERSION = "version";

	public static final String DRAWING = "drawing";

	public static final String LINE = "line";

	private static final String FILL = "fill";

	private static final String COLOR = "color";

	private static final String PT = "pt";

	public static final String TEXT = "text";

	private static final String PORT = "port";

	public static final String RECT = "rect"; // arguments: x y x2 y2

	public static final String RECTANGLE = "rectangle"; // arguments: x y x2 y2

	private static final String FONT = "font";

	private static final String FONT_SIZE = "font_size";

	private static final String LINE_WIDTH = "line_width";

	
	private static class BRect{
		int x, y, w, h;
		
		/**
		 * Create and return a BRect with the given corner, width and height.
		 */
		public static BRect create(int x, int y, int w, int h){
			BRect r=new BRect();
			r.x=x;
			r.y=y;
			r.w=w;
			r.h=h;
			return r;
		}
		
		public int x2(){
			return x+w;
		}
		public int y2(){
			return y+h;
		}
	}
	
	
	private String name; // symbol name text
	private int nameX,nameY,namePointSize,nameRgb;
	private BRect rect;  // describes rectangle where ports may be placed.
	private int fillRgb; // fill color of symbol
	private List<AltNode> ports; // the port Nodes
	private AltNode.Builder drawNode; // the drawing node (i.e. <drawing..)
	
	// enclose default constructor
	private Bsf() {
		rect = BRect.create(0,0,0,0);
		fillRgb = 0;
		ports = new ArrayList<AltNode>();
		drawNode = new AltNode.Builder(new AltNode(DRAWING));
		name="x";
		nameX=4;
		nameY=4;
		namePointSize=12;
		nameRgb=0;
	}
	
	
	/**
	 * Create a new empty Bsf symbol with the given name. The width and height are
	 * measured in Quartus pixels.
	 * 
	 * @param name
	 * @param w
	 * @param h
	 */
	public static Bsf create(String name, int w, int h) {
		Bsf result = new Bsf();
		result.rect.w = w;
		result.rect.h = h;
		result.name = name;
		// New symbols are filled white; the private constructor alone leaves the fill black.
		result.fillRgb = 0xffffff;
		return result;
	}

	
	public void setFillRgb(int fillRgb){
		this.fillRgb = fillRgb;
	}
	
	/**
	 * Add a port and return its node
	 * @param name
	 * @param direction "input", "output" or "bidir"
	 * @param width
	 * @param x
	 * @param y
	 */
	public AltNode addPort(String name, String direction, int width, int x, int y){
		List<String> directions = Utilities.list(new String[]{"input", "output", "bidir"});
		if( ! directions.contains(direction))
			throw new IllegalArgumentException("direction must be from "+AltString.join(directions, ","));
		AltNode portNode = new AltNode(PORT);
		AltNode.Builder b = new AltNode.Builder(portNode);
		
		addPt(b,x,y);
		addSection(b,direction);
		String nameWithWidth;
		// A bus gets a range suffix, so width 8 on "d" gives "d[7..0]". A single bit gets the name
		// with a trailing space.
		if(width>1){
			nameWithWidth = String.format("%s[%d..0]", name, width-1);
		}else{
			nameWithWidth=String.format("%s ", name);
		}
		beginSection(b,TEXT,nameWithWidth);
		addSection(b,RECT,0,0,1,1);
		addSection(b,FONT,"Arial");
		endSection(b);
	
		beginSection(b,TEXT," ");
		addSection(b,RECT,0,0,1,1);
		addSection(b,FONT,"Arial");
		endSection(b);
		
		// Both points of this line are the port position itself.
		beginSection(b,LINE);
		addPt(b,x,y);
		addPt(b,x,y);
		addSection(b,LINE_WIDTH,0);
		endSection(b);
		
		ports.add(portNode);
		
		return portNode;
	}
	
	

	private void addItems(AltNode.Builder b, Object... items){
		for(Object item : items){
			String kind = null;
			if(item instanceof String){
				// String items get the STRING kind and all other items get a null kind. Every item
				// is stored as its text form.
				kind = AltNodeBsf.STRING;
			}
			b.addAssignment(kind, ""+item);
		}
	}

	private AltNode addSection(AltNode.Builder b, String head, Object... items){
		AltNode result = beginSection(b, head, items);
		endSection(b);
		return result;
	}

	private void endSection(AltNode.Builder b) {
		b.endSection();
	}


	private AltNode beginSection(AltNode.Builder b, String head, Object... items) {
		AltNode result = b.beginSection(head);
		addItems(b, items);
		return result;
	}
	
	private AltNode addColor(AltNode.Builder b, int rgb){
		// Splits 0xRRGGBB into its three channels. For example, 0x336699 becomes 51 102 153, and
		// -1 becomes 255 255 255.
		return addSection(b, COLOR, (rgb>>16)&0xff, (rgb>>8)&0xff, (rgb>>0)&0xff);
	}
	
	private AltNode addPt(AltNode.Builder b, int x, int y){
		// Bounds are inclusive. Any point outside the symbol rectangle, 0..w by 0..h, throws an
		// Error rather than an exception.
		if(x<rect.x || y<rect.y || x>rect.x2() || y>rect.y2())
			throw new Error(String.format("(%d,%d) out of bounds (%d,%d,%d,%d)",x,y,rect.x,rect.y,rect.x2(),rect.y2()));
		return addSection(b, PT, x, y);
	}
	
	public AltNode addRect(int x, int y, int w, int h, int rgb){
		AltNode result=new AltNode(RECTANGLE);
		AltNode.Builder b = new AltNode.Builder(result);
		addSection(b, RECT, x, y, x+w, y+h);
		addColor(b, rgb);
		addSection(b, LINE_WIDTH, 0);
		beginSection(b, FILL);
		addColor(b, rgb);
		endSection(b);
		int index = findIndexAfter(TEXT, LINE, RECTANGLE);
		drawNode.getCurrentNode().addChild(result,index);
		
		return result;
	}

	
	/**
	 * add a text
	 * @param x
	 * @param y
	 * @param pointSize
	 * @param rgb 0 for black, 0xffffff for white
	 * @param text
	 * @return
	 */
	public AltNode addText(int x, int y, int pointSize, int rgb, String text){
		if(AltString.isBlank(text))
			return null;
		
		AltNode result = addTextNode(null, x, y, pointSize, rgb, text);
		int index = findIndexAfter(TEXT);
		drawNode.getCurrentNode().addChild(result, index);
		return result;
	}
	
	/**
	 * Add text whose right-hand edge is at x. The left x-coordinate is estimated from the
	 * string width at pointSize, so it may be approximate.
	 * @param x right hand x-coordinate
	 * @param y y-coordinate
	 * @param pointSize text size in point units
	 * @param rgb color
	 * @param text
	 * @return
	 */
	public AltNode addTextRight(int x, int y, int pointSize, int rgb, String text){
		text = Utilities.nonNull(text);
		int sWidth = stringWidth(text, pointSize);
		// Falls back to an estimate when no table width is found. For example, "abc" at 12 points
		// gives 12*3*3/4 = 27.
		if(sWidth==0)
			sWidth = pointSize * text.length() * 3/4; // just an approximation
		x -= sWidth;
		return addText(x, y, pointSize, rgb, text);
	}

	/**
	 * Add some text with alignment. If the alignment is positive x is the text's left edge. If the alignment is zero
	 * or negative x is the text's right edge.
	 * @param y
	 * @param x
	 * @param text
	 * @return
	 */
	public AltNode addText(int dir, int x, int y, int pointSize, int rgb, String text) {
		AltNode result;
		if(dir>0)
			result = addText(x, y, pointSize, rgb, text);
		else
			result = addTextRight(x, y, pointSize, rgb, text);
		return result;
	}


	/**
	 * Counts the leading drawing children whose key is one of kinds and stops at the first other
	 * key. Inserting at that index keeps the drawing ordered as texts, then lines, then
	 * rectangles.
	 */
	private int findIndexAfter(String... kinds) {
		Set<String> kindsS=new HashSet<String>();
		kindsS.addAll(Utilities.list(kinds));
		int index = 0;
		AltNode currentNode = drawNode.getCurrentNode();
		for(AltNode child : currentNode.getChildren()){
			String kind=child.getKey();
			if( ! kindsS.contains(kind))
				break;
			index++;
		}
		return index;
	}


	public AltNode addLine(int width, int rgb, int x1, int y1, int x2, int y2) {
		int index = findIndexAfter(TEXT, LINE);
		AltNode result = new AltNode(LINE);
		AltNode.Builder b = new AltNode.Builder(result);
		addPt(b, x1, y1);
		addPt(b, x2, y2);
		addColor(b, rgb);
		addSection(b, LINE_WIDTH, width);
		drawNode.getCurrentNode().addChild(result,index);
		return result;
	}

	private AltNode addTextNode(AltNode.Builder b, int x, int y, int pointSize, int rgb, String text) {
		if(AltString.isBlank(text))
			return null;
		// With no builder, the text section is built under a throwaway root and the TEXT node is
		// returned for the caller to attach.
		if(b==null)
		{
			AltNode dummy=new AltNode();
			b = new AltNode.Builder(dummy);
		}
		int len = text.length();
		// The text box width is an estimate. For example, 10 characters at 12 points give
		// (int)(10*12*0.45) = 54.
		int width = (int)(len*pointSize*0.45);
		int height=pointSize;
		
		AltNode result = beginSection(b, TEXT, text);
		addSection(b, RECT, x, y, x+width, y+height);
		beginSection(b, FONT, "Arial");
		addColor(b, rgb);
		addSection(b, FONT_SIZE, pointSize);
		endSection(b);
		endSection(b);
		
		return result;
	}

	public String toString(){
		AltNode bsfA = toAltNode();
		return AltNodeBsf.toBsfString(bsfA);
	}


	public void setNameText(int x, int y, int pointSize, int rgb) {
		this.nameX=x;
		this.nameY=y;
		this.namePointSize=pointSize;
		this.nameRgb=rgb;
	}

	/**
	 * Construct and return the BSF from this Bsf object. Notice that each call
	 * to this function is expensive since it builds a new object.
	 * 
	 * @return
	 */
	public AltNode toAltNode() {
		AltNode bsfA = new AltNode();
		AltNode.Builder b = new AltNode.Builder(bsfA);
		beginSection(b,HEADER,SYMBOL);
		addSection(b, VERSION, "1.1");
		endSection(b);

		b.beginSection(SYMBOL);
		// rect.x and rect.y stay 0, so w and h here equal the far corner used by the RECT x y x2
		// y2 form.
		addSection(b, RECT, rect.x, rect.y, rect.w, rect.h);
		addTextNode(b, nameX, nameY, namePointSize, nameRgb, name);
		// The "inst" label sits 12 units above the bottom edge at 10 points.
		addTextNode(b,0,this.rect.h-12,10,-1,"inst");
		// Add the ports and drawing node
		for(AltNode portNode : ports)
			b.addChild(portNode);
		b.addChild(drawNode.getAltNode());
		beginSection(b,FILL);
		addColor(b,fillRgb);
		endSection(b); // fill

		endSection(b); // symbol
		return bsfA;
	}

	private static Map<Integer,byte[]> characterWidths;
	

	/**
	 * Returns approximation of the width, in Quartus pixels, of s at the given point size
	 * @param s
	 * @param point
	 * @return
	 */
	public static int stringWidth(String s, int point){
		int result;
		{ // load up the character width database into memory.
			loadUpStringWidths();
		}
		result = 0;
		s = Utilities.nonNull(s);
		for(int i=0; i<s.length(); i++){
			char c=s.charAt(i);
			result += charWidth(c,point);
		}

		return result;
	}


	public static int charWidth(char c, int point) {
		int result = 0;
		{
			loadUpStringWidths();
		}
		byte[] widthsForPointSize = characterWidths.get(point );
		// Returns 0 when the point size has no table or the character lies beyond it.
		if(widthsForPointSize!=null && c<widthsForPointSize.length){
			result = widthsForPointSize[c];
		}
		return result;
	}


	/**
	 * Loads the width table on first use only; later calls return at once because the map is
	 * already set. The first kept line lists point sizes after its first character. Each later
	 * line starts with the character itself, followed by one width per point-size column.
	 */
	private static void loadUpStringWidths() {
		String content;
		if(characterWidths!=null)
			return;
		characterWidths = new HashMap<Integer, byte[]>();
		content = AltFile.readResource(Bsf.class, "bsf_string_widths.txt");
		List<String> lines2 = new ArrayList<String>();
		for(String line : content.split("[\\r\\n]+")){
			// Blank or one-character lines and lines starting with "##" are skipped, so the
			// point-size line is the first line that survives this filter.
			if(line.length()<2 || line.startsWith("##"))
				continue;
			lines2.add(line);
		}
		String splitter="[ \\t]+";
		String line0 = lines2.get(0);
		lines2.remove(0);
		line0=line0.substring(1).trim(); // remove first character
		String[] pointSizes = line0.split(splitter);
		for(String line : lines2){
			char c=line.charAt(0);
			line=line.substring(1).trim();
			String characterWidthsS[]=line.split(splitter);
			int count=Math.min(pointSizes.length, characterWidthsS.length);
			for(int i=0; i<count; i++){
				String characterWidthS=characterWidthsS[i];
				String pointSizeS=pointSizes[i];
				int characterWidth=AltString.stringToInt(characterWidthS);
				// A zero or negative width is never stored, so charWidth returns 0 for that
				// character and size.
				if(characterWidth<=0)
					continue;
				Integer pointSize = AltString.stringToInt(pointSizeS);
				byte[] widths = characterWidths.get(pointSize);
				if(widths==null){
					widths=new byte[256];
					characterWidths.put(pointSize,widths);
				}
				// Widths are kept as bytes, so a width above 127 reads back negative. A character
				// code above 255 overflows the 256-entry array and throws.
				widths[c]=(byte)characterWidth;
			}
		}
	}
	
}
