/*
 * Builds QIP-format text for a component: global assignments for tool name, version and
 * environment, an SPD file entry when the report-file map has one, an entry for a .qsys source
 * file, then one MISC_FILE entry for each distinct generated-file path that the visitor collects
 * from the first generation info. The library name is "lib_" plus the component name, and every
 * entry carries it. getReport first fills a local list through the private add helpers, then
 * appends each section through QipEntry.makeQipContents with the output directory and the SIP_PATH
 * key.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.EgiVisitor;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcmodel.internal.util.QipEntry;
import com.torrazo.utilities.AltString;
import com.torrazo.version.AlteraVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeploymentReportSip extends DeploymentReportBase implements IGenerationReport
{
   /**
    * Key passed to every makeQipContents call, together with the output directory.
    */
   private static final String SIP_PATH = "sip_path";

   /**
    * Each visit call turns the generated files of the info it is handed into MISC_FILE entries;
    * filesVisited lasts as long as the visitor, so a path seen in any earlier visit is not listed
    * again.
    */
   private static class SipVisitor implements EgiVisitor
   {
      private List<QipEntry> qipList;

      private List<QipEntry> fileEntriesList;

      private String libraryName;

      /**
       * Paths that already have an entry; visit adds each path here before adding its entry.
       */
      private Set<String> filesVisited;

      public SipVisitor(String libraryName)
      {
         this.libraryName = libraryName;
         this.qipList = new ArrayList<QipEntry>();
         this.fileEntriesList = new ArrayList<QipEntry>();
         this.filesVisited = new HashSet<String>();
      }

      @Override
      public void visit(IGenerationInfo egi)
      {
         // A null info adds nothing.
         if (egi == null)
            return;

         List<IModuleGenerateFileSets2.IEntityFileInfo> fileInfos = egi.getGeneratedFileInfos();

         for (IModuleGenerateFileSets2.IEntityFileInfo fileInfo : fileInfos)
         {
            // each file path is listed only once
            if (this.filesVisited.contains(fileInfo.getPath()))
            {
               continue;
            }

            // Recorded before the entry is built, so a later info naming the same path hits the
            // check above and is skipped.
            filesVisited.add(fileInfo.getPath());
            QipEntry fileEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
            // libraryName may be null when the component is missing or has a blank name.
            fileEntry.setFileEntryFields(fileInfo.getPath(), this.libraryName, QipEntry.EQipFileType.MISC_FILE);
            this.fileEntriesList.add(fileEntry);
         }
      }

      public List<QipEntry> getFileEntryList()
      {
         return this.fileEntriesList;
      }

      public List<QipEntry> getGeneralPurposeQipList()
      {
         return this.qipList;
      }
   }

   @Override
   public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger)
   {
      // Only the first element is used; an empty list leaves egi null, so the visitor sections
      // below are skipped.
      IGenerationInfo egi = null;

      if (!egis.isEmpty()) {
         // visit all the nested IEntityGenerationInfos
         egi = egis.get(0);
      }

      String tool = this.getToolName();
      // A blank or unset tool name falls back to "mwpim".
      if (AltString.isBlank(tool)) {
          tool = "mwpim";
      }

      List<QipEntry> qipList = new ArrayList<QipEntry>();

      // Get the component and the library name
      String libraryName = null;
      IModule component = this.getComponent();
      if (component != null)
      {
         String entity = component.getName();
         if (AltString.aintBlank(entity))
         {
            // A blank name leaves libraryName null, and that null is passed into every entry built
            // below.
            libraryName = "lib_" + entity;
         }
         
         IElementClass<?> elementClass = component.getElementClass();
         String ipToolName = tool;
         // Only for the default environment is the element class name used as the tool name; e.g.
         // tool "mwpim" with element class "foo" gives IP_TOOL_NAME foo and IP_TOOL_ENV mwpim,
         // while any other tool fills both with the same value.
         if ("mwpim".equals(tool) && elementClass != null) {
             ipToolName = elementClass.getName();
         }
         
         // add the (hard-coded) system qip entries to the general purpose qip list
         addSystemQipEntries(tool, qipList, libraryName, entity, ipToolName);
         
         // Add the spd file if it exists.
         addSpdQipEntry(component, qipList, libraryName, entity);
      }
      
      // Runs even without a component, in which case the entry's library is null.
      addQsysFileSipEntry(qipList, libraryName);

      // create the buffer for all the qip information
      StringBuilder qipContents = new StringBuilder();
      // System, SPD and .qsys entries come first in the output, before anything the visitor
      // collects.
      qipContents.append(QipEntry.makeQipContents(qipList, this.getOutputDirectory(), SIP_PATH));

      // visit all the hdl and other file QIP entries
      if (egi != null)
      {
         SipVisitor visitor = new SipVisitor(libraryName);
         egi.accept(visitor);
         if (visitor.getGeneralPurposeQipList().size() > 0)
         {
            qipContents.append(QipEntry.makeQipContents(visitor.getGeneralPurposeQipList(), this.getOutputDirectory(), SIP_PATH));
         }
         
         if (visitor.getFileEntryList().size() > 0)
         {
            // A blank line separates the per-file entries from the text before them.
            qipContents.append("\n");
            qipContents.append(QipEntry.makeQipContents(visitor.getFileEntryList(), this.getOutputDirectory(), SIP_PATH));
         }
      }

      return qipContents.toString();
   }
   
   /**
    * The argument order differs from the call site: env receives the tool name and becomes
    * IP_TOOL_ENV, while tool receives ipToolName and becomes IP_TOOL_NAME.
    */
   private void addSystemQipEntries(String env, List<QipEntry> qipList, String library, String entity, String tool)
   {
      QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
      newEntry.setAssignmentFields("IP_TOOL_NAME", tool, library, entity);
      qipList.add(newEntry);
      
      newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
      newEntry.setAssignmentFields("IP_TOOL_VERSION", AlteraVersion.VERSION.toString(), library, entity);
      qipList.add(newEntry);
      
      newEntry = new QipEntry(QipEntry.EQipEntryType.GLOBAL_ASSIGNMENT);
      newEntry.setAssignmentFields("IP_TOOL_ENV", env, library, entity);
      qipList.add(newEntry);
   }
   
   private void addQsysFileSipEntry(List<QipEntry> qipList, String libraryName)
   {
      String sourceFile = this.getSourceFile();
      
      // Only a path ending in the lowercase ".qsys" suffix is listed, since endsWith is
      // case-sensitive.
      if ((sourceFile != null) && sourceFile.endsWith(".qsys"))
      {
         QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
         newEntry.setFileEntryFields(sourceFile, libraryName, QipEntry.EQipFileType.MISC_FILE);
         qipList.add(newEntry);
      }
   }

   private void addSpdQipEntry(IModule component, List<QipEntry> qipList, String library, String entity)
   {
      // The map is looked up under the "spd" key; a null map or a blank value adds no entry.
      Map<String, String> allReportFiles = this.getAllReportFiles();
      if (allReportFiles != null)
      {
         String spdFile = allReportFiles.get("spd");
         if (AltString.aintBlank(spdFile))
         {
            // Add the spd file path
            QipEntry newEntry = new QipEntry(QipEntry.EQipEntryType.FILE);
            // Typed SPD_FILE, unlike the MISC_FILE entries used for the other files.
            newEntry.setFileEntryFields(spdFile, library, QipEntry.EQipFileType.SPD_FILE);
            qipList.add(newEntry);
         }
      }
   }
}
