/*
 * Round-trips entity records through the XML deployment report: two EntityGenerationInfo objects,
 * top instantiating top_uart as uart_0, are written with DeploymentReportXml into top.xml and read
 * back with SellafieldCache.recoverCache. The recovered list must keep the order, names, file
 * paths in their order, file type and instantiation, and mark the entities UNCONFIRMED_CACHE.
 */
package com.torrazo.sopc.generator;

import static org.junit.Assert.assertEquals;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.reports.DeploymentReportXml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SellafieldCacheTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recoversTheEntitiesOfTheXmlReportWithTheirFilesAndInstantiations() throws Exception
    {
        EntityGenerationInfo top = EntityGenerationInfo.create( "top", null, null, null );
        top.addGeneratedFile( new SellafieldFileInfo( "/out/top.v", null, null, FileType.VERILOG ) );
        EntityGenerationInfo uart = EntityGenerationInfo.create( "top_uart", null, null, null );
        uart.addGeneratedFile( new SellafieldFileInfo( "/out/top_uart.v", null, null, FileType.VERILOG ) );
        uart.addGeneratedFile( new SellafieldFileInfo( "/out/top_uart_regs.v", null, null, FileType.VERILOG ) );
        // The instance name uart_0 must come back as top's instantiation list for the recovered
        // top_uart.
        top.addChild( uart, "uart_0" );

        File report = new File( folder.getRoot(), "top.xml" );
        // The list gives top then top_uart, the order the assertions expect back.
        String xml = new DeploymentReportXml().getReport( Arrays.<IGenerationInfo>asList( top, uart ), null, null );
        Files.write( report.toPath(), xml.getBytes( StandardCharsets.UTF_8 ) );

        List<EntityGenerationInfo> egis = SellafieldCache.recoverCache( report.getPath() );
        assertEquals( 2, egis.size() );
        assertEquals( "top", egis.get( 0 ).getName() );
        assertEquals( Arrays.asList( "/out/top.v" ), paths( egis.get( 0 ).getGeneratedFiles( true, false ) ) );
        assertEquals( "top_uart", egis.get( 1 ).getName() );
        assertEquals( Arrays.asList( "/out/top_uart.v", "/out/top_uart_regs.v" ),
                paths( egis.get( 1 ).getGeneratedFiles( true, false ) ) );
        assertEquals( FileType.VERILOG, egis.get( 1 ).getGeneratedFiles( true, false ).get( 0 ).getType() );
        // The map is looked up with the recovered child, so top's recovered instantiations must
        // refer to that entity.
        assertEquals( Collections.singletonList( "uart_0" ), egis.get( 0 ).getInstantiations().get( egis.get( 1 ) ) );
        assertEquals( EntityGenerationInfo.EEgiState.UNCONFIRMED_CACHE, egis.get( 1 ).getState() );
    }

    /**
     * Keeps the paths in list order, so the assertions also check file order.
     */
    private static List<String> paths( List<IModuleGenerateFileSets2.IEntityFileInfo> files )
    {
        List<String> result = new ArrayList<String>();
        for ( IModuleGenerateFileSets2.IEntityFileInfo f : files )
        {
            result.add( f.getPath() );
        }
        return result;
    }
}
