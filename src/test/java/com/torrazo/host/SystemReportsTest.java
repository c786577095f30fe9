/*
 * Builds a design directory per run under one class-wide temporary folder, runs Start.run on it
 * and checks the reports written before generation by substring. startBoth makes two runs once for
 * all tests, before on svd_design.xml as it is and after on a textually edited copy, so each
 * report test can compare both. Some tests make further runs on other variants, each in its own
 * named directory. start stores the printed messages in messages.txt beside the out directory it
 * returns, which tests reach through getParentFile.
 */
package com.torrazo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.torrazo.sopc.generator.cmsis.CmsisMsgs;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reports written before generation, the greybox and the merged SVDs, run from the start on a
 * design whose cpu master sees two slaves with SVD files, then on a changed copy of it.
 */
public class SystemReportsTest {

    /**
     * Classpath folder holding the designs and the SVD files.
     */
    private static final String RESOURCES = "/com/torrazo/sopc/generator/cmsis/";

    /**
     * Class-wide so the before and after runs are made once and shared; every start call needs a
     * name not used before, because newFolder fails on an existing folder.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static String design;
    private static File before;
    private static File after;

    /**
     * The after copy changes BAUD from 9600 to 19200, drops the uart0 interrupt connection,
     * renames the serial export to uart, sets WIDTH from 32 to 16 and moves baseAddress 0x2000 to
     * 0x3000; the after assertions look for 19200, five connections, uart ports, a 16-bit timer
     * and address 0x3010. Each replace works only if its literal text is in the design, otherwise
     * the copy stays as it was and those assertions fail.
     */
    @BeforeClass
    public static void startBoth() throws Exception {
        design = resource("svd_design.xml");
        before = start("before", design, null);
        after = start("after", design.replace("\"BAUD\" value=\"9600\"", "\"BAUD\" value=\"19200\"")
                .replace("<connection start=\"uart0.irq\" end=\"cpu.irq\"/>", "")
                .replace("<export name=\"serial\"", "<export name=\"uart\"")
                .replace("\"WIDTH\" value=\"32\"", "\"WIDTH\" value=\"16\"")
                .replace("baseAddress=\"0x2000\"", "baseAddress=\"0x3000\""), null);
    }

