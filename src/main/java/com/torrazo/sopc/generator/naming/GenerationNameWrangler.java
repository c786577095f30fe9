/*
 * Assigns generated names and instance paths to the modules of a system. It builds a tree of
 * instances breadth-first from the root, groups the instances by class plus version and then by
 * parameter hash, and gives each distinct hash within a group a number drawn from a Random seeded
 * by the group's identifier. Names take the form optional root prefix, class and version,
 * underscore, number, while the root keeps its own name. The structure is built lazily by the
 * first getter call and is not rebuilt afterwards, so the setters must be called before the first
 * query to have any effect.
 */
package com.torrazo.sopc.generator.Naming;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.utilities.AltString;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

public class GenerationNameWrangler implements INameWrangler
{
   private ITree<IModule, InstanceData> instanceTree;
   /**
    * Maps each class-and-version identifier to its parameter hashes, each with its fingerprint;
    * instances with equal hashes share one entry and so receive the same name.
    */
   private Map<String, Map<String, StringValueDistancePair>> elementClassToHashesHerd;
   private boolean structureBuilt = false;
   /**
    * Exclusive upper bound for Random.nextInt, so it must be positive, and each class needs no
    * more distinct hashes than this, since ensureUniqueHash keeps drawing until it finds an unused
    * number.
    */
   private Integer appendedNumberMaxValue = Integer.MAX_VALUE;
   /**
    * A value of zero or less means no zero padding is applied.
    */
   private Integer useAppendedNumberPaddingLength = -1;
   private boolean prependRootToNames = false;
   /**
    * When blank, this is filled from the root class name the first time a name is generated.
    */
   private String rootName = "";
   
   public GenerationNameWrangler(IModule system)
   {
      instanceTree = new ModuleInstanceTree(system, new InstanceData(system));
      structureBuilt = false;
   }

   private IModule getRootModule()
   {
      return instanceTree.getRoot().getKey();
   }

   private InstanceData getRootData()
   {
      return instanceTree.getRoot().getData();
   }

   @Override
   public String getMyGeneratedName(IModule requestor)
   {
      if (!structureBuilt)
      {
         rebuildStructure();
      }

      ITreeNode<IModule, InstanceData> requestedTree = instanceTree.getNode(requestor);

      return requestedTree.getData().getUniqueName();
   }

   @Override
   public String getMyClass(IModule requestor)
   {
      if (!structureBuilt)
      {
         rebuildStructure();
      }

      ITreeNode<IModule, InstanceData> requestedTree = instanceTree.getNode(requestor);
      ITreeNode<IModule, InstanceData> root = instanceTree.getRoot();

      String rootPrependString;
      // The root itself is never prefixed with its own name.
      if (prependRootToNames && !requestedTree.equals(root))
      {
         rootPrependString = root.getData().getUniqueName() + "_";
      }
      else
      {
         rootPrependString = "";
      }

      return rootPrependString + getClassAndVersion(requestedTree.getData());
   }

   @Override
   public void rebuildStructure()
   {
      // The order matters: the tree must be filled before hashes are collected, and hashes must be
      // collected before they can be numbered.
      gatherSubmodules(getRootModule());
      findUniqueHashes();
      storeNamesInTree(orderHashes());
      structureBuilt = true;
   }
   
   private void storeNamesInTree(Map<String, Map<String, Integer>> orderHashes)
   {
      // Breadth-first order visits the root first, so rootName is set before any child needs it as
      // a prefix.
      for (ITreeNode<IModule, InstanceData> loopTree : instanceTree.getBreadthFirstSubTreeTraversal())
      {
         InstanceData nodeData = loopTree.getData();
         nodeData.setUniqueName(generateUniqueName(nodeData, nodeData.getHash(), orderHashes));
      }
   }

