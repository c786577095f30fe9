/*
 * Runs Start.run twice on sensor_hub.xml in generate, once with the default generator into tsg and
 * once with --sellafield into sellafield, then checks the reports written after generation by
 * substring. The default run's entity names are not fixed, so generate reads them from the
 * generated Verilog into entities, keyed by instance name and, for instances inside buttons, by
 * "buttons." plus the instance name. A directory named sensor_hub.txt is made in the Sellafield
 * output first so that report cannot be written, letting one test see the failure logged while the
 * others are written. A few tests drive DeploymentReportManager and QipReportVisitor directly
 * instead.
 */
package com.torrazo.sopc.generator.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.host.DesignKind;
import com.torrazo.host.DesignModule;
import com.torrazo.host.Start;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.DeploymentReportManager;
import com.torrazo.sopc.generator.TSGGenerationInfo;
import com.torrazo.sopc.generator.reports.helpers.QipReportVisitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reports written after generation, run from the start on the design sensor_hub.xml: once with
 * TransformableSystemGenerator, once with Sellafield (whose txt report cannot be written).
 */
public class GenerationReportsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File tsg;
    private static File sellafield;
    private static String sellafieldLog;
    /**
     * Instance name to entity name from the default run, filled once in generate.
     */
    private static Map<String, String> entities = new HashMap<String, String>();

    @BeforeClass
    public static void generate() throws Exception {
        String design = new File(GenerationReportsTest.class.getResource("sensor_hub.xml").toURI()).getPath();
        tsg = folder.newFolder("tsg");
        // The default run's messages are discarded.
        assertEquals(0, Start.run(new String[] {design, tsg.getPath()}, new PrintStream(new ByteArrayOutputStream())));
        sellafield = folder.newFolder("sellafield");
        // A directory where sensor_hub.txt would go makes writing that report fail.
        assertTrue(new File(sellafield, "sensor_hub.txt").mkdir());
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The Sellafield run's messages are kept for
        // aReportThatFailsIsLoggedAndTheOthersAreWritten.
        assertEquals(0, Start.run(new String[] {"--sellafield", design, sellafield.getPath()}, new PrintStream(log, true, "UTF-8")));
        sellafieldLog = log.toString("UTF-8");
        // Each tab-indented "entity instance (" line of the top file maps an instance such as leds
        // or buttons to its entity.
        Matcher instance = Pattern.compile("\\t(\\w+) (\\w+) \\(").matcher(read(tsg, "synth/sensor_hub.v"));
        while (instance.find()) {
            entities.put(instance.group(2), instance.group(1));
        }
        // The buttons entity file lies under pio_pair_12/synth; its instances get keys such as
        // "buttons.pio_hi".
        instance = Pattern.compile("\\t(\\w+) (\\w+) \\(").matcher(read(tsg, "pio_pair_12/synth/" + entities.get("buttons") + ".v"));
        while (instance.find()) {
            entities.put("buttons." + instance.group(2), instance.group(1));
        }
    }

    private static String read(File directory, String path) throws Exception {
        return new String(Files.readAllBytes(new File(directory, path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Splits on the literal part with limit -1 so trailing empty strings stay: count("a,b,", ",")
     * splits into "a", "b" and "" and gives 2, where the default split would drop the last and
     * give 1.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * A duplicated name would shrink the set below 19.
     */
    @Test
    public void everyReportHasItsOwnName() {
        List<String> names = DeploymentReportManager.create().getReportNames();
        assertEquals(19, new HashSet<String>(names).size());
        assertTrue(names.containsAll(Arrays.asList("cmp", "xml", "txt", "qip", "sip", "html", "csv", "spd", "ipxact",
                "filelist", "ppf", "debuginfo")));
    }

    /**
     * "nosuch" matches no report kind, so only the txt entry remains among the expected files.
     */
    @Test
    public void reportDataLeavesOutAKindThatNoReportHas() {
        DeploymentReportManager manager = DeploymentReportManager.create();
        Map<String, String> files = new HashMap<String, String>();
        files.put("nosuch", "out/x.nosuch");
        files.put("txt", "out/x.txt");
        manager.initializeReportData(null, files, null, null, null, null, false);
        assertEquals(Collections.singletonMap("txt", "out/x.txt"), manager.getExpectedReportFiles());
    }

    /**
     * A kind with no version and only an authorship tag must still be visited; visiting the child
     * entity of top yields three talkback entries.
     */
    @Test
    public void qipVisitorReportsAnEntityWhoseKindHasNoVersion() {
        DesignKind kind = new DesignKind("timer") {
            @Override
            public IVersion getVersion() {
                return null;
            }

            @Override
            public String getTag(ECatalogCardTag key) {
                return key == ECatalogCardTag.AUTHORSHIP ? "Intel Corporation" : null;
            }
        };
        IModule module = new DesignModule("timer0", kind, false);
        TSGGenerationInfo top = new TSGGenerationInfo(module, "top", null, EFileSetKind.QUARTUS_SYNTH);
        QipReportVisitor visitor = new QipReportVisitor("lib", "mwpim", null);
        visitor.visit(new TSGGenerationInfo(module, "timer_entity", top, EFileSetKind.QUARTUS_SYNTH));
        assertEquals(3, visitor.getTalkbackList().size());
    }

    /**
     * The cmp declares the top component with its clock input and the four-bit inout export.
     */
    @Test
    public void cmpDeclaresTheTopComponent() throws Exception {
        String cmp = read(tsg, "sensor_hub.cmp");
        assertTrue(cmp, cmp.contains("component sensor_hub is"));
        assertTrue(cmp, cmp.contains("ref_clk : in std_logic;"));
        assertTrue(cmp, cmp.contains("btn_hi_export : inout std_logic_vector(3 downto 0)"));
    }

    /**
     * The ppf names the variation and lists each pin with its direction and external scope.
     */
    @Test
    public void ppfListsThePins() throws Exception {
        String ppf = read(tsg, "sensor_hub.ppf");
        assertTrue(ppf, ppf.contains("variation_name=\"sensor_hub\""));
        assertTrue(ppf, ppf.contains("<pin name=\"led_export[3..0]\" direction=\"bidir\" scope=\"external\"/>"));
        assertTrue(ppf, ppf.contains("<pin name=\"ref_clk\" direction=\"input\" scope=\"external\"/>"));
    }

    /**
     * The XML report records pio_hi's entity with kind, version and WIDTH, its VHDL file by full
     * path and who instantiates it under which name.
     */
    @Test
    public void xmlRecordsEntitiesParametersAndFiles() throws Exception {
        String xml = read(tsg, "sensor_hub.xml");
        String pioHi = entities.get("buttons.pio_hi");
        assertTrue(xml, xml.contains("<entity kind=\"pio\" version=\"3.0\" name=\"" + pioHi + "\">"));
        assertTrue(xml, xml.contains("<parameter name=\"WIDTH\" value=\"8\"/>"));
        assertTrue(xml, xml.contains(new File(tsg, "pio_30/synth/" + pioHi + ".vhd").getPath()));
        assertTrue(xml, xml.contains("<instantiator instantiator=\"" + entities.get("buttons") + "\" as=\"pio_hi\"/>"));
    }

    /**
     * indexOf finds the first childGeneratedFiles section; it must leave out the top file itself,
     * list the leds file exactly once and include the nested pio_hi file.
     */
    @Test
    public void xmlChildGeneratedFilesAreTheDescendantsFilesEachOnce() throws Exception {
        String xml = read(tsg, "sensor_hub.xml");
        String top = xml.substring(xml.indexOf("<childGeneratedFiles>"), xml.indexOf("</childGeneratedFiles>"));
        assertFalse(top, top.contains("synth/sensor_hub.v"));
        assertEquals(top, 1, count(top, "pio_30/synth/" + entities.get("leds") + ".vhd"));
        assertTrue(top, top.contains("pio_30/synth/" + entities.get("buttons.pio_hi") + ".vhd"));
    }

    /**
     * The txt report names entities, shows instantiations as instance and entity, and gives full
     * file paths.
     */
    @Test
    public void txtListsEntitiesFilesAndInstantiations() throws Exception {
        String txt = read(tsg, "sensor_hub.txt");
        assertTrue(txt, txt.contains("name: " + entities.get("buttons")));
        assertTrue(txt, txt.contains("bridge : " + entities.get("main_clk")));
        assertTrue(txt, txt.contains(new File(tsg, "clock_bridge_21/synth/" + entities.get("main_clk") + ".v").getPath()));
    }

    /**
     * Each file gets a library named after its module kind; five IP_COMPONENT_NAME lines appear in
     * total, main_clk's entity exactly once.
     */
    @Test
    public void qipListsFilesAndEachEntityOnce() throws Exception {
        String qip = read(tsg, "sensor_hub.qip");
        assertTrue(qip, qip.contains("-library \"sensor_hub_pio_30\" -name VHDL_FILE [file join $::quartus(qip_path) \"pio_30/synth/"
                + entities.get("leds") + ".vhd\"]"));
        assertTrue(qip, qip.contains("-name MISC_FILE [file join $::quartus(qip_path) \"sensor_hub.cmp\"]"));
        assertEquals(qip, 5, count(qip, "-name IP_COMPONENT_NAME"));
        assertEquals(qip, 1, count(qip, "-entity \"" + entities.get("main_clk") + "\" -library \"sensor_hub_clock_bridge_21\" -name IP_COMPONENT_NAME"));
    }

    /**
     * The sip points at the spd in library lib_sensor_hub and lists five files as MISC_FILE.
     */
    @Test
    public void sipListsTheSpdAndTheFiles() throws Exception {
        String sip = read(tsg, "sensor_hub.sip");
        assertTrue(sip, sip.contains("-library \"lib_sensor_hub\" -name SPD_FILE [file join $::quartus(sip_path) \"sensor_hub.spd\"]"));
        assertTrue(sip, sip.contains("-name MISC_FILE [file join $::quartus(sip_path) \"pio_pair_12/synth/" + entities.get("buttons") + ".v\"]"));
        assertEquals(sip, 5, count(sip, "-name MISC_FILE"));
    }

    /**
     * The HTML report heads with the top name and shows each entity in bold followed by its
     * instance name.
     */
    @Test
    public void htmlShowsTheInstantiations() throws Exception {
        String html = read(tsg, "sensor_hub.html");
        assertTrue(html, html.contains("<h1>sensor_hub</h1>"));
        assertTrue(html, html.contains("<b>" + entities.get("buttons.pio_hi") + "</b> as pio_hi"));
        assertTrue(html, html.contains(new File(tsg, "synth/sensor_hub.v").getPath()));
    }

    /**
     * CSV rows give path, type, an empty field, entity and whether the file belongs to the top;
     * instance paths map to entities in separate rows.
     */
    @Test
    public void csvTablesFilesAndInstancePaths() throws Exception {
        String csv = read(tsg, "sensor_hub.csv");
        assertTrue(csv, csv.contains("synth/sensor_hub.v,VERILOG,,sensor_hub,true\n"));
        assertTrue(csv, csv.contains("pio_30/synth/" + entities.get("leds") + ".vhd,VHDL,," + entities.get("leds") + ",false\n"));
        assertTrue(csv, csv.contains("sensor_hub.buttons.pio_hi," + entities.get("buttons.pio_hi") + "\n"));
    }

    /**
     * The spd gives each file with its type, a library for non-top files, and names the top level.
     */
    @Test
    public void spdListsTheSimulationFilesAndTop() throws Exception {
        String spd = read(tsg, "sensor_hub.spd");
        assertTrue(spd, spd.contains("<file path=\"pio_30/synth/" + entities.get("buttons.pio_hi")
                + ".vhd\" type=\"VHDL\" library=\"sensor_hub_pio_30\"/>"));
        assertTrue(spd, spd.contains("<file path=\"synth/sensor_hub.v\" type=\"VERILOG\"/>"));
        assertTrue(spd, spd.contains("<topLevel name=\"sensor_hub\"/>"));
    }

    /**
     * The IP-XACT report names the component and its ports and lists files by full path with their
     * type.
     */
    @Test
    public void ipxactDescribesTheComponent() throws Exception {
        String ipxact = read(tsg, "sensor_hub.ipxact");
        assertTrue(ipxact, ipxact.contains("<spirit:name>sensor_hub</spirit:name>"));
        assertTrue(ipxact, ipxact.contains("<spirit:name>btn_lo</spirit:name>"));
        assertTrue(ipxact, ipxact.contains("<spirit:direction>inout</spirit:direction>"));
        assertTrue(ipxact, ipxact.contains("<spirit:name>" + new File(tsg, "pio_30/synth/" + entities.get("leds") + ".vhd").getPath()
                + "</spirit:name>\n                <spirit:fileType>vhdlSource</spirit:fileType>"));
    }

    /**
     * Five lines relative to tsg, each an existing file; split drops the empty string after a
     * final newline, so it adds no sixth entry.
     */
    @Test
    public void filelistNamesEveryGeneratedFile() throws Exception {
        List<String> files = Arrays.asList(read(tsg, "sensor_hub_filelist.txt").split("\n"));
        assertEquals(files.toString(), 5, files.size());
        assertTrue(files.toString(), files.contains("pio_30/synth/" + entities.get("buttons.pio_hi") + ".vhd"));
        for (String file : files) {
            assertTrue(file, new File(tsg, file).isFile());
        }
    }

    /**
     * The Sellafield debuginfo describes the transformed top, where nested modules and connections
     * carry dotted names such as buttons.pio_hi.
     */
    @Test
    public void debuginfoDescribesSellafieldsTransformedTop() throws Exception {
        String debuginfo = read(sellafield, "sensor_hub.debuginfo");
        assertTrue(debuginfo, debuginfo.contains("<EnsembleReport name=\"sensor_hub\" kind=\"sensor_hub\""));
        assertTrue(debuginfo, debuginfo.contains("<module name=\"buttons.pio_hi\" kind=\"pio\" version=\"3.0\">\n    <parameter name=\"WIDTH\">\n      <value>8</value>"));
        assertTrue(debuginfo, debuginfo.contains("<connection kind=\"clock\" start=\"buttons.bridge.out_clk\" end=\"buttons.pio_lo.clk\"/>"));
    }

    /**
     * The txt report failure is logged and the directory left in place, while the XML report and
     * file list are still written with Sellafield names such as pio_0002.
     */
    @Test
    public void aReportThatFailsIsLoggedAndTheOthersAreWritten() throws Exception {
        assertTrue(sellafieldLog, sellafieldLog.contains("Error: Could not write the txt report: "));
        assertTrue(new File(sellafield, "sensor_hub.txt").isDirectory());
        assertTrue(read(sellafield, "sensor_hub.xml").contains("name=\"pio_0002\""));
        assertTrue(read(sellafield, "sensor_hub_filelist.txt").contains("pio/pio_0002.vhd"));
        assertFalse(sellafieldLog, sellafieldLog.contains("Could not write the xml report"));
    }
}
