/*
 * Drives generation end to end through Start.run on design resources of this package, and drives
 * TransformableSystemGenerator, EnsembleGenerationFileSet2 and FileStreamGenerationCallback
 * directly for cases the command line cannot set up. Command-line tests go through start, which
 * puts the options first, then the design path and the per-test temporary folder, and keeps
 * everything printed in output. The written files are checked with generated, and with instances,
 * which maps each instance name in a Verilog file to the entity it instantiates. Direct tests
 * build the system with DesignLoader and read the outcome from a MessageLogger.
 */
package com.torrazo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IGenerateCallbacks2;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopc.generator.EnsembleGenerationFileSet2;
import com.torrazo.sopc.generator.FileSetUtils;
import com.torrazo.sopc.generator.FileStreamGenerationCallback;
import com.torrazo.sopc.generator.GenerationFileSetInfo;
import com.torrazo.sopc.generator.TransformableSystemGenerator;
import com.torrazo.sopc.generator.naming.INameWrangler;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.MessageLogger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

    /**
     * A fresh empty directory for each test, so counts such as the two files in counter_10/synth
     * see only that test's run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects the messages of every start call in one test; a test that runs twice must reset it
     * to read the second run alone.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * Returns the exit status of Start.run; the tests expect 0 on success and 1 when generation
     * reports an error.
     */
    private int start(String design, String... options) throws Exception {
        // Copying into a longer array leaves two trailing slots for the design and output paths,
        // so options {"--sim", "verilog"} become {"--sim", "verilog", design, outputDir}.
        String[] args = Arrays.copyOf(options, options.length + 2);
        // The design is resolved relative to this class's package and passed through a URI so
        // escaped characters in the resource URL become a plain file path.
        args[options.length] = new File(getClass().getResource(design).toURI()).getPath();
        args[options.length + 1] = folder.getRoot().getPath();
        // Auto-flush and UTF-8 make the captured bytes complete and decodable with
        // output.toString("UTF-8") once the run returns.
        return Start.run(args, new PrintStream(output, true, "UTF-8"));
    }

    /**
     * Reads the file at topPath under the output folder and returns a map from instance name to
     * entity name.
     */
    private Map<String, String> instances(String topPath) throws Exception {
        String top = new String(Files.readAllBytes(new File(folder.getRoot(), topPath).toPath()), StandardCharsets.UTF_8);
        Map<String, String> entityByInstance = new HashMap<String, String>();
        // Matches a tab, the entity name, a space, the instance name, a space and an opening
        // parenthesis, so a line holding a tab then "top_counter_10_x count_c (" maps count_c to
        // top_counter_10_x; a repeated instance name keeps its last entity.
        Matcher matcher = Pattern.compile("\\t(\\w+) (\\w+) \\(").matcher(top);
        while (matcher.find()) {
            entityByInstance.put(matcher.group(2), matcher.group(1));
        }
        return entityByInstance;
    }

    /**
     * True only for a regular file, so a directory of the same name does not count.
     */
    private boolean generated(String path) {
        return new File(folder.getRoot(), path).isFile();
    }

    /**
     * Equal parameterisations share one entity: count_a and count_b resolve to the same entity,
     * count_c to another starting with top_counter_10_, and counter_10/synth holds exactly those
     * two files. The instance count_fixed keeps its own name, and its file instantiates count_c's
     * entity.
     */
    @Test
    public void transformableSystemGeneratorNamesOneEntityPerParameterisation() throws Exception {
        assertEquals(0, start("counters.xml"));
        Map<String, String> entities = instances("synth/top.v");
        assertEquals(5, entities.size());
        assertEquals(entities.get("count_a"), entities.get("count_b"));
        assertNotEquals(entities.get("count_a"), entities.get("count_c"));
        assertTrue(entities.get("count_c").startsWith("top_counter_10_"));
        assertTrue(generated("counter_10/synth/" + entities.get("count_a") + ".v"));
        assertTrue(generated("counter_10/synth/" + entities.get("count_c") + ".v"));
        assertEquals(2, new File(folder.getRoot(), "counter_10/synth").list().length);
        assertTrue(generated("clock_source_10/synth/" + entities.get("clk_0") + ".v"));
        assertEquals("count_fixed", entities.get("count_fixed"));
        assertEquals(entities.get("count_c"), instances("synth/count_fixed.v").get("count_fixed"));
    }

    /**
     * With --sellafield entities are named per kind with a four-digit counter: count_a and count_b
     * share counter_0001, count_c gets counter_0002, no counter_0003 file may appear, and top.v
     * sits at the output root rather than under synth.
     */
    @Test
    public void sellafieldNamesEntitiesByItsPattern() throws Exception {
        assertEquals(0, start("counters.xml", "--sellafield"));
        Map<String, String> entities = instances("top.v");
        assertEquals("counter_0001", entities.get("count_a"));
        assertEquals("counter_0001", entities.get("count_b"));
        assertEquals("counter_0002", entities.get("count_c"));
        assertEquals("clock_source_0001", entities.get("clk_0"));
        assertTrue(generated("counter/counter_0001.v"));
        assertTrue(generated("counter/counter_0002.v"));
        assertFalse(generated("counter/counter_0003.v"));
        assertTrue(generated("clock_source/clock_source_0001.v"));
    }

    /**
     * The VHDL wrapper named top instantiates the renamed system top_0001, whose Verilog under
     * top/ still holds the renamed count_c.
     */
    @Test
    public void sellafieldForcedTopWrapperWrapsTheRenamedSystem() throws Exception {
        assertEquals(0, start("counters.xml", "--sellafield", "--top-wrapper", "vhdl"));
        String wrapper = new String(Files.readAllBytes(new File(folder.getRoot(), "top.vhd").toPath()), StandardCharsets.UTF_8);
        assertTrue(wrapper, wrapper.contains("entity top is"));
        assertTrue(wrapper, wrapper.contains("top_inst : component top_0001"));
        assertEquals("counter_0002", instances("top/top_0001.v").get("count_c"));
    }

    /**
     * The design has no simulation file set, so asking for Verilog simulation must end with status
     * 1 and the generator's error text, with no exception printed.
     */
    @Test
    public void missingFileSetEndsInTheGeneratorsError() throws Exception {
        assertEquals(1, start("no_sim_fileset.xml", "--sim", "verilog"));
        String text = output.toString("UTF-8");
        assertTrue(text, text.contains("Error: synth_only cannot generate the SIM_VERILOG file set"));
        assertFalse(text, text.contains("Exception"));
    }

    /**
     * VHDL simulation with the interface wrapping transform writes sim/top.vhd and, as in
     * synthesis, two counter files.
     */
    @Test
    public void simulationKindWritesTheSimulationFiles() throws Exception {
        assertEquals(0, start("counters.xml", "--sim", "vhdl", "--transform", "interface_wrapping_transform"));
        assertTrue(generated("sim/top.vhd"));
        assertEquals(2, new File(folder.getRoot(), "counter_10/sim").list().length);
    }

    /**
     * The tee logger sees each message as it is logged, so pleaseStop is called on the first
     * "Generating module" message; the run is then expected to log one error mentioning five
     * modules in the queue and to return a single generated file info.
     */
    @Test
    public void pleaseStopEndsTheGenerationQueue() throws Exception {
        DesignLoader design = DesignLoader.load(new File(getClass().getResource("counters.xml").toURI()));
        IModule system = design.getSystem();
        GenerationFileSetInfo fileSetInfo = new GenerationFileSetInfo(EFileSetKind.QUARTUS_SYNTH);
        TransformableSystemGenerator generator = new TransformableSystemGenerator();
        generator.setLibrarian(design.getLibrarian());
        generator.setModule(system);
        generator.setOutputDirectory(folder.getRoot().getPath());
        generator.setGenerationFileSetInfo(fileSetInfo);
        // The file set is built from the same system and fileSetInfo the generator was given.
        generator.setFileSet(FileSetUtils.getFileSetWithGenFileSetInfoSupport(system, fileSetInfo));
        MessageLogger logger = MessageLogger.create();
        // The lambda calls pleaseStop on the generator while generate is still running, since the
        // logger is invoked from inside it.
        logger.setTeeLogger(message -> {
            if (message.getProblemDescription().startsWith("Generating module")) {
                generator.pleaseStop();
            }
        });
        generator.generate(logger);
        assertEquals(1, logger.getErrorCount());
        assertTrue(logger.getMessages().toString(),
                logger.getMessages().stream().anyMatch(m -> m.getProblemDescription().contains("5 modules in the queue")));
        assertEquals(1, generator.getResultGeneratedFileInfos().size());
    }

    /**
     * The first run leaves a file cache; editing synth/top.v and deleting the clock source file
     * must make the second run print exactly one changed and one deleted entry between "Files
     * changed since" and "Modules, parameters".
     */
    @Test
    public void secondRunTellsTheGeneratedFilesChangedSinceTheFileCache() throws Exception {
        assertEquals(0, start("counters.xml"));
        Map<String, String> entities = instances("synth/top.v");
        Files.write(new File(folder.getRoot(), "synth/top.v").toPath(), "// edited".getBytes(StandardCharsets.UTF_8));
        Files.delete(new File(folder.getRoot(), "clock_source_10/synth/" + entities.get("clk_0") + ".v").toPath());
        // Clears the first run's messages so the section is cut from the second run's output only.
        output.reset();
        assertEquals(0, start("counters.xml"));
        String text = output.toString("UTF-8");
        String changes = text.substring(text.indexOf("Files changed since"), text.indexOf("Modules, parameters"));
        // Carriage returns are stripped so the comparison holds with either line separator.
        assertEquals("Files changed since the earlier generation:\n  changed: synth/top.v\n"
                + "  deleted: clock_source_10/synth/" + entities.get("clk_0") + ".v\n", changes.replace("\r", ""));
    }

    /**
     * Loads counters.xml anew on each call, so each test gets its own system object.
     */
    private IModule system() throws Exception {
        return DesignLoader.load(new File(getClass().getResource("counters.xml").toURI())).getSystem();
    }

    /**
     * moduleNeedsWrapper must answer with only the module set, before any GenerationFileSetInfo,
     * and give false for this system.
     */
    @Test
    public void moduleNeedsWrapperAnswersBeforeTheFileSetInfoIsSet() throws Exception {
        TransformableSystemGenerator generator = new TransformableSystemGenerator();
        generator.setModule(system());
        assertFalse(generator.moduleNeedsWrapper());
    }

    /**
     * The proxy answers null to every callback, so neither generation path gets a place to write;
     * together the two generate calls are expected to log two errors, the first beginning "Could
     * not write the HDL of top: ".
     */
    @Test
    public void systemHdlThatCannotBeWrittenIsAnError() throws Exception {
        Ensemble system = (Ensemble) system();
        GenerationFileSetInfo fileSetInfo = new GenerationFileSetInfo(EFileSetKind.QUARTUS_SYNTH);
        IGenerateCallbacks2 noStreams = (IGenerateCallbacks2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGenerateCallbacks2.class}, (proxy, method, args) -> null);
        MessageLogger logger = MessageLogger.create();
        FileSetUtils.getFileSetWithGenFileSetInfoSupport(system, fileSetInfo).generate("top", logger, noStreams);
        new EnsembleGenerationFileSet2(fileSetInfo, system, null).generate("top", logger, noStreams);
        assertEquals(2, logger.getErrorCount());
        assertTrue(logger.getMessages().toString(),
                logger.getMessages().get(0).getProblemDescription().startsWith("Could not write the HDL of top: "));
    }

    /**
     * Two modules write x.v through a name wrangler that answers each module's own name: the stale
     * file in the second module's directory is overwritten, and writing the first module's file
     * twice still yields only two generated file infos.
     */
    @Test
    public void likeNamedFilesOfTwoModulesAreWrittenAfreshAndListedOnce() throws Exception {
        List<IModule> modules = system().getExtension(IModuleSystem2.class).getModules();
        // Every method of the proxy returns the name of the module passed as its first argument.
        INameWrangler byName = (INameWrangler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {INameWrangler.class}, (proxy, method, args) -> ((IModule) args[0]).getName());
        File stale = new File(folder.getRoot(), modules.get(1).getName() + "/x.v");
        assertTrue(stale.getParentFile().mkdirs());
        Files.write(stale.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        FileStreamGenerationCallback gc = new FileStreamGenerationCallback(byName,
                new GenerationFileSetInfo(EFileSetKind.QUARTUS_SYNTH), null, folder.getRoot());
        // Order first, second, first: the third call repeats the first module's file.
        for (IModule module : Arrays.asList(modules.get(0), modules.get(1), modules.get(0))) {
            // try-with-resources closes each stream before the next call opens a file.
            try (OutputStream os = gc.getOutputStream("x.v", module, EFileKind.VERILOG, null)) {
                os.write(module.getName().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(modules.get(1).getName(), new String(Files.readAllBytes(stale.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, gc.getGeneratedFileInfos().size());
    }
}