   private String generateUniqueName(InstanceData nodeData, String hash, Map<String, Map<String, Integer>> orderHashes)
   {
      String rootPrependString = "";
      String nameToGenerate = "";
      String classVersionIdentifier = getClassAndVersion(nodeData);

      Map<String, Integer> hashesForThisClass = orderHashes.get(classVersionIdentifier);
      // The hash is always found here, because both maps are built from the same tree traversal.
      Integer orderParameter = hashesForThisClass.get(hash);
      
      // if this is the top level module, just use its class name -- but also 
      // cache it because every other module will reference it in their prefix
      if (this.getRootData().equals(nodeData))
      {
         if (AltString.isBlank(rootName))
         {
            // The root name is just the class name with its dots turned into underscores, with no
            // version or number, so "top.sys" becomes "top_sys".
            nameToGenerate = nodeData.getClassName().replace(".", "_");
            rootName = nameToGenerate;
         }
         else
         {
            nameToGenerate = rootName;
         }
      }
      else
      {
         String classVersionString = getClassAndVersion(nodeData);
         if (prependRootToNames)
         {
            rootPrependString = rootName + "_";
         }
         else
         {
            rootPrependString = "";
         }
         String orderParameterString;
         if (useAppendedNumberPaddingLength > 0)
         {
            // With a padding length of 3 and a number of 42, the format "%03d" gives "042".
            orderParameterString = String.format("%0" + useAppendedNumberPaddingLength.toString() + "d", orderParameter);
         }
         else
         {
            orderParameterString = orderParameter.toString();
         }
         // With rootName "top" and prefixing on, this gives "top_" plus the class-and-version
         // string plus "_042".
         nameToGenerate = rootPrependString + classVersionString + "_" + orderParameterString;
      }
      return nameToGenerate;
   }

   private String getClassAndVersion(InstanceData nodeData)
   {
      // Class "my.mod" with a long version string of "1.2" gives "my_mod_v12", which is then
      // passed through boringString.
      return AltString.boringString(nodeData.getClassName().replace(".", "_") + "_v" + nodeData.getVersion().getLongString().replace(".", ""));
   }

   private Map<String, Map<String, Integer>> orderHashes()
   {
      Map<String, Map<String, Integer>> orderedHashes = new HashMap<String, Map<String, Integer>>();
      for (Map.Entry<String, Map<String, StringValueDistancePair>> elementClassEntry : elementClassToHashesHerd.entrySet())
      {
         String elementClassName = elementClassEntry.getKey();
         // Seeding from the identifier's hashCode means the same class and the same sequence of
         // hashes produce the same numbers from run to run.
         Random rand = new Random(elementClassName.hashCode());
         Map<String, Integer> localOrderMap = new HashMap<String, Integer>();
         Set<Integer> localIDNumbers = new HashSet<Integer>();
         
         Queue<StringKeyDistanceValue> orderQueue =new PriorityQueue<StringKeyDistanceValue>(5, new DistanceValueComparator());
         for (Map.Entry<String, StringValueDistancePair> classHashesFingerprintsEntry : elementClassEntry.getValue().entrySet())
         {
            orderQueue.add(new StringKeyDistanceValue(classHashesFingerprintsEntry.getKey(), 
               classHashesFingerprintsEntry.getValue()));
         }
         
         // Hashes are taken in fingerprint order as defined by compareTo, so the instance closest
         // in that order gets the first draw.
         for (StringKeyDistanceValue classHashesOrdered; (classHashesOrdered = orderQueue.poll()) != null;)
         {
            localOrderMap.put(classHashesOrdered.getKey(),
               ensureUniqueHash(localIDNumbers, rand.nextInt(appendedNumberMaxValue), rand));
         }

         orderedHashes.put(elementClassName, localOrderMap);

      }
      return orderedHashes;
   }

   /**
    * Pairs a parameter hash with its fingerprint so the priority queue can order hashes by
    * fingerprint.
    */
   private class StringKeyDistanceValue extends AbstractMap.SimpleEntry<String, StringValueDistancePair> 
   {
      public StringKeyDistanceValue(String key, StringValueDistancePair value)
      {
         super(key, value);
      }
   }
   
   class DistanceValueComparator implements Comparator<StringKeyDistanceValue>{
      @Override
      public int compare(StringKeyDistanceValue first, StringKeyDistanceValue second)
      {
         return first.getValue().compareTo(second.getValue());
      }
   }

