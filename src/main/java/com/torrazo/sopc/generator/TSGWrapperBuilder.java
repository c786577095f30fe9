/*
 * Decides whether a generated module needs an HDL wrapper file and, if it does, writes one through
 * the generation callbacks. checkAndBuildWrapper filters modules by root status and the
 * wrapBeyondRoot flag, then picks a language through getWrapperLanguage. It derives the file name
 * and the wrapping module name, and asks GeneratorUtils whether a wrapper is needed before
 * streaming it out with WrapperGenerator. The module passed in can be renamed while the wrapper is
 * written, and its name is set back after the generator returns.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.hdlwriter.WrapperGenerator;
import com.torrazo.sopc.generator.naming.INameWrangler;

import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;

public class TSGWrapperBuilder {

   /** Forces the wrapper HDL language, if set. */
   private final IModuleGenerateHDL.HDLLanguage force;

   /** The fileset. Used to determine the HDL, etc. */
   private final IModuleGenerateFileSets3.IGenerationFileSetInfo outputFileset;
   /** HDL files are written via this callback.  */
   private final IModuleGenerateFileSets2.IGenerateCallbacks2 gc;
   
   /** For pushing message information */
   private final IMessageLogger logger;

   /**
    * Should the def tops be wrapped into a module. 
    * We always wrap generate root modules. */
   private final boolean wrapBeyondRoot;


   /**
    * Decides which modules count as root, which controls both the wrapping filter and whether
    * parameters are considered.
    */
   private INameWrangler wrangler;
      
   public TSGWrapperBuilder(IModuleGenerateHDL.HDLLanguage force,
         IModuleGenerateFileSets3.IGenerationFileSetInfo outputFileset,
         IModuleGenerateFileSets2.IGenerateCallbacks2 gc,
         IMessageLogger logger,
         INameWrangler wrangler,
         boolean wrapBeyondRoot) {
      this.force = force;
      this.outputFileset = outputFileset;
      this.gc = gc;
      this.logger = logger;
      this.wrangler = wrangler;
      this.wrapBeyondRoot = wrapBeyondRoot;
   }

   
   /**
    * Non-root modules are skipped entirely unless wrapBeyondRoot was set at construction.
    */
   protected void checkAndBuildWrapper(IModule moduleForWrapping, String outputName) {
      
      boolean isRoot = wrangler.isRoot(moduleForWrapping);
      
      if(isRoot || wrapBeyondRoot) {
         
         IModuleGenerateFileSets.EFilesetPurpose wrapperLanguage = getWrapperLanguage();
         
         String wrapperFileName;
         EFileKind fileType;
   
         // Any language other than SYNTH_VERILOG gets the VHDL extension and kind; for example,
         // outputName "top" with SYNTH_VHDL yields "top.vhd".
         if(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG == wrapperLanguage) {
            wrapperFileName = outputName + ".v";
            fileType = EFileKind.VERILOG;
         } else {
            wrapperFileName = outputName + ".vhd";
            fileType = EFileKind.VHDL;
         }
         
         // A name fixed by the module or fileset info takes precedence, and the module's own name
         // is used when none is found.
         String wrappingName = GeneratorUtils.getFixedNameFromModuleOrFilesetWithGenInfo(moduleForWrapping, outputFileset);
         if(wrappingName == null) {
            wrappingName = moduleForWrapping.getName();
         }
         
         // Only root modules have their parameters taken into account when deciding whether a
         // wrapper is needed.
         boolean ignoreParameters = !isRoot;
         
         // When the wrapping name already equals the output name, no wrapper is written and
         // GeneratorUtils is not consulted, because of the short-circuit.
         boolean needsWrapper = !wrappingName.equals(outputName) && GeneratorUtils.moduleNeedsWrapperWithGenInfo(
                                   moduleForWrapping, force, outputName, outputFileset, ignoreParameters);
         
         if (needsWrapper) {
            String originalModuleName = moduleForWrapping.getName();
            
            // if the instance name clashes with the wrapping or output name,
            // rename it temporarily while the wrapper is written
            
            boolean addInstSuffix = StringUtils.equals(originalModuleName, wrappingName)
                  || StringUtils.equals(originalModuleName, outputName);

            // The suffix keeps the instance name distinct from both module names in the wrapper;
            // for example, module "foo" with wrapping name "foo" is written as instance
            // "foo_inst".
            if (addInstSuffix) {               
               String newName = originalModuleName + "_inst";
               moduleForWrapping.setName(newName);
            }
            
            // The stream is obtained from the callbacks with no implementation argument, and the
            // file name and kind follow the chosen language.
            OutputStream os = gc.getOutputStream(wrapperFileName, fileType, null /* impl */);
            
            WrapperGenerator.generateWrapperWithExternalParameters(os, 
                  moduleForWrapping, // descriptor
                  outputName, // module to be instantiated
                  wrappingName, 
                  wrapperLanguage, 
                  null, // wrapper extension                 
                  logger);
            
            // Restores the name so that later code sees the module unchanged; this line is not
            // reached if the generator throws.
            if (addInstSuffix) {
               moduleForWrapping.setName(originalModuleName);
            }
         }
      }
   }

   
   /**
    * Gets the wrapper language based on hints from fileset kind, and the forced language.
    * @return the language to wrap with.
    */
   protected IModuleGenerateFileSets.EFilesetPurpose getWrapperLanguage() {
      // Defaults to VHDL, and the QUARTUS_SYNTH, SIM_VERILOG and EXAMPLE_DESIGN kinds switch it to
      // Verilog.
      IModuleGenerateFileSets.EFilesetPurpose wrapperLanguage = IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL;
      IModuleGenerateFileSets2.EFileSetKind kind = outputFileset.getFileSetKind();
      if ((kind == IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH)
            || (kind == IModuleGenerateFileSets2.EFileSetKind.SIM_VERILOG)
            || (kind == IModuleGenerateFileSets2.EFileSetKind.EXAMPLE_DESIGN)) {
         wrapperLanguage = IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG;
      }
   
      // A forced language overrides the fileset kind; for example, a SIM_VERILOG fileset with
      // force VHDL returns SYNTH_VHDL, while a null force keeps the kind-based choice.
      if (force == IModuleGenerateHDL.HDLLanguage.VERILOG) {
         wrapperLanguage = IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG;
      } else if (force == IModuleGenerateHDL.HDLLanguage.VHDL) {
         wrapperLanguage = IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL;
      }
   
      return wrapperLanguage;
   }

}
