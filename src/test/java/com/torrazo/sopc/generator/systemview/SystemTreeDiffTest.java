/*
 * Round-trips a generated system tree through SystemTreeSaveLoad and checks that DiffMapTool and
 * SystemChange report exactly what changed between the saved tree and a freshly built one. Each
 * tree comes from tree(), which fills the DESIGN template with a MODULUS value and a clock driver,
 * loads the design and maps node keys to element names. modules() and module() then pick instance
 * data from the root's direct children to feed the diffs. The baseline (256, clk_0) is saved and
 * read back, and a second build with (100, clk_1) must differ only at clk_0, clk_1 and count_b.
 */
package com.torrazo.sopc.generator.systemview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.host.DesignLoader;
import com.torrazo.sopc.generator.GenerationFileSetInfo;
import com.torrazo.sopc.generator.naming.GeneratorHashingNameWrangler;
import com.torrazo.sopc.generator.tree.ITreeNode;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemTreeDiffTest
{
    /**
     * Template with two %s slots that tree() fills in order: the MODULUS value given to count_b,
     * and the instance whose clk drives count_b. count_a stays on clk_0 in every build, so it must
     * never show up as changed. With 256 and clk_0 the design matches the saved baseline.
     */
    private static final String DESIGN = "<design>"
            + "<component name='clock_source' version='1.0'>"
            + "<interface name='clk' kind='clock' direction='start'><port name='clk' role='clk' direction='output'/></interface>"
            + "<fileset kind='QUARTUS_SYNTH'><file path='{name}.v' kind='VERILOG'/></fileset></component>"
            + "<component name='counter' version='1.0'><parameter name='MODULUS' default='256'/>"
            + "<interface name='clk' kind='clock' direction='end'><port name='clk' role='clk' direction='input'/></interface>"
            + "<fileset kind='QUARTUS_SYNTH'><file path='{name}.v' kind='VERILOG'/></fileset></component>"
            + "<system name='demo'>"
            + "<instance name='clk_0' kind='clock_source'/><instance name='clk_1' kind='clock_source'/>"
            + "<instance name='count_a' kind='counter'/>"
            + "<instance name='count_b' kind='counter'><parameter name='MODULUS' value='%s'/></instance>"
            + "<connection start='clk_0.clk' end='count_a.clk'/><connection start='%s.clk' end='count_b.clk'/>"
            + "</system></design>";

    /**
     * Gives every test its own directory, removed afterwards. tree() makes a new file in it on
     * each call, so repeated builds within one test never overwrite each other.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ITreeNode<String, InstanceData> tree( String modulus, String clock ) throws Exception
    {
        File design = folder.newFile();
        Files.write( design.toPath(), String.format( DESIGN, modulus, clock ).getBytes( StandardCharsets.UTF_8 ) );
        IModule system = DesignLoader.load( design ).getSystem();
        GenerationFileSetInfo kind = new GenerationFileSetInfo( IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH );
        // Keys are mapped from elements to their names so that module() can find nodes by instance
        // name. It also lets these trees be compared with a tree read back from disk, whose keys
        // are strings.
        return new GeneratorHashingNameWrangler( system, kind, true, false, "", "demo" ).tree().getRoot()
                .mapKeys( IElement::getName );
    }

    private static List<InstanceData> modules( ITreeNode<String, InstanceData> root )
    {
        List<InstanceData> result = new ArrayList<InstanceData>();
        for ( ITreeNode<String, InstanceData> node : root.getChildren() )
        {
            // Only direct children are collected, so deeper nodes play no part in the module diff.
            result.add( node.getData() );
        }
        return result;
    }

    private static InstanceData module( ITreeNode<String, InstanceData> root, String name )
    {
        // Linear scan over direct children: the first child whose key matches wins, and null is
        // returned when none does.
        for ( ITreeNode<String, InstanceData> node : root.getChildren() )
        {
            if ( node.getKey().equals( name ) )
            {
                return node.getData();
            }
        }
        return null;
    }

    private static Map<String, ChangedModule> changedModules( ITreeNode<String, InstanceData> oldRoot,
            ITreeNode<String, InstanceData> newRoot )
    {
        // Matches the modules of the two roots by InstanceData::getPath and keys each result by
        // its ChangedModule string. The assertions below show that unchanged modules yield no
        // entry and that the keys take the form demo.<instance>.
        return new DiffMapTool<ITreeNode<String, InstanceData>, InstanceData, ChangedModule>( oldRoot, newRoot,
                SystemTreeDiffTest::modules, InstanceData::getPath, ChangedModule::toString ).gatherResults();
    }

    @Test
    public void savedTreeLoadsBackAndDiffsTheChangedParameterAndConnection() throws Exception
    {
        File cache = new File( folder.getRoot(), "demo_generation.rpt" );
        // save is given null as its first argument here, and the test requires it to report
        // success before the file is loaded back.
        assertTrue( SystemTreeSaveLoad.save( null, cache, tree( "256", "clk_0" ) ) );
        ITreeNode<String, InstanceData> saved = SystemTreeSaveLoad.load( null, cache );

        // An identical rebuild must diff to an empty map, which shows that saving and loading keep
        // every field the module diff compares.
        assertEquals( Collections.emptyMap(), changedModules( saved, tree( "256", "clk_0" ) ) );

        ITreeNode<String, InstanceData> now = tree( "100", "clk_1" );
        Map<String, ChangedModule> changed = changedModules( saved, now );
        // Moving the driver means clk_0 loses its link to count_b and clk_1 gains it. count_b
        // changes in both its parameter and its connection, while count_a is untouched.
        assertEquals( new HashSet<String>( Arrays.asList( "demo.clk_0", "demo.clk_1", "demo.count_b" ) ),
                changed.keySet() );

        Map<String, ChangedParameterValue> parameters = new DiffMapTool<InstanceData, ParameterValue, ChangedParameterValue>(
                module( saved, "count_b" ), module( now, "count_b" ), InstanceData::getParameters,
                ParameterValue::getName, ChangedParameterValue::getName ).gatherResults();
        assertEquals( Collections.singleton( "MODULUS" ), parameters.keySet() );
        // The old value comes from the saved tree and the new one from the rebuild. 256 was set
        // explicitly in the baseline and 100 in the second build.
        assertEquals( "256", parameters.get( "MODULUS" ).value.oldValue );
        assertEquals( "100", parameters.get( "MODULUS" ).value.newValue );

        Map<String, ChangedConnection> connections = new DiffMapTool<InstanceData, ConnectionView, ChangedConnection>(
                module( saved, "count_b" ), module( now, "count_b" ), InstanceData::getConnections,
                ConnectionView::connectionKey, ChangedConnection::connectionKey ).gatherResults();
        // Connection keys read as start instance/interface#end instance/interface. Moving the
        // driver gives one DELETED and one ADDED entry, and the size check rules out any other
        // entry.
        assertEquals( IDiffValue.ChangeType.DELETED, connections.get( "clk_0/clk#count_b/clk" ).changeType );
        assertEquals( IDiffValue.ChangeType.ADDED, connections.get( "clk_1/clk#count_b/clk" ).changeType );
        assertEquals( 2, connections.size() );

        // Comparing only the root data, the system itself counts as UNCHANGED. It turns CHANGED
        // only once the changed modules are added to it.
        SystemChange system = new SystemChange( saved.getData(), now.getData() );
        assertEquals( IDiffValue.ChangeType.UNCHANGED, system.changeType );
        system.addModules( changed.values() );
        assertEquals( IDiffValue.ChangeType.CHANGED, system.changeType );
    }

    @Test
    public void loadedTreeKnowsItsParents() throws Exception
    {
        File cache = new File( folder.getRoot(), "demo_generation.rpt" );
        assertTrue( SystemTreeSaveLoad.save( null, cache, tree( "256", "clk_0" ) ) );
        ITreeNode<String, InstanceData> saved = SystemTreeSaveLoad.load( null, cache );
        ITreeNode<String, InstanceData> child = saved.getChildren().iterator().next();
        // Loading must rebuild the parent links. getPath lists the keys from the root down to the
        // node, here [root, child].
        assertEquals( saved, child.getParent() );
        assertEquals( Arrays.asList( saved.getKey(), child.getKey() ), child.getPath() );
    }

    @Test
    public void unmarshalledSystemChangeWithoutModulesTakesModules() throws Exception
    {
        // An empty system element in the SystemChange namespace must unmarshal to an empty module
        // set, not null, so code that iterates getModules() still works on it.
        SystemChange system = (SystemChange) JAXBContext.newInstance( SystemChange.class )
                .createUnmarshaller().unmarshal( new StringReader(
                        "<system xmlns='http://www.torrazo.com/XMLSchema/Qsys/SystemChange'/>" ) );
        assertEquals( Collections.emptySet(), system.getModules() );
    }
}
