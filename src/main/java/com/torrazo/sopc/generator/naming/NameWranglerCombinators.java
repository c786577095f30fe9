/*
 * Static helpers that name wranglers use to read tree nodes, instance data, versions and
 * variation-wrapper extensions. The node and data readers return null or false for null input
 * instead of throwing, so chains such as getKey(getParent(node)) work for a node without a parent.
 * The wrapper helpers have no such guard.
 */
package com.torrazo.sopc.generator.naming;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IVariationWrapper;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopc.generator.tree.ITreeNode;
import com.torrazo.sopcmodel.util.ModuleInfoUtils;
import com.google.common.primitives.Ints;

import org.apache.commons.lang3.StringUtils;

/**
 * Null-safe helpers for reading names and data from tree nodes and modules.
 */
public class NameWranglerCombinators
{

   final static String getStringFromVersion(final IVersion version)
   {
      String versionString = null;
      if (version != null)
      {
         // Version numbers are concatenated with no separator, so 1, 2, 0 become "120". A null
         // version yields null.
         versionString = StringUtils.join(Ints.asList(version.getNumbers()), null);
      }
      return versionString;
   }

   final static String getElementClassNameFromData(final InstanceData nodeData)
   {
      String className = null;
      if (nodeData != null)
      {
         className = nodeData.getClassName();
      }
      return className;
   }

   final static ITreeNode<IModule, InstanceData> getParent(final ITreeNode<IModule, InstanceData> node)
   {
      if (node != null)
      {
         return node.getParent();
      }
      return null;
   }

   static final boolean isInlined(final IModule leaf)
   {
      return ModuleInfoUtils.moduleCanBeReducedToWiresOrConstants(leaf);
   }

   static final boolean isFixed(final InstanceData data)
   {
      if (data != null)
      {
         return data.isFixed();
      }
      return false;
   }

   /**
    * Assumes the IVariationWrapper extension is present. Callers should test hasExtension first,
    * as isAddHdlInstanceWrapper and isLocalWrapper do.
    */
   static final IModule getInnerModule(final IModule requestor)
   {
      return requestor.getExtension(IVariationWrapper.class).getInnnerModule();
   }

   static final boolean isAddHdlInstanceWrapper(final IModule requestor)
   {
      // Among wrapped modules this and isLocalWrapper are complementary, split by the
      // keep-with-parent flag; an unwrapped module is neither.
      return requestor.hasExtension(IVariationWrapper.class) && isKeepWithParent(requestor);
   }

   static final boolean isKeepWithParent(final IModule requestor)
   {
      // Like getInnerModule, this reads the extension without checking that it exists.
      return requestor.getExtension(IVariationWrapper.class).isKeepWithParent();
   }

   static final boolean isLocalWrapper(final IModule requestor)
   {
      return requestor.hasExtension(IVariationWrapper.class) && !isKeepWithParent(requestor);
   }

   static final IModule getKey(final ITreeNode<IModule, InstanceData> node)
   {
      if (node != null)
      {
         return node.getKey();
      }
      return null;
   }

   static final InstanceData getData(final ITreeNode<IModule, InstanceData> node)
   {
      if (node != null)
      {
         return node.getData();
      }
      return null;
   }

}