    /**
     * Reads a file from RESOURCES as UTF-8 text, closing the stream when done.
     */
    private static String resource(String name) throws Exception {
        try (InputStream in = SystemReportsTest.class.getResourceAsStream(RESOURCES + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the start on the design text, beside its SVD files (timer.svd replaced when given), in a new directory. */
    private static File start(String name, String designText, String timerSvd) throws Exception {
        // Fails if the name was used before, so each run gets a new directory.
        File dir = folder.newFolder(name);
        Files.write(new File(dir, "mcu.xml").toPath(), designText.getBytes(StandardCharsets.UTF_8));
        for (String svd : new String[] {"cpu.svd", "uart.svd", "timer.svd"}) {
            // Only timer.svd can be swapped, for timerSvd; null keeps the resource copy.
            String text = svd.equals("timer.svd") && timerSvd != null ? timerSvd : resource(svd);
            Files.write(new File(dir, svd).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // No options are given, so the default generator runs and the reports land in out.
        int status = Start.run(new String[] {new File(dir, "mcu.xml").getPath(), new File(dir, "out").getPath()},
                new PrintStream(output, true, "UTF-8"));
        // Every run, including those with a broken SVD, must exit 0; SVD problems show only as
        // messages.
        assertEquals(0, status);
        String messages = output.toString("UTF-8");
        // messages.txt goes beside out, not into it.
        Files.write(new File(dir, "messages.txt").toPath(), messages.getBytes(StandardCharsets.UTF_8));
        return new File(dir, "out");
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The talkback counts four modules and six connections and lists uart0 with BAUD 9600; the
     * after copy shows five connections and 19200.
     */
    @Test
    public void talkbackListsModulesParametersAndInterfaces() throws Exception {
        String talkback = read(before, "mcu_talkback.xml");
        assertTrue(talkback.contains("moduleCount=\"4\" connectionCount=\"6\""));
        assertTrue(talkback.contains("<module name=\"uart0\" kind=\"uart\" version=\"1.0\">"));
        assertTrue(talkback.contains("<parameter name=\"BAUD\" value=\"9600\"/>"));
        assertTrue(talkback.contains("<interface name=\"data_master\" kind=\"avalon\"/>"));
        String changed = read(after, "mcu_talkback.xml");
        assertTrue(changed.contains("connectionCount=\"5\""));
        assertTrue(changed.contains("<parameter name=\"BAUD\" value=\"19200\"/>"));
    }

    /**
     * Parameter values sit on their own line under the parameter; both the avalon and the
     * interrupt connection appear, and the after copy has no connection starting at uart0.irq.
     */
    @Test
    public void sopcinfoDescribesModulesAndConnections() throws Exception {
        String sopcinfo = read(before, "mcu.sopcinfo");
        assertTrue(sopcinfo.contains("<module name=\"timer0\" kind=\"timer\" version=\"1.0\">"));
        assertTrue(sopcinfo.contains("<parameter name=\"BAUD\">\n      <value>9600</value>"));
        assertTrue(sopcinfo.contains("<port name=\"address\" direction=\"Output\" width=\"32\" role=\"address\"/>"));
        assertTrue(sopcinfo.contains("<connection kind=\"avalon\" start=\"cpu.data_master\" end=\"timer0.s1\"/>"));
        assertTrue(sopcinfo.contains("<connection kind=\"interrupt\" start=\"uart0.irq\" end=\"cpu.irq\"/>"));
        String changed = read(after, "mcu.sopcinfo");
        assertTrue(changed.contains("<value>19200</value>"));
        assertFalse(changed.contains("start=\"uart0.irq\""));
    }

    /**
     * Nodes are numbered with cpu as 0; avalon edges run black from cpu to both slaves, the
     * interrupt edge runs red and inverted from slave 1 back to cpu, and clk_0 is not drawn at
     * all.
     */
    @Test
    public void dotDrawsMastersSlavesAndTheirConnections() throws Exception {
        String dot = read(before, "mcu.dot");
        assertTrue(dot.startsWith("digraph mcu {"));
        assertTrue(dot.contains("0 [tooltip=\"cpu:cpu\",shape=circle,style=filled,color=gray75,label=cpu];"));
        assertTrue(dot.contains("0 -> 1 [color=black,tooltip=\"data_master -> s1\"]; // type: avalon"));
        assertTrue(dot.contains("0 -> 2 [color=black,tooltip=\"data_master -> s1\"]; // type: avalon"));
        assertTrue(dot.contains("1 -> 0 [color=red,arrowhead=inv,tooltip=\"irq -> irq\"]; // type: interrupt"));
        assertFalse(dot.contains("clk_0"));
        assertFalse(read(after, "mcu.dot").contains("// type: interrupt"));
    }

    /**
     * Each exported port gets a port with its direction; no .cnx file is written, and the renamed
     * export shows as uart_txd in the after copy.
     */
    @Test
    public void bsfHasAPortForEachExportedPort() throws Exception {
        String bsf = read(before, "mcu.bsf");
        assertTrue(bsf.contains("(text \"mcu\""));
        assertTrue(bsf.contains("(input)\n\t\t(text \"clk_clk\""));
        assertTrue(bsf.contains("(output)\n\t\t(text \"serial_txd\""));
        assertTrue(bsf.contains("(input)\n\t\t(text \"serial_rxd\""));
        assertFalse(new File(before, "mcu.cnx").exists());
        assertTrue(read(after, "mcu.bsf").contains("(text \"uart_txd\""));
    }

    /**
     * The datasheet summary and tables follow the same counts and values as the talkback, before
     * and after.
     */
    @Test
    public void datasheetTablesModulesParametersAndConnections() throws Exception {
        String datasheet = read(before, "mcu_datasheet.html");
        assertTrue(datasheet.contains("<title>mcu Datasheet</title>"));
        assertTrue(datasheet.contains("4 modules, 6 connections"));
        assertTrue(datasheet.contains("<h2 align=\"center\">uart0</h2>"));
        assertTrue(datasheet.contains("<td valign=\"top\">BAUD</td><td valign=\"top\">9600</td>"));
        assertTrue(datasheet.contains("<td valign=\"top\">cpu.data_master</td><td valign=\"top\">uart0.s1</td>"));
        String changed = read(after, "mcu_datasheet.html");
        assertTrue(changed.contains("4 modules, 5 connections"));
        assertTrue(changed.contains("<td valign=\"top\">BAUD</td><td valign=\"top\">19200</td>"));
    }

    /**
     * Each slave interface with an SVD gives a peripheral named system, module, interface and SVD
     * peripheral joined by underscores, and the timer description follows WIDTH.
     */
    @Test
    public void regmapMergesThePeripheralsOfTheInterfacesWithSvdFiles() throws Exception {
        String regmap = read(before, "mcu.regmap");
        assertTrue(regmap.contains("<name>mcu</name>"));
        assertTrue(regmap.contains("<name>mcu_uart0_s1_UART0</name>"));
        assertTrue(regmap.contains("<name>mcu_timer0_s1_TIMER</name>"));
        assertTrue(regmap.contains("<description>32-bit timer</description>"));
        assertTrue(read(after, "mcu.regmap").contains("<description>16-bit timer</description>"));

        // The regex strips every svd attribute, so this run must still write the sopcinfo but
        // neither a regmap nor a merged SVD.
        File noSvd = start("no_svd", design.replaceAll(" svd=\"[^\"]*\"", ""), null);
        assertTrue(new File(noSvd, "mcu.sopcinfo").exists());
        assertFalse(new File(noSvd, "mcu.regmap").exists());
        assertFalse(new File(noSvd, "mcu_cpu_data_master.svd").exists());
    }

    /**
     * The greybox netlist declares the top module with the exported ports and ends with endmodule
     * and a newline.
     */
    @Test
    public void greyboxNetlistHasTheTopLevelPorts() throws Exception {
        String greybox = read(before, "mcu_syn.v");
        assertTrue(greybox.contains("// Greybox netlist of mcu for Cyclone V (5CSEMA5F31C6)"));
        assertTrue(greybox.contains("module mcu ("));
        assertTrue(greybox.contains("output wire serial_txd"));
        assertTrue(greybox.contains("input wire serial_rxd"));
        assertTrue(greybox.endsWith("endmodule\n"));
        assertTrue(read(after, "mcu_syn.v").contains("output wire uart_txd"));
    }

    /**
     * A device named Unknown is written as AUTO in the header, and the device AUTO must not
     * produce a message about part AUTO.
     */
    @Test
    public void greyboxTakesTheUnknownAndTheAutoDeviceAsTheAutoDevice() throws Exception {
        File unknown = start("unknown_device", design.replace("device=\"5CSEMA5F31C6\"", "device=\"Unknown\""), null);
        assertTrue(read(unknown, "mcu_syn.v").contains("// Greybox netlist of mcu for Cyclone V (AUTO)"));
        File auto = start("auto_device", design.replace("device=\"5CSEMA5F31C6\"", "device=\"AUTO\""), null);
        assertFalse(read(auto.getParentFile(), "messages.txt").contains("for part AUTO"));
    }

    /**
     * The merged SVD of cpu.data_master holds each slave's peripheral with its base address,
     * 0x40001000 for the UART and 0x2010 for the timer, and the qip lists it.
     */
    @Test
    public void mergedSvdOfTheMasterHoldsItsSlavesPeripheralsAtTheirAddresses() throws Exception {
        String svd = read(before, "mcu_cpu_data_master.svd");
        assertTrue(svd.contains("<name>mcu_cpu_data_master</name>"));
        assertTrue(svd.contains("<revision>r1p0</revision>"));
        assertTrue(svd.contains("<name>UART0_uart0_s1</name>\n      <baseAddress>0x40001000</baseAddress>"));
        assertTrue(svd.contains("<name>TIMER_timer0_s1</name>"));
        assertTrue(svd.contains("<baseAddress>0x2010</baseAddress>"));
        assertTrue(read(before, "mcu.qip").contains("\"mcu_cpu_data_master.svd\""));
        String changed = read(after, "mcu_cpu_data_master.svd");
        assertTrue(changed.contains("<baseAddress>0x3010</baseAddress>"));
        assertTrue(changed.contains("<description>16-bit timer</description>"));

        // A truncated timer.svd makes the run log the XML error and that the merged SVD was not
        // created, while the regmap report is still written without error.
        File broken = start("broken", design, "<device><name>timer");
        String messages = read(broken.getParentFile(), "messages.txt");
        String xmlError = CmsisMsgs.CMSIS_PERIPHS_XML_ERROR.toString();
        // Only the format text before its first %s is matched, since the rest is filled in at run
        // time.
        assertTrue(messages.contains("Error: " + xmlError.substring(0, xmlError.indexOf("%s"))));
        String notCreated = String.format(CmsisMsgs.CMSIS_FILE_NOT_CREATED.toString(),
                new File(broken, "mcu_cpu_data_master.svd").getAbsolutePath());
        assertTrue(messages.contains("Error: " + notCreated));
        assertFalse(messages.contains("Could not write the regmap report"));
        assertNotEquals(svd, changed);
    }

    /**
     * memctl_design.xml carries module assignments: the spd lists both device families and a model
     * map from memctl to sdram_sim, and memctl's own regs interface gets a merged SVD listed in
     * the qip.
     */
    @Test
    public void moduleAssignmentsGiveTheModelMapTheirDeviceFamilyAndTheirOwnMergedSvd() throws Exception {
        String timerSvd = new File(SystemReportsTest.class.getResource(RESOURCES + "timer.svd").toURI()).getPath();
        // The design's timer.svd reference is replaced by the absolute path of the resource file.
        File out = start("assignments", resource("memctl_design.xml").replace("\"timer.svd\"", '"' + timerSvd + '"'), null);
        String spd = read(out, "board.spd");
        assertTrue(spd.contains("<deviceFamily name=\"arria10\"/>\n   <deviceFamily name=\"cyclonev\"/>"));
        assertTrue(spd.contains("<modelMap controllerPath=\"board.memctl\" modelPath=\"board.sdram_sim\"/>"));
        String svd = read(out, "board_memctl_regs.svd");
        assertTrue(svd.contains("<name>board_memctl_regs</name>"));
        assertTrue(svd.contains("<description>64-bit timer</description>"));
        assertTrue(read(out, "board.qip").contains("\"board_memctl_regs.svd\""));

        // Without the partner class assignment the spd has no modelMap.
        File noClass = start("no_partner_class", resource("memctl_design.xml").replace("\"timer.svd\"", '"' + timerSvd + '"')
                .replace("<assignment name=\"testbench.partner.sdram.class\" value=\"sdram_model\"/>", ""), null);
        assertFalse(read(noClass, "board.spd").contains("<modelMap"));
    }
}
