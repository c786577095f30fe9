/*
 * Builds an XML deployment report as an AltNode tree and serialises it with AltNodeXML. The root
 * "deploy" node gets optional date and outputDirectory assignments. A "perimeter" section
 * describes the component's parameters, interfaces and ports, and one "entity" section follows per
 * generation info. Every beginSection on the builder is paired with an endSection, and assignments
 * land in the section currently open. getEntityGenerationInfoSection, getHash and
 * addModulePerimeter are public static, so they can build sections outside getReport.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IConnectionPointUniqueRoles;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.ITerminatedPorts;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class DeploymentReportXml extends DeploymentReportBase implements IGenerationReport {

   /**
    * Written as the hash when Base32Encoder returns null for a file's contents.
    */
   public static String MISSING_FILE_HASH = "missing file";
   /**
    * Number of characters requested from base32MD5 for each file hash.
    */
   public static final int HASH_CHAR_LEN = 20;

   @Override
   public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger) {
      AltNode root = new AltNode("deploy");
      AltNode.Builder builder = new AltNode.Builder(root);
      // Date, output directory and component come from the base class; any that are null are left
      // out of the report.
      String date = getDate();
      String outputDirectory = getOutputDirectory();
      IModule component = getComponent();
      if (date != null)
         builder.addAssignment("date", date);

      if (outputDirectory != null)
         builder.addAssignment("outputDirectory", outputDirectory);

      if (component != null) {
         addModulePerimeter("perimeter", builder, component);
      }

      for (IGenerationInfo egi : egis) {
         // Passing false means this report writes no hash values and reads no file contents.
         AltNode egiNode = getEntityGenerationInfoSection(egi, false);
         builder.addChild(egiNode);
      }
      return AltNodeXML.toXmlString(root);
   }

   public static AltNode getEntityGenerationInfoSection(IGenerationInfo egi, boolean calculateMd5s) {
      AltNode result = new AltNode("entity");
      AltNode.Builder builder = new AltNode.Builder(result);
      IElementClass<?> ec = egi.getElementClass();
      String ecName = "";
      String ecVersion = "";
      // An entity without an element class is written with empty kind and version.
      if (ec != null) {
         ecName = ec.getName();
         ecVersion = Version.toString(ec.getVersion());
      }
      // Only EntityGenerationInfo carries a path and the two keys; the keys go through
      // Utilities.nonNull before they are written.
      if (egi instanceof EntityGenerationInfo) {
         EntityGenerationInfo egiCasted = (EntityGenerationInfo) egi;

         String parameterizationKey = egiCasted.getCachedParameterizationKey();
         parameterizationKey = Utilities.nonNull(parameterizationKey);
         String instancePathKey = egiCasted.getInstancePathKey();
         instancePathKey = Utilities.nonNull(instancePathKey);

         builder.addAssignment("path", egiCasted.getPath());
         builder.addAssignment("parameterizationKey", parameterizationKey);
         builder.addAssignment("instancePathKey", instancePathKey);
      }

      builder.addAssignment("kind", ecName);
      builder.addAssignment("version", ecVersion);
      builder.addAssignment("name", egi.getName()); // this is separate from the ElementClass.
      // NOTE: an entity might have no ElementClass

      Map<String, String> values = egi.getParameterValues();
      // Each parameter becomes its own "parameter" section, in the map's iteration order.
      for (Map.Entry<String, String> e : values.entrySet()) {
         String name = e.getKey();
         String value = e.getValue();

         builder.beginSection("parameter");
         {
            builder.addAssignment("name", name);
            builder.addAssignment("value", value);
         }
         builder.endSection();
      }

      // The flag pairs split files between this core (true, false) and its children (false, true).
      // All four lists get a section even when they are empty, because addFileList always opens
      // one.
      List<EntityFileInfo> weGenerateFiles = egi.getGeneratedFiles(true, false);
      List<EntityFileInfo> theyGenerateFiles = egi.getGeneratedFiles(false, true);
      addFileList("generatedFiles", builder, weGenerateFiles, calculateMd5s);
      addFileList("childGeneratedFiles", builder, theyGenerateFiles, calculateMd5s);
      List<EntityFileInfo> weSourceFiles = egi.getSourceFiles(true, false);
      List<EntityFileInfo> theySourceFiles = egi.getSourceFiles(false, true);
      addFileList("sourceFiles", builder, weSourceFiles, calculateMd5s);
      addFileList("childSourceFiles", builder, theySourceFiles, calculateMd5s);

      Map<IGenerationInfo, List<String>> instantiators = egi.getInstantiators();
      // One "instantiator" section is written per entity that instantiates this one. Its names are
      // joined with "," and no space, for example "u0,u1".
      for (Map.Entry<IGenerationInfo, List<String>> e : instantiators.entrySet()) {
         IGenerationInfo instantiator = e.getKey();
         List<String> asList = e.getValue();

         builder.beginSection("instantiator");
         {
            builder.addAssignment("instantiator", instantiator.getName());
            builder.addAssignment("as", AltString.join(asList, ","));
         }
         builder.endSection();
      }
      builder.beginSection("messages");
      // Null lets addEgiMessages create the ancestor stack lazily, only when there are children to
      // descend into.
      addEgiMessages(egi, builder, null);
      builder.endSection();

      return result;
   }

   /**
    * Walks depth-first: it writes this entity's messages, then recurses into each instantiated
    * child. The stack holds the current ancestor chain, pushed before the loop and popped after
    * it. Only a child that is already its own ancestor is skipped, which stops cycles; for A→B→A
    * the stack at B is [A,B], so A is not revisited. An entity reached through two different
    * branches has its messages written each time.
    */
   private static void addEgiMessages(IGenerationInfo egi, AltNode.Builder builder, Stack<IGenerationInfo> been) {
      List<IMessage> messages = egi.getMessages();
      for (IMessage m : messages) {
         addMessage(builder, m);
      }

      Set<IGenerationInfo> children = egi.getInstantiations().keySet();
      if (children.size() > 0) {
         if (been == null) {
            been = new Stack<IGenerationInfo>();
         }
         been.push(egi);
         for (IGenerationInfo egiChild : children) {
            if (!been.contains(egiChild)) {
               addEgiMessages(egiChild, builder, been);
            }
         }
         been.pop();
      }
   }

   private static void addMessage(AltNode.Builder builder, IMessage m) {
      builder.beginSection("message");
      EMessageLevel level = m.getLevel();
      // A message without a level is written as Warning.
      if (level == null)
         level = EMessageLevel.Warning;
      String levelS = level.name();
      builder.addAssignment("level", levelS);
      String culprit = m.getObjectName();
      // The culprit attribute is added only when the object name is non-blank.
      if (AltString.aintBlank(culprit)) {
         builder.addAssignment("culprit", culprit);
      }
      String problemDescription = m.getProblemDescription();
      // The problem description becomes the message element's text, not an attribute.
      builder.addXMLText(problemDescription);
      builder.endSection();
   }

   /**
    * Collects the names of the non-null enum constants and joins them. A null collection gives the
    * join of an empty list.
    */
   private static String joinE(Collection<? extends Enum<?>> them, String joiner) {
      List<String> themS = new ArrayList<String>();
      if (them != null) {
         for (Enum<?> e : them) {
            if (e != null)
               themS.add(e.name());

         }
      }
      return AltString.join(themS, joiner);
   }

   private static void addFileList(String sectionName, AltNode.Builder builder, List<EntityFileInfo> gfis,
         boolean calculateMd5) {
      // The section is opened and closed even for an empty list, so the element is always present.
      builder.beginSection(sectionName);
      {
         for (EntityFileInfo gfi : gfis) {
            String path = gfi.getPath();
            builder.beginSection("file");
            
            builder.addAssignment("path", path);
            FileType type = gfi.getType();
            if (type != null) {
               String name = type.name();
               builder.addAssignment("type", name);
            }
            List<IModuleGenerateFileSets2.EFileAttribute> attrs = gfi.getAttributes();
            attrs = Utilities.nonNull(attrs); // if attrs is null, then joinE() makes attrsS empty.
            String attrsS = joinE(attrs, " ");
            builder.addAssignment("attributes", attrsS);
            // Hashing reads each file's full contents, so it runs only when requested.
            if (calculateMd5) {
               addMd5Hash(builder, path);
            }
            builder.endSection();
         }
      }
      builder.endSection();
   }

   private static void addMd5Hash(AltNode.Builder builder, String path) {
      String md5 = getHash(path);
      builder.addAssignment("hash", md5);
   }

   /**
    * Reads the file through AltFile.readFile and encodes its MD5 as HASH_CHAR_LEN base32
    * characters. If the encoder returns null, MISSING_FILE_HASH is used instead.
    */
   public static String getHash(String path) {
      String contents = AltFile.readFile(path);

      //calculate the file's hash
      String md5 = Base32Encoder.base32MD5(contents, HASH_CHAR_LEN);
      if(md5==null)
         md5 = MISSING_FILE_HASH;
      return md5;
   }


   public static void addModulePerimeter(String sectionName, AltNode.Builder builder, IModule m) {
      builder.beginSection(sectionName);
      Collection<IParameterDescriptor> parameterDescriptors = m.getParameterDescriptors();
      for (IParameterDescriptor pd : parameterDescriptors) {
         builder.beginSection("parameter");
         {
            builder.addAssignment("name", pd.getName());
            builder.addAssignment("type", pd.getType().getSimpleName());
            builder.addAssignment("defaultValue", pd.getDefaultValueString());

            // Without the IParameterHDLPresence extension, a parameter is reported as not on the
            // HDL but affecting generated files.
            boolean onHdl = false;
            boolean affectsHdl = true;
            if (pd.hasExtension(IParameterHDLPresence.class)) {
               IParameterHDLPresence presenceExt = pd.getExtension(IParameterHDLPresence.class);
               onHdl = presenceExt.isExistsOnChildHdl();
               affectsHdl = presenceExt.isAffectsGeneratedFiles();
            }
            builder.addAssignment("onHdl", onHdl);
            builder.addAssignment("affectsHdl", affectsHdl);
         }
         builder.endSection();
      }

      List<IConnectionPoint> connectionPoints = m.getConnectionPoints();
      for (IConnectionPoint cp : connectionPoints) {
         builder.beginSection("interface");
         {
            builder.addAssignment("name", cp.getName());
            builder.addAssignment("kind", cp.getType());
            builder.addAssignment("start", cp.isStart());

            // Each interface property takes its value from the connection point's current value
            // string for that parameter name.
            for (IParameterDescriptor pd : cp.getParameterDescriptors()) {
               String name = pd.getName();
               String value = cp.getValueString(name);
               builder.beginSection("property");
               {
                  builder.addAssignment("name", name);
                  builder.addAssignment("value", value);
               }
               builder.endSection();
            }
            for (IPort po : cp.getPorts()) {
               addPortSection(builder, cp, po);
            }
            // Terminated ports get an extra "port" section plus a termination attribute. Output
            // ports get an empty string; others get the decimal BigInteger, so an input terminated
            // at 255 gives "255".
            ITerminatedPorts itp = cp.getExtension(ITerminatedPorts.class);
            if (itp != null) {
               Map<IPort, BigInteger> terminatedValues = itp.getTerminatedValues();
               for (Map.Entry<IPort, BigInteger> e : terminatedValues.entrySet()) {
                  IPort po = e.getKey();
                  BigInteger v = e.getValue();
                  String terminationString = v.toString();
                  if (po.getDirection() == IPort.Direction.Output) {
                     terminationString = "";
                  }
                  // Null connection point makes getRole skip the unique-role override. setValue
                  // works on the returned node even though its section is already closed.
                  AltNode portNode = addPortSection(builder, null, po);
                  portNode.setValue("termination", terminationString);
               }
            }
         }
         builder.endSection();
      }
      builder.endSection();
   }

   private static AltNode addPortSection(AltNode.Builder builder, IConnectionPoint cp, IPort po) {
      // The node returned by beginSection is kept so callers can add attributes after endSection.
      AltNode result = builder.beginSection("port");
      {
         builder.addAssignment("name", po.getName());
         // Direction is lowercased, so Output is written as "output".
         builder.addAssignment("direction", po.getDirection().name().toLowerCase());
         builder.addAssignment("role", getRole(cp, po));
         builder.addAssignment("width", po.getWidth());
      }
      builder.endSection();
      return result;
   }

   /**
    * Uses the port's own role unless the connection point has a unique-roles extension that maps
    * this port. With a null connection point, the port's own role is always used.
    */
   private static String getRole(IConnectionPoint cp, IPort po) {
      String result = po.getRole();
      if (cp != null) {
         IConnectionPointUniqueRoles cpur = cp.getExtension(IConnectionPointUniqueRoles.class);
         if (cpur != null) {
            String urfp = cpur.getUniqueRoleForPorts().get(po);
            if (urfp != null) {
               result = urfp;
            }
         }
      }
      return result;
   }

}
