/*
 * Builds a block symbol for a module in two separate ways. createBsf lays out an in-memory
 * BsfModule into a Bsf; its interfaces come from addInterface or from create(IModule). It measures
 * each side's widest interface and total height, sizes the box from those and the title, then
 * draws each side's interfaces top-down with their ports on the outer edges. Sizes are snapped to
 * multiples of 8 by roundup8, and the measuring helpers findWidth and findHeight mirror the
 * drawing in add1Interface, so a change to one should be matched in the other. writeBsf does not
 * use this layout; it writes a temporary .cnx outline of the IModule and runs the Quartus
 * mega_symcng tool to produce the .bsf.
 */
package com.torrazo.sopc.bsf;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.qsys.symbol.cnxxml.JRCnxXmlReaderWriter;
import com.torrazo.qsys.symbol.outline.JRExtendRegularSymbolOutline;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Launcher;
import com.torrazo.utilities.QuartusPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a module as named interfaces of ports and lays them out as a block symbol (.bsf), with interfaces
 * placed on the left or right side of the symbol.
 */
public class BsfModule {
  /**
   * Port directions, each carrying the keyword passed to Bsf.addPort as the port's direction text.
   */
  public static enum EBsfModulePortDirection {
    IN("input"), OUT("output"), BIDIR("bidir");
    private String bsfString;

    private EBsfModulePortDirection(final String bsfString) {
      this.bsfString = bsfString;
    }

    public String getBsfString() {
      return this.bsfString;
    }
  }

  public static class BsfModulePort {
    String name;
    int width;
    EBsfModulePortDirection direction;

    public String getName() {
      return this.name;
    }

    public void setName(final String name) {
      this.name = name;
    }

    public int getWidth() {
      return this.width;
    }

    public void setWidth(final int width) {
      this.width = width;
    }

    public EBsfModulePortDirection getDirection() {
      return this.direction;
    }

    public void setDirection(final EBsfModulePortDirection direction) {
      this.direction = direction;
    }

    public static BsfModulePort create() {
      return new BsfModulePort();
    }

    /**
     * Appends the bit count in brackets only for buses wider than one, so a port named data of
     * width 8 shows as data[8], and width 1 or 0 shows as data; a null name becomes the text null
     * through string concatenation.
     */
    public String findDisplayName() {
      String displayName = this.name + "";
      if (this.width > 1) {
        displayName += "[" + this.width + "]";
      }
      return displayName;
    }

  }

  public enum EBsfModuleInterfaceSide {
    LEFT, RIGHT,
  }

  public static class BsfModuleInterface {
    private String name;
    private List<BsfModulePort> ports = new ArrayList<BsfModulePort>();

    public static BsfModuleInterface create() {
      return new BsfModuleInterface();
    }

    private BsfModuleInterface() {
    }

    public void setName(final String name) {
      this.name = name;
    }

    public String getName() {
      return this.name;
    }

    public void addPort(final BsfModulePort port) {
      this.ports.add(port);
    }

    public List<BsfModulePort> getPorts() {
      return this.ports;
    }

    /**
     * New interfaces sit on the left unless setSide is called; create(IModule) moves start
     * connection points to the right.
     */
    private EBsfModuleInterfaceSide side = EBsfModuleInterfaceSide.LEFT;

    public void setSide(final EBsfModuleInterfaceSide side) {
      this.side = side;
    }

    public EBsfModuleInterfaceSide getSide() {
      return this.side;
    }
  }

  /**
   * Most positions derived from these are rounded to multiples of 8, so changing a value may leave
   * its result unchanged: PORT_PT anywhere from 9 to 16 still gives 16-point port rows.
   */
  int NAME_PT = 20; // font size points
  int KIND_PT = 12; // font size points
  int INTERFACE_PT = 14; // font size points
  int PORT_PT = 10; // font size points
  int NAME_YNUDGE = -4; // vertical adjustment of font pos
  int INTERFACE_YNUDGE = 0; // vertical adjustment of font pos
  int PORT_YNUDGE = 0; // vertical adjustment of font pos

  int FILL_RGB = 0xe0e0e0;
  int LIGHT_LINE_RGB = 0xf0f0f0;
  int NAME_RGB = 0x4000;
  int KIND_RGB = 0x808080;
  int INTERFACE_RGB = 0x400000;
  int PORT_RGB = 0x300040;
  int PORT_LINE_RGB = 0x600080;

  /**
   * MARGIN spaces the title padding, the gap between the left and right columns, the space around
   * each interface and the diagonal corner cut of each interface outline.
   */
  int MARGIN = 8;

  int INTERFACE_TITLE_INDENT = 8;
  int PORT_INDENT = 16;

  private String name;
  private String kind;
  private List<BsfModuleInterface> interfaces;

