/*
 * Builds the module tree that generation works on, plus the name wrangler that names its output.
 * The constructor does all the work: transformSystem first turns the root into a generation view,
 * then runs an optional library transform named by transformName, and getWrangler then sets up
 * naming rooted at outputName. Both transform steps log through one inner logger, and any error it
 * counts sets askedToStop, which skips the steps after it. Example-design file sets skip both
 * transforms, so the root module is used as it stands. Callers read the results through system()
 * and wrangler().
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.qsys.model.common.utils.Either;
import com.torrazo.sopc.generator.naming.INameWrangler;
import com.torrazo.sopc.generator.naming.WranglerFactory;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.extensions.IUseTestBenchNamingPattern;
import com.torrazo.sopcmodel.transforms.SystemTransform;
import com.torrazo.sopcmodel.transforms.interfaces.ITransformStep;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;

public class GeneratorSystemView {

   private INameWrangler wrangler;
   private IModule system;
   /**
    * Set by stop() or by errors from a transform step; transformSystem checks it before each step
    * runs.
    */
   private boolean askedToStop;
   /**
    * Null when the public constructor is used; getWranglerFactory then builds a SHA factory from
    * the transformed system.
    */
   private WranglerFactory wranglerFactory;
   private final IMessageLogger logger;
   private final IModule module;
   private final ILibrarian librarian;
   private final String transformName;
   private final String outputName;
   private final IModuleGenerateFileSets3.IGenerationFileSetInfo fileSetInfo;

   public GeneratorSystemView(IModule root, IMessageLogger logger, ILibrarian librarian, String transformName, String outputName, IModuleGenerateFileSets3.IGenerationFileSetInfo fileSetInfo) {
      this(root, logger, librarian, transformName, outputName, fileSetInfo, null);
   }

   /**
    * Package-private so a caller in this package can inject a factory; a null factory gets the
    * default one.
    */
   GeneratorSystemView(IModule root, IMessageLogger logger, ILibrarian librarian, String transformName, String outputName, IModuleGenerateFileSets3.IGenerationFileSetInfo fileSetInfo, WranglerFactory factory) {
      this.logger = logger;
      this.module = root;
      this.librarian = librarian;
      this.outputName = outputName;
      this.fileSetInfo = fileSetInfo;
      this.transformName = transformName;
      this.wranglerFactory = factory;

      // A null fileSetInfo gives a null kind, so it counts as not an example design and the
      // transforms still run.
      boolean isExampleDesign = (getKind() == IModuleGenerateFileSets2.EFileSetKind.EXAMPLE_DESIGN);
      buildSystemAndWrangler(isExampleDesign);
   }

   /**
    * The order matters: system must be set before getWrangler, because the default factory is
    * built from system.
    */
   private IModule buildSystemAndWrangler(boolean isExampleDesign) {
      system = transformSystem(isExampleDesign);
      wrangler = getWrangler();
      return system;
   }

   /**
    * Transform the system, unless its an example design
    */
   protected IModule transformSystem(boolean isExampleDesign) {
      IModule transformed = null;
      if (!isExampleDesign) {
         MessageUtils.infoF(logger, module, EMessageID.GenerationRelated, GenerationMsgs.DOING_TRANSFORM, new Object[] { module.getName() });
         // The inner logger passes each message on to the caller's logger, while its own error
         // count decides whether the next step runs.
         MessageLogger innerLogger = MessageLogger.create();
         innerLogger.setTeeLogger(logger);
         if (!askedToStop) {
            transformed = transformToGenerationView(module, innerLogger);
            // If the generation-view step logs errors, the library transform is skipped and the
            // partly transformed module is still returned.
            askedToStop |= innerLogger.getErrorCount() > 0;
         }

         if (!askedToStop) {
            Either<TransformLibraryError, ITransformStep> transform = getTransform(innerLogger);
            if (transform.isRight()) {
               // A wrapped-module step gets its own SHA wrangler, built on the generation-view
               // module with outputName as the root name, plus the current file set kind.
               if (transform.right() instanceof WrappedModuleTransform) {
                  ((WrappedModuleTransform) transform.right()).setWrangler(WranglerFactory.build(WranglerFactory.EWranglerType.SHA, transformed, fileSetInfo).prependRootName(true).rootName(outputName).wrangler());
                  ((WrappedModuleTransform) transform.right()).setFileSetKind(getKind());
               }
               // The library transform runs on the generation-view result, not on the original
               // root.
               SystemTransform myTransformer = new SystemTransform(transformed, transform.right(), librarian, innerLogger);
               transformed = myTransformer.doRecursiveTransform();
            } else if (transform.isLeft() && (transform.left()).equals(TransformLibraryError.WAS_NOT_FOUND)) {
               MessageUtils.errorF(innerLogger, module, EMessageID.GenerationRelated, GenerationMsgs.NO_TRANSFORM_IN_LIBRARY, new Object[0]);
            }

            askedToStop |= innerLogger.getErrorCount() > 0;
         }
      } else {
         // Example designs skip both transforms and use the original root as the system.
         transformed = module;
      }

      return transformed;
   }

   private IModule transformToGenerationView(IModule moduleToBeGenerationViewTransformed, IMessageLogger innerLogger) {
      GenerationViewTransform generationViewTransformStep = BeanElementClass.newInstance(GenerationViewTransform.class);
      SystemTransform generationViewTransformer = new SystemTransform(moduleToBeGenerationViewTransformed, generationViewTransformStep, librarian, innerLogger);
      generationViewTransformer.setLeafTransform(true);
      return generationViewTransformer.doRecursiveTransform();
   }

   private static enum TransformLibraryError {
      WAS_NOT_SPECIFIED, WAS_NOT_FOUND;
   }

   /**
    * Right holds the created step. Left tells a missing name (WAS_NOT_SPECIFIED) apart from a
    * failed library lookup (WAS_NOT_FOUND).
    */
   private Either<TransformLibraryError, ITransformStep> getTransform(IMessageLogger innerLogger) {
      if (this.transformName != null) {
         ITransformStep step = (ITransformStep) ElementUtils.createElement(librarian, ITransformStep.class, transformName, null, innerLogger);
         // A null step from createElement means the name did not resolve in the librarian.
         if (step != null) {
            return Either.right(step);
         }

         return Either.left(TransformLibraryError.WAS_NOT_FOUND);
      }

      return Either.left(TransformLibraryError.WAS_NOT_SPECIFIED);
   }

   public INameWrangler wrangler() {
      return this.wrangler;
   }

   public void stop() {
      askedToStop = true;
   }

   public IModule system() {
      return this.system;
   }

   private INameWrangler getWrangler() {
      WranglerFactory factory = getWranglerFactory();
      IUseTestBenchNamingPattern testBenchPattern = this.module.getExtension(IUseTestBenchNamingPattern.class);
      // Without the test-bench extension, test-bench hierarchy is off and the DUT name is an empty
      // string.
      boolean isTestBench = testBenchPattern == null ? false : testBenchPattern.getUseTestBenchNamingPattern();
      String dutName = testBenchPattern == null ? "" : testBenchPattern.getTestBenchDutName();
      // The factory is reused, so with an injected factory the root-name and test-bench settings
      // are applied on top of its existing state.
      wrangler = factory.prependRootName(true).useTestbenchHierarchy(isTestBench, dutName).rootName(outputName).wrangler();
      return wrangler;
   }

   private WranglerFactory getWranglerFactory() {
      if (wranglerFactory == null) {
         wranglerFactory = WranglerFactory.build(WranglerFactory.EWranglerType.SHA, this.system, fileSetInfo);
      }

      return wranglerFactory;
   }

   /**
    * Returns null when no file set info was given, so kind comparisons must tolerate null.
    */
   private IModuleGenerateFileSets2.EFileSetKind getKind() {
      if (fileSetInfo == null) {
         return null;
      } else {
         return fileSetInfo.getFileSetKind();
      }
   }
}
