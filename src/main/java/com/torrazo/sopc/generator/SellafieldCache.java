/*
 * Loads and saves a cache of entity generation results as XML, so that a later run can reuse work.
 * recoverCache reads the cache file into EntityGenerationInfo objects marked UNCONFIRMED_CACHE, in
 * two passes: it first builds the entities, then links each one to its instantiators. checkCache
 * then checks each of those entities by comparing the stored file hashes with freshly computed
 * ones, and moves it to GENERATED or back to REQUESTED. maybeWriteCacheFile writes both new and
 * reused results back to the same file. setCacheFile turns a blank path into null, which disables
 * writing and makes recovery return null.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.reports.DeploymentReportXml;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SellafieldCache
{
   private String cacheFile;

   public List<EntityGenerationInfo> recoverCache()
   {
      return recoverCache(cacheFile);
   }


   /**
    * Returns null when the path is null or the file can't be read or parsed; otherwise returns one
    * entity per "entity" child, in document order.
    */
   public static List<EntityGenerationInfo> recoverCache(String cachePath)
   {
      AltNode cacheNode = null;
      try
      {
         if (cachePath != null)
         {
            cacheNode = AltNodeXML.xmlFromFileOrURL(cachePath);
         }
      }
      catch (Throwable t)
      {
      }
      if (cacheNode == null)
      {
         return null;
      }

      List<EntityGenerationInfo> result =
         new ArrayList<EntityGenerationInfo>();
      Map<String, EntityGenerationInfo> byName =
         new HashMap<String, EntityGenerationInfo>();
      AltNode[] entityNodes = cacheNode.getChildren("entity");
      for (AltNode entityNode : entityNodes)
      {
         String path = entityNode.getValue("path");
         String name = entityNode.getValue("name");
         String kind = entityNode.getValue("kind");
         String cachedParameterizationKey = entityNode.getValue("parameterizationKey");
         String instancePathKey = entityNode.getValue("instancePathKey");
         IVersion version = Version.create(entityNode.getValue("version"));
         // The entity key is the path followed directly by the name, with no separator between
         // them.
         String pathAndName = Utilities.nonNull(path) + Utilities.nonNull(name);
         EntityGenerationInfo egi = EntityGenerationInfo.create(pathAndName, null, null, null);
         // The entity stays unconfirmed until checkCache finds that every recorded file hash still
         // matches the file on disk.
         egi.state = EntityGenerationInfo.EEgiState.UNCONFIRMED_CACHE;
         egi.setCacheyStuff(kind, version, cachedParameterizationKey, instancePathKey);
         List<EntityFileInfo> gfis = getFileListFromCache(entityNode, "generatedFiles");
         for (EntityFileInfo gfi : gfis)
         {
            egi.addGeneratedFile(gfi);
         }
         egi.setSourceFileInfos(getFileListFromCache(entityNode, "sourceFiles"));
         getMessagesFromCache(entityNode, egi);
         result.add(egi);
         // The lookup is keyed by name alone, so if two entries share a name, the later one wins
         // here, although both stay in the result.
         byName.put(name, egi);
      }
      // Now connect up instantiator children
      for (AltNode entityNode : entityNodes)
      {
         String name = entityNode.getValue("name");
         // A second pass is needed because an instantiator entry may appear later in the file than
         // the child it instantiates.
         EntityGenerationInfo me = byName.get(name);
         for (AltNode instantiatorNode : entityNode.getChildren("instantiator"))
         {
            String instantiatorName = instantiatorNode.getValue("instantiator");
            EntityGenerationInfo instantiator = byName.get(instantiatorName);
            // Instantiators that are not present in the cache are skipped silently.
            if (instantiator != null)
            {
               String asListS = instantiatorNode.getValue("as", "");
               // The "as" value is comma-separated: "a,b" adds the child twice, under "a" and "b",
               // while a missing value splits to one empty string and adds it once under "".
               String[] asList = asListS.split(",");
               for (String as : asList)
               {
                  instantiator.addChild(me, as);
               }
            }
         }
      }
      return result;
   }

   /**
    * Builds one SellafieldFileInfo per "file" child of the named section, from its type, path and
    * hash; a missing section gives an empty list.
    */
   private static List<EntityFileInfo> getFileListFromCache(AltNode entityNode, String nodeName)
   {
      List<EntityFileInfo> gfis = new ArrayList<EntityFileInfo>();
      AltNode filesNode = entityNode.getChild(nodeName);
      if (filesNode != null)
      {
         for (AltNode fileNode : filesNode.getChildren("file"))
         {
            String fType = fileNode.getValue("type");
            String fPath = fileNode.getValue("path");
            String fHash = fileNode.getValue("hash");
            EntityFileInfo gfi = new SellafieldFileInfo(fPath, null, null,
               Utilities.valueOf(FileType.class, fType));
            gfi.setHash(fHash);
            gfis.add(gfi);
         }
      }
      return gfis;
   }

   private static List<EntityFileInfo> getMessagesFromCache(AltNode entityNode, EntityGenerationInfo egi)
   {
      // Clearing first ensures the entity carries only the messages stored in the cache.
      egi.clearMessages();
      List<EntityFileInfo> gfis = new ArrayList<EntityFileInfo>();
      AltNode messagesNode = entityNode.getChild("messages");
      if (messagesNode != null)
      {
         for (AltNode messageNode : messagesNode.getChildren("message"))
         {
            String culprit = messageNode.getValue("culprit");
            String levelS = messageNode.getValue("level");
            // The problem description is the message node's XML content rather than one of its
            // attributes.
            String problemDescription = messageNode.getXmlContent();
            EMessageLevel level = Utilities.valueOf(EMessageLevel.class, levelS);
            Message m = Message.create(EMessageID.GenerationRelated);
            m.setObject(culprit);
            m.setLevel(level);
            m.setProblemDescription(problemDescription);
            egi.addMessage(m);
         }
      }
      return gfis;
   }

   /**
    * Does nothing when no cache file is set; otherwise it replaces the whole file, writing fresh
    * results first and then the reused cached ones, so entities not in either list are dropped
    * from the cache.
    */
   protected void maybeWriteCacheFile(IMessageLogger logger, List<EntityGenerationInfo> cachedModuleInfos,
      List<EntityGenerationInfo> resultGeneratedEntityInfos)
   {
      if (cacheFile == null)
      {
         return;
      }
      AltNode cacheNode = new AltNode("cache");
      for (EntityGenerationInfo egi : resultGeneratedEntityInfos)
      {
         AltNode entityNode = DeploymentReportXml.getEntityGenerationInfoSection(egi, true);
         cacheNode.addChild(entityNode);
      }
      if (cachedModuleInfos != null)
      {
         for (EntityGenerationInfo egi : cachedModuleInfos)
         {
            AltNode entityNode = DeploymentReportXml.getEntityGenerationInfoSection(egi, true);
            cacheNode.addChild(entityNode);
         }
      }
      String cacheXml = AltNodeXML.toXmlString(cacheNode);
      AltFile.ensureDirectory(cacheFile);
      AltFile.writeFile(cacheFile, cacheXml);
   }

   /**
    * Acts only on entities in the UNCONFIRMED_CACHE state, comparing the cached hash of each
    * source file and then each generated file with the hash of the file as it is now.
    */
   protected static void checkCache(EntityGenerationInfo egr, IMessageLogger logger)
   {
      EntityGenerationInfo.EEgiState state = egr.getState();
      if (state != EntityGenerationInfo.EEgiState.UNCONFIRMED_CACHE)
      {
         return;
      }
      boolean confirmed = true;
      List<EntityFileInfo> files = new ArrayList<EntityFileInfo>();
      files.addAll((List) egr.getSourceFiles(true, true));
      files.addAll((List) egr.getGeneratedFiles(true, true));
      for (EntityFileInfo efi : files)
      {
         String hashFromCache = efi.getHash();
         String sourceFilePath = efi.getPath();
         String hashFromFile = DeploymentReportXml.getHash(sourceFilePath);
         // Lengths are refreshed only for files checked up to the first mismatch, and they are
         // narrowed to int.
         efi.length = (int)AltFile.getFileLength(sourceFilePath);
         if (!AltString.equals(hashFromCache, hashFromFile))
         {
            confirmed = false;
            // One changed file is enough to reject the whole entity.
            break;
         }
      }
      if (confirmed)
      {
         // A confirmed entity is treated as generated, and its stored messages are replayed to the
         // logger so the run reports them as a real generation would.
         egr.setState(EntityGenerationInfo.EEgiState.GENERATED);
         egr.setFromCache(true);
         // report outcome
         if (logger != null)
         {
            for (IMessage m : egr.getMessages())
            {
               logger.receiveMessage(m);
            }
         }
      }
      else
      {
         // Falling back to REQUESTED makes the entity get generated again.
         egr.setState(EntityGenerationInfo.EEgiState.REQUESTED);
         egr.setFromCache(false);
      }
   }
   public String getCacheFile()
   {
      return cacheFile;
   }

   /**
    * A null or blank path both end as null, which turns caching off.
    */
   public void setCacheFile(String cacheFile)
   {
      if (AltString.isBlank(cacheFile))
      {
         cacheFile = null;
      }
      this.cacheFile = cacheFile;
   }
}
