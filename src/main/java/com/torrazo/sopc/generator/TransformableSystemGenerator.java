/*
 * Runs generation as a work queue: generate elaborates the module tree, sets up a system view and
 * naming wrangler, then drains a queue that starts with the system module. Each polled module is
 * named, given a deduplication key, generated through its best fileset and, unless only the root
 * is wanted, has its non-reducible submodules queued. TSGGenerationInfo records, keyed by name key
 * in generatedNameToGenerationInfosMap, are created when a child is first queued and reused when
 * it is polled, so parent–child links are in place before that child's files are added. A stop
 * flag, set by pleaseStop or by a module that logs errors, discards the rest of the queue.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.entityinterfaces.moduleext.IVariationWrapper;
import com.torrazo.sopc.generator.naming.INameWrangler;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopc.generator.tree.IUniqueTree;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.ModuleInfoUtils;
import com.torrazo.utilities.AltString;
import com.google.common.base.Joiner;

import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;

/**
 * Entry points to run the "Transformable" generation process.
 *
 */
public class TransformableSystemGenerator extends TransformableSystemGeneratorBase {
   
   /**
    * Built on first use in generate unless the constructor supplied one; generateOneFileset uses
    * it for wrapper files.
    */
   TSGWrapperBuilder wrapBuilder;

   /**
    * Supplies the root system module, the naming wrangler and the post-transform tree;
    * setupGenerator builds it when not injected.
    */
   GeneratorSystemView systemView;
   /**
    * Modules still to be generated; a null queue is replaced with a LinkedList in generate.
    */
   Queue<IModule> generationQueue;

   PreGenerationModuleTreeTraversalUpdater updater = new PreGenerationModuleTreeTraversalUpdater();
   
   private boolean enableTransforms;
   
   public TransformableSystemGenerator() {}
   
   /**
    * Lets the caller inject the view, wrapper builder and queue; any that stay null are built
    * during generate.
    */
   public TransformableSystemGenerator(GeneratorSystemView systemView, TSGWrapperBuilder wrapBuilder, Queue<IModule> generationQueue) {
      this();
      this.systemView = systemView;
      this.wrapBuilder = wrapBuilder;
      this.generationQueue = generationQueue;
   }


   @Override
   public void generate(IMessageLogger logger) {

      // Elaboration runs first, before setup builds the system view from the module.
      updater.treeTraversalElaboration(module, logger);

      setupGenerator(logger);

      // example designs generate the root module only
      boolean isExampleDesign = getKind() == IModuleGenerateFileSets2.EFileSetKind.EXAMPLE_DESIGN;

      MessageUtils.infoF(logger, module, EMessageID.GenerationRelated,
            GenerationMsgs.DOING_NAMING, module.getName());
      
      FileStreamGenerationCallback gc = new FileStreamGenerationCallback(wrangler(), 
            getGenerationFileSetInfo(), 
            logger, this.outputDirectory);

      // Must come after the callback exists, since a newly built builder is given gc.
      wrapBuilder = getWrapBuilder(logger, gc);
      
      if(generationQueue == null) {
         generationQueue = new LinkedList<IModule>();
      }
      
      innerGeneration(logger, gc, isExampleDesign);

      /* E N D 
       * R O L L 
       * T I T L E S
       */
      int entityCount = generatedNameToGenerationInfosMap.size();
      int fileCount = generatedFiles.size();
      // The final message names outputModuleName when AltString.aintBlank accepts it, otherwise
      // the module's own name.
      String name = AltString.aintBlank(outputModuleName) ? outputModuleName : module.getName();
      MessageUtils.infoF(logger, module, EMessageID.GenerationRelated, UtilMsgs.FINISHED_GENERATION, 
            name, entityCount, fileCount);
   }
   

   private TSGWrapperBuilder getWrapBuilder(IMessageLogger logger, FileStreamGenerationCallback gc) {
      if(wrapBuilder != null) {
         return wrapBuilder;
         
      } else {
         // The assignment caches the builder, so later calls return the same one.
         return (wrapBuilder = new TSGWrapperBuilder(forceTopWrapper, getGenerationFileSetInfo(), gc, logger, wrangler(), false));
      }
   }