   // Draws new random numbers until one is found that is not yet in use
   private Integer ensureUniqueHash(Set<Integer> uniqueOrders, Integer calculatedOrder, Random rand)
   {
      // Set.add returns false when the number is already taken, which triggers another draw from
      // the same Random.
      while (!uniqueOrders.add(calculatedOrder))
      {
         calculatedOrder = rand.nextInt(appendedNumberMaxValue);
      }
      return calculatedOrder;
   }
   
   private int computeOrderFromFingerPrint(Integer fingerprint)
   {
      return 1;
   }

   private void findUniqueHashes()
   {
      // The map is replaced on each rebuild, so nothing carries over from an earlier structure.
      this.elementClassToHashesHerd = new HashMap<String, Map<String, StringValueDistancePair>>();
      for (ITreeNode<IModule, InstanceData> loopTree : instanceTree.getBreadthFirstSubTreeTraversal())
      {
         InstanceData nodeData = loopTree.getData();
         String classAndVersion = getClassAndVersion(nodeData);
         setHashCollection(classAndVersion, nodeData.getHash(), nodeData.getFingerprint());
      }
   }

   private void setHashCollection(String classAndVersion, String hash, StringValueDistancePair fingerprint)
   {
      Map<String, StringValueDistancePair> localParameterHashes;
      if (!this.elementClassToHashesHerd.containsKey(classAndVersion))
      {
         localParameterHashes = new HashMap<String, StringValueDistancePair>();
      }
      else
      {
         localParameterHashes = this.elementClassToHashesHerd.get(classAndVersion);
      }
      // When a hash repeats, only the fingerprint of the last instance visited is kept.
      localParameterHashes.put(hash, fingerprint);
      this.elementClassToHashesHerd.put(classAndVersion, localParameterHashes);
   }

   /**
    * Traverses breadth-first; only modules with the IModuleSystem2 extension have children, so
    * every other module ends up as a leaf.
    */
   private void gatherSubmodules(IModule startingModule)
   {
      Queue<IModule> queue = new LinkedList<IModule>();
      queue.add(startingModule);

      while (!queue.isEmpty())
      {
         IModule currentModule = queue.poll();
         IModuleSystem2 currentSystemModule = currentModule.getExtension(IModuleSystem2.class);
         if (currentSystemModule != null)
         {
            queue.addAll(currentSystemModule.getModules());
            // The parent's node always exists here, because the root is created by the constructor
            // and every other module was added as a child before it was polled.
            ITreeNode<IModule, InstanceData> currentTree = instanceTree.getNode(currentModule);
            addChildrenFromCollection(currentSystemModule.getModules(), currentTree);
         }
      }
   }

   private void addChildrenFromCollection(Collection<IModule> children, ITreeNode<IModule, InstanceData> currentTree)
   {
      for (IModule leaf : children)
      {
         instanceTree.addChildToNode(currentTree, leaf, new InstanceData(leaf));
      }
   }

   @Override
   public String getInstancePathString(IModule requestor)
   {
      if (!structureBuilt)
      {
         rebuildStructure();
      }
      
      // Returns the instance's path through the tree, joined with dots.
      return this.instanceTree.getDottedPath(requestor);
   }

   @Override
   public List<String> getInstancePathArray(IModule requestor)
   {
      if (!structureBuilt)
      {
         rebuildStructure();
      }
      
      return this.instanceTree.getPathArray(requestor);
   }

   @Override
   public void rebuildStructure(IModule requestor)
   {
      
   }

   @Override
   public void setAppendedNumberMaximumValue(Integer maxValue) 
   {
      this.appendedNumberMaxValue = maxValue;
   }

   @Override
   public Integer getAppendedNumberMaximumValue()
   {
      return appendedNumberMaxValue;
   }

   @Override
   public void setUseAppendedNumberPaddingLength(Integer usePaddingLength)
   {
      useAppendedNumberPaddingLength = usePaddingLength;
   }

   @Override
   public void setPrependRootToNames(boolean prependRoot)
   {
      this.prependRootToNames = prependRoot;
   }

   @Override
   public void setRootName(String rootName)
   {
      this.rootName = rootName;
   }
}