  public static BsfModule create() {
    return new BsfModule();
  }

  private BsfModule() {
    this.interfaces = new ArrayList<BsfModuleInterface>();
  }

  public String getName() {
    return this.name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getKind() {
    return this.kind;
  }

  public void setKind(final String kind) {
    this.kind = kind;
  }

  public void addInterface(final BsfModuleInterface anInterface) {
    this.interfaces.add(anInterface);
  }

  public List<BsfModuleInterface> getInterfaces() {
    return this.interfaces;
  }

  public Bsf createBsf() {
    // With the defaults the title band is max(20, 12) + 8 = 28 tall, and the light divider line is
    // drawn at that y.
    int titleHeight = Math.max(this.NAME_PT, this.KIND_PT);
    titleHeight += this.MARGIN;
    int titleWidth = this.MARGIN
        + Bsf.stringWidth(this.name, this.NAME_PT)
        + this.MARGIN
        + Bsf.stringWidth(this.kind, this.KIND_PT)
        + this.MARGIN;
    // The box needs room for the widest interface on each side plus two margins between them, but
    // is never narrower than the title row.
    int widestLeft = findWidest(EBsfModuleInterfaceSide.LEFT);
    int widestRight = findWidest(EBsfModuleInterfaceSide.RIGHT);
    int interfacesHeightLeft = findHeight(EBsfModuleInterfaceSide.LEFT);
    int interfacesHeightRight = findHeight(EBsfModuleInterfaceSide.RIGHT);
    int width = widestLeft + this.MARGIN + this.MARGIN + widestRight;
    width = Math.max(width, titleWidth);
    width = roundup8(width);
    // Takes the taller of the two columns; the trailing MARGIN added by findHeight(side) plus
    // MARGIN / 2 here cover the 12-point gap between titleHeight 28 and the first interface's y of
    // 40.
    int height = titleHeight
        + Math.max(interfacesHeightLeft, interfacesHeightRight)
        + this.MARGIN / 2;
    height = roundup8(height);
    final Bsf bsf = Bsf.create(this.name, width, height);
    bsf.setNameText(this.MARGIN, 0 + this.NAME_YNUDGE, this.NAME_PT, this.NAME_RGB);
    bsf.addTextRight(width - this.MARGIN, 0, this.KIND_PT, this.KIND_RGB, this.kind);
    bsf.addLine(1, this.LIGHT_LINE_RGB, this.MARGIN / 2, titleHeight, width
        - this.MARGIN / 2, titleHeight);
    // Both sides restart at the same y below the title; the right side mirrors the left by
    // starting x at the right edge and negating dir, so every x offset inside add1Interface flips
    // direction.
    for (final EBsfModuleInterfaceSide side : EBsfModuleInterfaceSide.class.getEnumConstants()) {
      int y = titleHeight + this.MARGIN;
      y = roundup8(y);
      int x = 0;
      int dir = 1;
      if (side == EBsfModuleInterfaceSide.RIGHT) {
        x = width;
        dir = -1;
      }
      final List<BsfModuleInterface> someInterfaces = findSomeInterfaces(side);
      for (final BsfModuleInterface bmi : someInterfaces) {
        add1Interface(bsf, x, y, dir, bmi);
        // Steps past this interface plus two margins, the same amount findHeight(side) sums per
        // interface, so the drawn column matches the measured height.
        y = y + findHeight(bmi) + this.MARGIN + this.MARGIN;
      }
    }
    bsf.setFillRgb(this.FILL_RGB);
    return bsf;
  }

  /**
   * Draws one interface from its outer edge x: a light outline with two diagonal corners on the
   * inner side, then the optional title, then one label, pin and pin line per port. dir is 1 on
   * the left and -1 on the right. Returns the y below the last port.
   */
  private int add1Interface(final Bsf bsf, final int x, int y, final int dir, final BsfModuleInterface bmi) {
    final int bmiW = findWidth(bmi);
    final int bmiH = findHeight(bmi);
    final int lilBump = 4;
    final int cornerCut = this.MARGIN;
    final int cornerCutD = dir * cornerCut;
    // The outline reaches lilBump above and below the content and starts lilBump in from the
    // symbol edge, so it encloses the labels.
    final int top = y - lilBump;
    final int outerEdge = x + dir * lilBump;
    final int innerEdge = outerEdge + dir * bmiW;
    final int bottom = y + bmiH + lilBump;
    final int lineWidth = 2;
    bsf.addLine(lineWidth, this.LIGHT_LINE_RGB, outerEdge, top, innerEdge - cornerCutD, top);
    if (cornerCut != 0) {
      bsf.addLine(lineWidth, this.LIGHT_LINE_RGB, innerEdge - cornerCutD, top, innerEdge, top
          + cornerCut);
    }
    bsf.addLine(lineWidth, this.LIGHT_LINE_RGB, innerEdge, top + cornerCut, innerEdge, bottom
        - cornerCut);
    if (cornerCut != 0) {
      bsf.addLine(lineWidth, this.LIGHT_LINE_RGB, innerEdge, bottom - cornerCut,
          innerEdge - cornerCutD, bottom);
    }
    bsf.addLine(lineWidth, this.LIGHT_LINE_RGB, innerEdge - cornerCutD, bottom, outerEdge,
        bottom);
    final int nameX = x + dir * this.INTERFACE_TITLE_INDENT;
    final int portX = x + dir * this.PORT_INDENT;
    final String interfaceName = bmi.getName();
    // A blank name draws no title and adds no height, matching findHeight(bmi).
    if (AltString.aintBlank(interfaceName)) {
      bsf.addText(dir, nameX, y + this.INTERFACE_YNUDGE, this.INTERFACE_PT, this.INTERFACE_RGB,
          interfaceName);
      y += roundup8(this.INTERFACE_PT);
    }
    y += this.MARGIN;
    // Each port row is at least 16 tall; with PORT_PT 10 it is exactly 16, and the pin sits at row
    // offset roundup8(8) = 8.
    final int portHeight = roundup8(this.PORT_PT, 16);
    final int portYLocal = roundup8(portHeight / 2);
    for (final BsfModulePort bmp : bmi.getPorts()) {
      bsf.addText(dir, portX, y + this.PORT_YNUDGE, this.PORT_PT, this.PORT_RGB, bmp.findDisplayName());
      final int portY = y + portYLocal;
      bsf.addPort(bmp.getName(), bmp.getDirection().getBsfString(), bmp.getWidth(), x, portY);
      // The pin line runs from the symbol edge to lilBump short of the label, e.g. from x 0 to 12
      // on the left with PORT_INDENT 16.
      bsf.addLine(1, this.PORT_LINE_RGB, x, portY, portX - lilBump * dir, portY);
      y += portHeight;
    }
    return y;
  }

  /**
   * Sums each interface's content height plus two margins on this side, then one more margin; an
   * empty side gives just MARGIN (8).
   */
  private int findHeight(final EBsfModuleInterfaceSide side) {
    final List<BsfModuleInterface> someInterfaces = findSomeInterfaces(side);
    int height = 0;
    for (final BsfModuleInterface bmi : someInterfaces) {
      final int interfaceHeight = findHeight(bmi);
      height += interfaceHeight + this.MARGIN + this.MARGIN;
    }
    height += this.MARGIN;
    return height;
  }

  /**
   * Rounds up to the next multiple of 8 by integer division: 13 gives 16, 16 stays 16, 0 stays 0.
   */
  private static int roundup8(int n) {
    n = (n + 7) / 8;
    n = n * 8;
    return n;
  }

  /**
   * Rounds both values and takes the larger, so the result is a multiple of 8 no smaller than min
   * rounded up.
   */
  private static int roundup8(int n, int min) {
    n = roundup8(n);
    min = roundup8(min);
    n = Math.max(min, n);
    return n;
  }

  /**
   * Content height without the outline bump: a named interface with three ports gives 16 + 8 + 3 *
   * 16 = 72 with the defaults.
   */
  private int findHeight(final BsfModuleInterface bmi) {
    int height = 0;
    if (AltString.aintBlank(bmi.getName())) {
      height += roundup8(this.INTERFACE_PT);
    }
    height += this.MARGIN;
    final int portsCount = bmi.getPorts().size();
    int portHeight = roundup8(this.PORT_PT);
    portHeight = Math.min(portHeight, 16);
    // Each port counts roundup8(PORT_PT), which equals the 16-point row add1Interface uses as long
    // as PORT_PT stays at most 16.
    height += portsCount * roundup8(this.PORT_PT);
    return height;
  }

  /**
   * Returns 0 when no interface is on that side, so an empty side adds no width beyond the
   * margins.
   */
  private int findWidest(final EBsfModuleInterfaceSide whichSide) {
    final List<BsfModuleInterface> someInterfaces = findSomeInterfaces(whichSide);
    int widest = 0;
    for (final BsfModuleInterface bmi : someInterfaces) {
      final int width = findWidth(bmi);
      widest = Math.max(widest, width);
    }
    return widest;
  }

  /**
   * Width is the larger of the indented title and the widest indented port label; the title term
   * is included whatever the name is.
   */
  private int findWidth(final BsfModuleInterface bmi) {
    int width = this.INTERFACE_TITLE_INDENT + Bsf.stringWidth(bmi.getName(), this.INTERFACE_PT);
    for (final BsfModulePort p : bmi.getPorts()) {
      final int portWidth = findWidth(p);
      width = Math.max(width, portWidth);
    }
    return width;
  }

  private int findWidth(final BsfModulePort bmp) {
    return this.PORT_INDENT + Bsf.stringWidth(bmp.findDisplayName(), this.PORT_PT);
  }

  /**
   * Keeps the order in which interfaces were added, which is the top-to-bottom drawing order on
   * each side.
   */
  private List<BsfModuleInterface> findSomeInterfaces(final EBsfModuleInterfaceSide whichSide) {
    final List<BsfModuleInterface> someInterfaces = new ArrayList<BsfModuleInterface>();
    for (final BsfModuleInterface bmi : this.interfaces) {
      if (whichSide == bmi.getSide()) {
        someInterfaces.add(bmi);
      }
    }
    return someInterfaces;
  }

  /**
   * Copies the module name, the element class name as kind, and each connection point as an
   * interface; start points go right and all others go left.
   */
  public static BsfModule create(final IModule m) {
    final BsfModule bm = create();
    final String moduleName = m.getName();
    bm.setName(moduleName);

    final String moduleKind = m.getElementClass().getName();
    bm.setKind(moduleKind);

    final List<IConnectionPoint> connectionPoints = m.getConnectionPoints();
    for (final IConnectionPoint p : connectionPoints) {
      final BsfModuleInterface bmi = BsfModuleInterface.create();
      final String pointName = p.getName();
      bmi.setName(pointName);
      bmi.setSide(p.isStart() ? EBsfModuleInterfaceSide.RIGHT : EBsfModuleInterfaceSide.LEFT);
      for (final IPort port : p.getPorts()) {
        final BsfModulePort bmp = BsfModulePort.create();
        final String portName = port.getName();
        bmp.setName(portName);
        bmp.setWidth(port.getWidth());
        final IPort.Direction portDirection = port.getDirection();
        // Ports default to IN; a null direction, or any value that no case matches, keeps that
        // default.
        EBsfModulePortDirection bmpDirection = EBsfModulePortDirection.IN;
        if (portDirection != null) {
          switch (portDirection) {
            case Bidir:
              bmpDirection = EBsfModulePortDirection.BIDIR;
              break;
            case Input:
              bmpDirection = EBsfModulePortDirection.IN;
              break;
            case Output:
              bmpDirection = EBsfModulePortDirection.OUT;
              break;
          }
        }
        bmp.setDirection(bmpDirection);
        bmi.addPort(bmp);
      }
      bm.addInterface(bmi);
    }
    return bm;
  }

  /**
   * Returns false for a null module or directory, or when writing the .cnx fails; otherwise
   * returns true without looking at anything the tool run returns. A null outputFile puts the .bsf
   * in the output directory, named after the module with a .bsf suffix.
   */
  public static boolean writeBsf(final IModule m, final String outputDirectory,
      final String outputFile) {
    if (m == null) {
      return false;
    }
    if (outputDirectory == null) {
      return false;
    }
    final String outputDirectory2 = AltFile.ensureTrailingSlash(outputDirectory);
    // The outline is built in view mode from the module itself, with the module name as its title,
    // and wrapped into a .cnx document for the tool.
    final JRExtendRegularSymbolOutline dso = new JRExtendRegularSymbolOutline();
    dso.init(m, true);
    dso.setViewMode(true);
    dso.createOutline();
    dso.setTitleText(m.getName(), true);

    final JRCnxXmlReaderWriter xmlWriter = JRCnxXmlReaderWriter.create();
    xmlWriter.addCnxSymbol(dso);

    AltFile.ensureDirectory(outputDirectory2);
    // The temporary .cnx is named after the module inside the output directory and is deleted
    // after the tool command runs.
    final String tempCnxFile = outputDirectory2 + m.getName() + ".cnx";
    try {
      xmlWriter.writeCnxFile(tempCnxFile);
    } catch (final Exception e) {
      e.printStackTrace(System.err);
      return false;
    }

    String outputFile2 = outputFile;
    if (outputFile2 == null) {
      outputFile2 = outputDirectory2 + m.getName() + ".bsf";
    }
    AltFile.ensureDirectory(outputFile2);

    final String symbolGeneratorCmd = QuartusPlatform.getQuartusToolDir() + "/mega_symcng";
    final String inputFileArg = "--input_file=" + tempCnxFile;
    final String outputFileArg = "--output_file=" + outputFile2;
    final String symbolTypeArg = "--symbol_type=custom";
    final String[] cmd = {
      symbolGeneratorCmd, inputFileArg, outputFileArg, symbolTypeArg
    };

    // The temporary file is removed only after this call returns, since the command names it as
    // the tool's input.
    Launcher.createAndRunCommand(cmd);
    AltFile.deleteFile(tempCnxFile);

    return true;
  }
}
