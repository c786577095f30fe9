/*
 * Collects QIP entries while a generation tree is visited, with one visit call per generation
 * info, and sorts them into three lists that the getters return: file entries, talkback
 * assignments, and general-purpose assignments with custom text. For each info, visit records the
 * generated files, expands module-supplied QIP strings, adds talkback tool name, version and
 * environment for reportable elements, then adds component metadata, parameter and catalog-card
 * assignments. The filesVisited and entitiesVisited sets persist across calls. As a result, a file
 * path is reported once per visitor and talkback entries are added once per entity name, while
 * metadata entries are added again each time the same entity is visited. Library names fall back
 * to the constructor's default when an entity's or file's own name is blank.
 */
package com.torrazo.sopc.generator.reports.helpers;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo.IDocumentUrl;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IEntityFileInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.ILibraryInfo;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IModifiableLibrarian;
import com.torrazo.sopc.generator.interfaces.EgiVisitor;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.reports.helpers.QipReportUtils.EAcfAssignmentNames;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.extensions.IElementClassExtQipData;
import com.torrazo.sopcmodel.extensions.IQipStringExtension;
import com.torrazo.sopcmodel.extensions.IReportModuleHierarchy;
import com.torrazo.sopcmodel.internal.util.QipEntry;
import com.torrazo.sopcmodel.internal.util.QipEntry.EQipEntryType;
import com.torrazo.sopcmodel.internal.util.QipEntry.EQipFieldType;
import com.torrazo.sopcmodel.internal.util.QipEntry.EQipFileType;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class QipReportVisitor implements EgiVisitor {
   /**
    * Component metadata, parameter, catalog-card and custom-text entries, in the order they were
    * visited.
    */
   private List<QipEntry> qipList; 
   /**
    * FILE entries. When a file's kind is HPS_ISW, its FILE entry is preceded by an instance
    * assignment.
    */
   private List<QipEntry> fileEntriesList; 
   /**
    * IP_TOOL_NAME, IP_TOOL_VERSION and IP_TOOL_ENV assignments, three per reported entity.
    */
   private List<QipEntry> talkbackList;
   private String libraryName;
   private String environment;
   /**
    * Paths already reported. A path seen again in a later info is skipped entirely, including its
    * HPS_ISW assignment.
    */
   private Set<String> filesVisited;
   /**
    * Entity names that already received talkback entries; shouldReport consults this set.
    */
   private Set<String> entitiesVisited;
   /**
    * May be null, in which case no catalog-card entries are produced.
    */
   private IModifiableLibrarian librarian;

   /**
    * Parameters whose trimmed name equals one of these exactly are never reported.
    */
   private static List<String> excludedParameterNames = new ArrayList<String>() {{
      add("COMPOSE_CONTENTS");
      add("ADDR_MAP");
   }};
   
   /**
    * libraryName is the fallback whenever an entity or file has a blank library name. environment
    * is written verbatim as the IP_TOOL_ENV value.
    */
   public QipReportVisitor(String libraryName, String environment, IModifiableLibrarian librarian) {
      this.libraryName = libraryName;
      this.environment = environment;
      qipList = new ArrayList<QipEntry>();
      fileEntriesList = new ArrayList<QipEntry>();
      talkbackList = new ArrayList<QipEntry>();
      filesVisited = new HashSet<String>();
      entitiesVisited = new HashSet<String>();
      this.librarian = librarian;
   }

   @Override
   public void visit(IGenerationInfo egi) {
      // A null info adds nothing to any list.
      if( null == egi ) {
         return;
      }
      
      // Add new file entries
      String entity = egi.getName();
      //use the entity's library name as long as it is not blank/consider the library name only if it is not blank
      String localLibName = getLibraryNameForEntity(egi, libraryName);
      // The library is chosen per file, so files of one entity can be assigned to different
      // libraries.
      for( IEntityFileInfo fileInfo : egi.getGeneratedFileInfos() ) {
         //use the file's library name as long as it is not blank, otherwise the default library name
         String fileLibName = getLibraryNameForFile(fileInfo, libraryName);
         // Deduplication is by exact path string, so the first info that reports a path decides
         // its library name.
         if( filesVisited.contains( fileInfo.getPath() ) ) {
            continue;
         }
         filesVisited.add( fileInfo.getPath() );

         // Kinds with no mapping produce a null type, which is still passed into the FILE entry.
         EQipFileType fileType = mapFileKindToQipFileType( fileInfo.getKind() );

         // The HPS_ISW instance assignment names the entity and is added before the file's own
         // FILE entry.
         if( EFileKind.HPS_ISW == fileInfo.getKind() ) {
            QipEntry iswEntry = new QipEntry( EQipEntryType.INSTANCE_ASSIGNMENT);
            iswEntry.setAssignmentFields( "HPS_ISW_FILE", fileInfo.getPath(),fileLibName, entity );
            fileEntriesList.add(iswEntry);
         }
         
         QipEntry fileEntry = new QipEntry(EQipEntryType.FILE);
         fileEntry.setFileEntryFields( fileInfo.getPath(),fileLibName, fileType );
         fileEntriesList.add( fileEntry );
      }

      // Custom strings are appended to qipList before this entity's metadata entries.
      writeModuleSpecificQipEntries( egi );

      IElementClass<?> elementClass = egi.getElementClass();
      // Root infos (no parent) never receive talkback entries. The entity is marked visited only
      // when it is actually reported, so a root seen first does not block a later non-root with
      // the same name.
      if( shouldReport( elementClass, entity ) && (egi.getParent() != null) ) {
         entitiesVisited.add( entity );

         // Talkback entries are added in the order name, version, environment.
         QipEntry newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
         newEntry.setAssignmentFields( "IP_TOOL_NAME", elementClass.getName(), localLibName, entity );
         talkbackList.add( newEntry );

         newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
         //use the entity's library name as long as it is not blank/consider the library name only if it is not blank
         String locallibname = getLibraryNameForEntity(egi, libraryName);

         // A missing version is written as an empty string instead of being skipped.
         newEntry.setAssignmentFields( "IP_TOOL_VERSION",
                                       elementClass.getVersion() == null ? "" : elementClass.getVersion().getShortString(),
                                       locallibname, entity );
         talkbackList.add( newEntry );

         newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
         newEntry.setAssignmentFields( "IP_TOOL_ENV", environment, localLibName, entity );
         talkbackList.add( newEntry );
      }
      
      // These three run for every non-null info, whether or not talkback was reported, including
      // the root.
      addBasicIpQipEntries(localLibName, entity, egi);
      addIpParameterQipEntries(localLibName, entity, egi);
      addIpCardQipEntries(localLibName, entity, egi);
   }
   
   /**
    * Appends metadata assignments in a fixed order. Name and display name come first, only when
    * the name is non-blank. The report-hierarchy and internal flags follow and are always written.
    * Author, version and description come last, each only when non-blank. Free-text values are
    * Base64-encoded; the two flags are plain On/Off.
    */
   private void addBasicIpQipEntries( String library, String entity, IGenerationInfo egi) {
      IElementClass<?> elementClass = egi.getElementClass();
      IModule module = egi.getModule();
      
      if( !StringUtils.isBlank( egi.getName() ) ) {
         String componentName = egi.getName();
         QipEntry newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
         newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_NAME.toString(),
                                       QipReportUtils.encodeStringForQIP( componentName ), library, entity );
         qipList.add( newEntry );

         // With no display name, the component name is used for both entries. For example, name
         // "cpu_0" with a blank display name gives both entries the encoding of "cpu_0".
         String displayName = elementClass.getDisplayName();
         if( StringUtils.isBlank( displayName ) ) {
            displayName = componentName;
         }
         newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
         newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_DISPLAY_NAME.toString(),
                                       QipReportUtils.encodeStringForQIP( displayName ), library, entity );
         qipList.add( newEntry );
      }

      boolean reportHierarchy = false;
      // Without this module extension, the hierarchy flag stays Off.
      IReportModuleHierarchy reportHierarchyExt = module.getExtension(IReportModuleHierarchy.class);
      if (reportHierarchyExt != null){
         reportHierarchy = reportHierarchyExt.isReportHierarchyEnabled();
      }
      QipEntry newEntry = new QipEntry( EQipEntryType.GLOBAL_ASSIGNMENT);
      newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_REPORT_HIERARCHY.toString(),
                                    QipReportUtils.getQsfBoolString( reportHierarchy ), library, entity );
      qipList.add( newEntry );

      boolean isInternalComponent = false;
      // An absent tag leaves the flag Off; a present tag is converted by
      // AltString.stringToBoolean.
      if( elementClass.getTag( ECatalogCardTag.INTERNAL_COMPONENT ) != null ) {
         isInternalComponent = AltString.stringToBoolean(
            elementClass.getTag( ECatalogCardTag.INTERNAL_COMPONENT ) );
      }

      String ipInternal = QipReportUtils.getQsfBoolString( isInternalComponent );
      newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
      newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_INTERNAL.toString(), ipInternal, library, entity );
      qipList.add( newEntry );

      String compAuthor = elementClass.getTag( ECatalogCardTag.AUTHORSHIP );
      if( !StringUtils.isBlank( compAuthor ) ) {
         newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
         newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_AUTHOR.toString(),
                                       QipReportUtils.encodeStringForQIP( compAuthor ), library, entity );
         qipList.add( newEntry );
      }

      if( elementClass.getVersion() != null ) {
         // The version string is trimmed before the blank check, so a version that renders as only
         // whitespace produces no entry.
         String compVersion = Version.toString( elementClass.getVersion() ).trim();
         if( !StringUtils.isBlank( compVersion ) ) {
            newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
            newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_VERSION.toString(),
                                          QipReportUtils.encodeStringForQIP( compVersion ), library, entity );
            qipList.add( newEntry );
         }
      }

      String compDescription = elementClass.getDescription();
      if( !StringUtils.isBlank( compDescription ) ) {
         newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
         newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_DESCRIPTION.toString(),
                                       QipReportUtils.encodeStringForQIP( compDescription ), library, entity );
         qipList.add( newEntry );
      }

   }
   
   /**
    * Finds the catalog card by element class name and version, and returns with nothing added when
    * there is no card or the card is not an ICatalogCard2. It adds one IP_COMPONENT_GROUP entry
    * per non-blank category and one IP_COMPONENT_DOCUMENTATION_LINK entry per URL object whose URL
    * is non-blank.
    */
   private void addIpCardQipEntries( String library, String entity, IGenerationInfo egi) {
      IElementClass<?> elementClass = egi.getElementClass();
      
      if( null == librarian ) {
         return; // NULL Librarian is allowed
      }

      ICatalogCard cardIf = librarian.findCatalogCard( IElementClass.class, IModule.class,
                                                       elementClass.getName(), elementClass.getVersion(), null );

      if( null == cardIf ) {
         return;
      }
      
      ICatalogCard2 card = null;
      if( cardIf instanceof ICatalogCard2 ) {
         card = (ICatalogCard2) cardIf;
      } else {
         return;
      }


      // Categories are not de-duplicated; each non-blank category yields its own entry.
      for( String compCategory : card.getCategories() ) {
         if( StringUtils.isNotBlank( compCategory ) ) {
            QipEntry newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
            newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_GROUP.toString(),
                                          QipReportUtils.encodeStringForQIP( compCategory ), library, entity );
            qipList.add( newEntry );
         }
      }

      for( IDocumentUrl dl : card.getDocumentUrls() ) {
         if( null == dl ) {
            continue;
         }

         String docUrl = dl.getUrl();
         if( StringUtils.isNotBlank( docUrl ) ) {
            QipEntry newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
            newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_DOCUMENTATION_LINK.toString(),
                                          QipReportUtils.encodeStringForQIP( docUrl ), library, entity );
            qipList.add( newEntry );
         }
      }

   }
   
   /**
    * Emits one IP_COMPONENT_PARAMETER entry for each enabled parameter whose trimmed name is
    * non-blank and not excluded, and whose current value is non-blank. For example, name WIDTH
    * with value 32 and no display name packs to V0lEVEg=::MzI=::V0lEVEg=.
    */
   private void addIpParameterQipEntries( String library, String entity, IGenerationInfo egi) {
      IModule module = egi.getModule();

      Collection<IParameterDescriptor> params = module.getParameterDescriptors();
      for( IParameterDescriptor p : params ) {
         if( !p.isEnabled() ) {
            continue;
         }

         // The trimmed name is used both for the exclusion check and for the value lookup.
         String paramName = p.getName().trim();

         if( StringUtils.isBlank( paramName ) ) {
            continue;
         }
         
         if( excludedParameterNames.contains(paramName)) {
            continue;
         }
         
         // The value is looked up by the trimmed name. Blank values are dropped, so a parameter
         // with no value leaves no entry.
         String paramValue = egi.getModule().getValueString( paramName );
         if( StringUtils.isBlank( paramValue ) ) {
            continue;
         }

         String paramDisplayName = p.getDisplayName();
         if( StringUtils.isBlank( paramDisplayName ) ) {
            paramDisplayName = paramName;
         }
         
         String encodedNameValue = QipReportUtils.encodeIpParameter(paramName, paramValue, paramDisplayName);
         

         QipEntry newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
         newEntry.setAssignmentFields( EAcfAssignmentNames.IP_COMPONENT_PARAMETER.toString(), encodedNameValue,
                                       library, entity );
         qipList.add( newEntry );
      }
   }

   /**
    * Copies each of the module's QIP strings into qipList as CUSTOM_TEXT entries after replacing
    * %entityName% and %libraryName%. Nothing is written when the module or its extension is
    * absent. A string containing %instanceName% produces one entry per instance name across all
    * instantiator lists, so lists [a] and [b, c] give three entries, and no instantiators give
    * none.
    */
   private void writeModuleSpecificQipEntries( IGenerationInfo egi ) {
      IModule module = egi.getModule();
      if( module != null && module.getExtension( IQipStringExtension.class ) != null ) {
         String[] qipStringArr = module.getExtension( IQipStringExtension.class ).getQipStrings();

         for( String qipString : qipStringArr ) {

            if( qipString.contains( "%instanceName%" ) ) {
               Map<IGenerationInfo, List<String>> instantiators = egi.getInstantiators();

               // write all instances here
               Collection<List<String>> instantiatorVals = instantiators.values();
               for( List<String> listOfInstantiators : instantiatorVals ) {

                  // substitute entity name and library name so that they are not modified for each instance
                  String entityString = qipString.replaceAll( "%entityName%", egi.getName() );
                  entityString = entityString.replaceAll( "%libraryName%",
                                                          getLibraryNameForEntity(egi, libraryName) );

                  for( String instance : listOfInstantiators ) {
                     QipEntry newAddedEntry = new QipEntry(EQipEntryType.CUSTOM);

                     // Only the instance placeholder changes between entries of the same list.
                     String qip = entityString.replaceAll( "%instanceName%", instance );
                     newAddedEntry.setQipField( EQipFieldType.CUSTOM_TEXT, qip );
                     qipList.add( newAddedEntry );
                  }

               }
            } else {
               // A string without the instance placeholder produces exactly one entry, however
               // many instantiators exist.
               QipEntry newAddedEntry = new QipEntry(EQipEntryType.CUSTOM);
               String qip = qipString.replaceAll( "%entityName%", egi.getName() );
               qip = qip.replaceAll( "%libraryName%", getLibraryNameForEntity(egi,  libraryName) );
               newAddedEntry.setQipField( EQipFieldType.CUSTOM_TEXT, qip );
               qipList.add( newAddedEntry );
            }
         }
      }
   }

   /**
    * Returns the live list rather than a copy, so entries from later visits keep appearing in it;
    * the other two getters behave the same way.
    */
   public List<QipEntry> getTalkbackList() {
      return talkbackList;
   }

   public List<QipEntry> getFileEntryList() {
      return fileEntriesList;
   }
   
   public List<QipEntry> getGeneralPurposeQipList() {
      return qipList; 
   }

   /**
    * True only for a non-null element class and an entity name not yet reported. In that case, a
    * matching authorship tag decides it; otherwise the QIP-data extension's talkback flag decides,
    * and a missing extension gives false.
    */
   private boolean shouldReport( IElementClass<?> elementClass, String entity ) {
      if( (elementClass != null) && (entity != null) && (!entitiesVisited.contains( entity )) ) {
         if( isAlteraElement( elementClass ) ) {
            return true;
         }

         IElementClassExtQipData qipData = elementClass.getExtension( IElementClassExtQipData.class );
         if( qipData == null ) {
            return false;
         }
         return qipData.getReportToTalkback();
      }
      return false;
   }

   /**
    * Exact, case-sensitive comparison against two fixed authorship strings. A null tag gives
    * false.
    */
   private boolean isAlteraElement( IElementClass<?> elementClass ) {
      String authorship = elementClass.getTag( ECatalogCardTag.AUTHORSHIP );
      String altera = "Altera Corporation";
      String intel = "Intel Corporation";
      
      if( authorship != null && (authorship.equals( altera ) || authorship.equals( intel )) ) {
         return true;
      }
      return false;
   }

   /**
    * Returns null for a null kind and for any kind without a case. Each encrypted HDL variant maps
    * to the same type as its plain counterpart, e.g. VHDL_ENCRYPT gives VHDL_FILE.
    */
   private EQipFileType mapFileKindToQipFileType( EFileKind kind ) {
      EQipFileType result = null;

      if( kind == null ) {
         return result;
      }

      switch( kind ) {
         case VERILOG_ENCRYPT:
         case VERILOG:
            result = EQipFileType.VERILOG_FILE;
            break;
         case SYSTEM_VERILOG_ENCRYPT:
         case SYSTEM_VERILOG:
            result = EQipFileType.SYSTEMVERILOG_FILE;
            break;
         case VHDL_ENCRYPT:
         case VHDL:
            result = EQipFileType.VHDL_FILE;
            break;
         case SDC:
            result = EQipFileType.SDC_FILE;
            break;
         case QXP:
            result = EQipFileType.QXP_FILE;
            break;
         // Include files, the HPS_ISW and simulator libraries are reported as miscellaneous files
         case SYSTEM_VERILOG_INCLUDE:
         case VERILOG_INCLUDE:
         case HPS_ISW:
         case VPI_LIBRARY:
         case PLI_LIBRARY:
         case FLI_LIBRARY:
         case _INCLUDE_SYSTEM_VERILOG:
         case _INCLUDE_VERILOG:
            result = EQipFileType.MISC_FILE;
            break;
         default:
            break;
      }
      return result;
   }
   /**
    * Requires egi.getLibraryInfo() to be non-null because it is dereferenced directly. A blank
    * name falls back to the default, which may itself be blank.
    */
   private static String getLibraryNameForEntity(IGenerationInfo egi, String defaultLibraryName) {
      ILibraryInfo libraryInfo= egi.getLibraryInfo();
      String localLibraryName = libraryInfo.getLibraryName();
      //use the entity's library name as long as it is not blank/consider the library name only if it is not blank
      if(AltString.isBlank(localLibraryName)){
         localLibraryName = defaultLibraryName;
      }
      return localLibraryName;
   }
   /**
    * Same fallback rule as for entities, applied to an individual file's library info.
    */
   private static String getLibraryNameForFile(IEntityFileInfo efi, String defaultLibraryName) {
      ILibraryInfo libraryInfo= efi.getLibraryInfo();
      String localLibraryName = libraryInfo.getLibraryName();
      //use the file's library name as long as it is not blank, otherwise the default library name
      if(AltString.isBlank(localLibraryName)){
         localLibraryName = defaultLibraryName;
      }
      return localLibraryName;
   }
}