   private void setupGenerator(IMessageLogger logger) {
      GeneratorUtils.checkGeneratorProperties(module, this, logger);

      if((fileSetInfo == null) || (fileSetInfo.getFileSetKind() == null)) {
         // Falls back to the kind of fileSet when no fileset info or kind was set.
         fileSetInfo = new GenerationFileSetInfo(fileSet.getKind()); 
      }
      
      fixedName = GeneratorUtils.checkFileSetFixedName(fileSet);
      
      if (wranglerType == null) {
         // A missing naming method is only logged; setup still continues.
         MessageUtils.errorF(logger, this,
               EMessageID.GenerationRelated, GenerationMsgs.NO_NAMING_METHOD);
      }
      
      if(systemView == null) {
         systemView = new GeneratorSystemView(module, logger, librarian, getSystemTransformName(), outputModuleName, fileSetInfo);
      }
   }


   private void innerGeneration(IMessageLogger logger, FileStreamGenerationCallback gc, boolean rootOnly) {

      // might be the only thing we need to add, in this case
      generationQueue.add(systemView.system());
      
      MessageUtils.infoF(logger, module, EMessageID.GenerationRelated,
            GenerationMsgs.PROCESSING_QUEUE);

      while (!generationQueue.isEmpty()) {
         
         // Checked before each poll, so a stop requested by pleaseStop or by a failed module takes
         // effect before the next module and reports how many were dropped.
         if (askedToStop) {
            int size = generationQueue.size();
            MessageUtils.errorF(logger, this, EMessageID.GenerationRelated,
                  GenerationMsgs.STOPPED_GENERATION, size);
            generationQueue.clear();
            break;
         }

         if(!attemptGeneration(logger, gc, rootOnly)) {
            // A module that logged errors ends the run at the next pass, unless the queue is
            // already empty.
            askedToStop = true;
         }
      }
   }


   /** Generates the next queued module and, unless rootOnly, queues its submodules.
    * @param logger the passed-in logger
    * @param gc the generation callbacks
    * @param rootOnly whether submodules are skipped
    * @return true if no errors were logged
    */
   private boolean attemptGeneration(IMessageLogger logger, FileStreamGenerationCallback gc, boolean rootOnly) {
      IModule oneModule = generationQueue.poll();
      // A fresh logger per module counts only this module's errors, while the tee still forwards
      // every message to the caller's logger.
      MessageLogger innerLogger = MessageLogger.create();
      innerLogger.setTeeLogger(logger);

      // generate fileset for the module
      final String nameToGenerate = wrangler().getGeneratedName(oneModule);
      
      final String nameKey = getNameKey(oneModule, nameToGenerate);
      
      // Modules with an already generated name key are skipped, so several instances of one entity
      // produce a single fileset; skipped modules log nothing here and count as success.
      if(!hasNameBeenGenerated(nameKey)) {
         
         // A child usually already has a record from fillQueueAndGenerationInfos, which keeps the
         // parent set there; only the root gets a new one with a null parent.
         TSGGenerationInfo generationInfo = getGenerationInfoForModule(oneModule, null, nameToGenerate, nameKey);
         generationInfo.setLibraryName(wrangler().getLibraryPath(oneModule));
   
         generateOneFileset(innerLogger, oneModule, nameToGenerate, gc, generationInfo);
   
         // add all its submodules, if any
         Queue<IModule> pushUpQueue = new LinkedList<IModule>();
         if (!rootOnly) {
            fillQueueAndGenerationInfos(pushUpQueue, oneModule, generationInfo);
         }
         // Children join the end of the queue; with a FIFO queue such as the default LinkedList,
         // modules are generated level by level.
         generationQueue.addAll(pushUpQueue);
         pushUpQueue.clear();
         
         // Stores this module's messages on its record once its own generation and the queueing of
         // its children are done.
         generationInfo.addMessages(innerLogger.getMessages());
      }
      return (innerLogger.getErrorCount() == 0);
   }


   private TSGGenerationInfo getGenerationInfoForModule(IModule oneModule, TSGGenerationInfo parent, String nameToGenerate, String nameKey) {
      // The first call for a key fixes the record's module and parent; later calls return it
      // unchanged.
      TSGGenerationInfo generationInfo = generatedNameToGenerationInfosMap.get(nameKey);
      if(generationInfo == null) {
         generationInfo = new TSGGenerationInfo(oneModule, nameToGenerate, parent, getKind());
         generatedNameToGenerationInfosMap.put(nameKey, generationInfo);         
      }
      return generationInfo;
   }


   private String getNameKey(IModule oneModule, final String nameToGenerate) {
      boolean isVariationWrapper = oneModule.hasExtension(IVariationWrapper.class) && 
            oneModule.getExtension(IVariationWrapper.class).isKeepWithParent();
      String nameKey = nameToGenerate;
      if(isVariationWrapper) {
         // A variation wrapper kept with its parent is keyed per parent: name "w" under parent "p"
         // gives "w_p", and a null parent name leaves just "w".
         nameKey = Joiner.on("_").skipNulls().join(nameKey, wrangler().getParentGeneratedName(oneModule));
         
      } else if(wrangler().isFixedName(oneModule)) {
         String additionalString = "";
         if(StringUtils.isNotBlank(nameToGenerate)) {
            additionalString = "_" + nameToGenerate;
         }
         // Fixed-name modules are keyed by class and version, so class C, version V and name n
         // give "C_V_fixed_n", and a blank name gives "C_V_fixed".
         nameKey = wrangler().getElementClassName(oneModule) + "_" + 
               wrangler().getElementClassVersionString(oneModule) + 
               "_fixed" + 
               additionalString;
      }
      return nameKey;
   }

   
   private INameWrangler wrangler() {
      return systemView.wrangler();
   }

   
   /**
    * Generate one fileset via fileset generation code, recording the
    * generated files in the given generation information.
    */
   private void generateOneFileset(IMessageLogger logger, IModule oneModule, final String nameToGenerate,
         FileStreamGenerationCallback gc, TSGGenerationInfo generationInfo) {
      MessageUtils.infoF(logger, module, EMessageID.GenerationRelated,
            GenerationMsgs.GENERATING_MODULE, nameToGenerate);
            
      // Null means the module reduces to wires or constants or no fileset was found; then nothing
      // is generated and the record keeps no fileset.
      IModuleGenerateFileSets2.IFileSet2 oneModuleFileSet = getFilesetForNonReducibleModules(oneModule, logger);

      if (oneModuleFileSet != null) {
         
         // The callback must know the active module and overwrite mode before the wrapper and
         // fileset write files.
         gc.setActiveModule(oneModule, generationInfo);
         gc.setActiveOverwriteMode(oneModuleFileSet.isFileOverwriteEnabled());

         // Create the wrapper file.
         wrapBuilder.checkAndBuildWrapper(oneModule, nameToGenerate);
         // Generate the real deal.
         oneModuleFileSet.generate(nameToGenerate, logger, gc);

         // Files gathered by the callback go both to this module's record and to the run-wide list
         // used for the final count.
         generationInfo.addGeneratedFiles(gc.getGeneratedFileInfos());
         generatedFiles.addAll(gc.getGeneratedFileInfos());
         generationInfo.setFileset(oneModuleFileSet);

         // Clearing keeps this module's files from being credited to the next one.
         gc.clearFileList();
      }
   }


   /** Finds the best fileset for a module that can't be reduced to wires or constants, otherwise null. */
   private IModuleGenerateFileSets2.IFileSet2 getFilesetForNonReducibleModules(IModule oneModule, IMessageLogger logger) {

      if (!ModuleInfoUtils.moduleCanBeReducedToWiresOrConstants(oneModule)) {
         return FileSetUtils.getBestFileSetWithLog(oneModule, null, fileSetInfo, logger);
      } else {
         return null;
      }
   }


   private void fillQueueAndGenerationInfos(Queue<IModule> q, IModule oneModule,
         TSGGenerationInfo parentGenerationInfo) {

      IModuleSystem2 oneModuleSystem = oneModule.getExtension(IModuleSystem2.class);
      if (oneModuleSystem != null) {
         
         for (IModule oneSubModule : oneModuleSystem.getModules()) {

            // Reducible submodules get no queue entry and no record, so they never appear in the
            // instantiation graph.
            if (!ModuleInfoUtils.moduleCanBeReducedToWiresOrConstants(oneSubModule)) {
               // push this module onto the queue
               q.add(oneSubModule);

               /* Build the generation KVS */
               final String subModuleName = wrangler().getGeneratedName(oneSubModule);
               
               final String nameKey = getNameKey(oneSubModule, subModuleName);

               TSGGenerationInfo subGenerationInfo = getGenerationInfoForModule(oneSubModule, parentGenerationInfo, subModuleName, nameKey);

               // Links are kept in both directions, keyed by record and listing instance names, so
               // one entity instantiated twice has one record with two names.
               parentGenerationInfo.addInstantiation(subGenerationInfo, oneSubModule.getName());
               subGenerationInfo.addInstantiator(parentGenerationInfo, oneSubModule.getName());
            }
         }
      }
   }
   @Override
   public IUniqueTree<IModule, InstanceData> getPostTransformTree() {
      return systemView.wrangler().tree();
   }
   
   @Override
   public void pleaseStop() {
      // The flag is read at the top of the queue loop, so the module in progress finishes first.
      askedToStop = true;
      systemView.stop();
   }

}
