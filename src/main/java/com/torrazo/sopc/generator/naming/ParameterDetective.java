/*
 * Builds, once at construction, a canonical string for an element: the class name, the version,
 * then the generation-affecting parameters as NAME=value pairs sorted by upper-cased name and
 * joined with commas. In the same pass it collects every structural parameter that affects
 * elaboration or generation into a sorted set. Each parameter's flags come from descriptor
 * extensions and default to true when an extension is absent. For simulation generation,
 * parameters present on child HDL are also counted as affecting generation.
 */
package com.torrazo.sopc.generator.naming;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.parameterext.IAutoSystemInfo;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.sopc.generator.systemview.ParameterValue;
import com.torrazo.sopc.generator.tree.IParameterDetective;
import com.torrazo.sopcmodel.extensions.IParameterAffectsElaboration;
import com.torrazo.sopcmodel.util.Version;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Pulls the parameter string from the elements of SOPC object tree.
 */
public class ParameterDetective implements IParameterDetective
{
   private String parameterString;
   private final boolean isSimGen;

   @Override
   public String getParameterString()
   {
      return parameterString;
   }

   /**
    * A TreeSet, so values are ordered by ParameterValue's natural ordering and equal values are
    * kept once.
    */
   private Set<ParameterValue> parameterValues;

   public Set<ParameterValue> getParameterValues()
   {
      return parameterValues;
   }

   public ParameterDetective(final IElement toWorkUpon, final boolean isSimGen)
   {
      if (toWorkUpon == null)
      {
         throw new NullPointerException("Parameter Detective can't operate on a null module");
      }
      // Must be set before the string is built, because each ModuleParameterValue reads isSimGen
      // during its construction.
      this.isSimGen = isSimGen;
      // Created before getParameterStringSorted, which adds to it.
      parameterValues = Sets.newTreeSet();
      parameterString = getParameterStringSorted(toWorkUpon);
   }

   private String getParameterStringSorted(final IElement element)
   {
      StringBuilder result = new StringBuilder();

      final IElementClass ec = element.getElementClass();
      // Example: class "uart" with BAUD 9600 and a null PARITY gives
      // "uart:<version>:BAUD=9600,PARITY=". With no qualifying parameters it ends just after the
      // second colon.
      result.append(ec.getName() + ":");
      result.append(Version.toString(ec.getVersion()) + ":");
      Collection<IParameterDescriptor> parameterDescriptors = element.getParameterDescriptors();
      final SortedMap<String, String> parameterStrings = Maps.newTreeMap();
      for (IParameterDescriptor pd : parameterDescriptors)
      {
         ModuleParameterValue pv = new ModuleParameterValue(pd, element);
         // A parameter with no structural effect is left out of both the string and the value set.
         if (pv.isStructuralEffect)
         {
            if (pv.affectsGeneration)
            {
               // Keys are upper-cased, so names differing only in case collide and the later put
               // wins. The sorted map makes the string independent of descriptor order.
               parameterStrings.put(pv.getName().toUpperCase(), pv.getValue());
            }
            if (pv.affectsElaboration || pv.affectsGeneration)
            {
               parameterValues.add(pv);
            }
         }
      }
      // useForNull("") writes a null value as empty text instead of failing the join.
      final Joiner.MapJoiner mapJoin = Joiner.on(",").withKeyValueSeparator("=").useForNull("");
      mapJoin.appendTo(result, parameterStrings);

      return result.toString();
   }

   @XmlAccessorType(XmlAccessType.FIELD)
   private class ModuleParameterValue extends ParameterValue
   {
      /**
       * These flags start true, so a descriptor missing an extension counts fully for that aspect.
       */
      boolean affectsGeneration = true;

      boolean affectsElaboration = true;

      boolean isStructuralEffect = true;

      ModuleParameterValue(final IParameterDescriptor pd, final IElement element)
      {
         // The superclass is built first; the three checks only refine the flags and do not depend
         // on each other's order.
         super(pd, element);
         isAffectsGeneration(pd);
         isAffectsElaboration(pd);
         isAutoStructuralEffect(pd);
      }

      private void isAutoStructuralEffect(final IParameterDescriptor pd)
      {
         final IAutoSystemInfo autoExt = pd.getExtension(IAutoSystemInfo.class);
         if (autoExt != null)
         {
            // Only an explicit IAutoSystemInfo extension can clear the structural flag.
            isStructuralEffect = autoExt.isStructuralGenerationEffect();
         }
      }

      private void isAffectsElaboration(final IParameterDescriptor pd)
      {
         final IParameterAffectsElaboration affectsElaborationExt =
               pd.getExtension(IParameterAffectsElaboration.class);
         if (affectsElaborationExt != null)
         {
            affectsElaboration = affectsElaborationExt.getAffectsElaboration();
         }
      }

      private void isAffectsGeneration(final IParameterDescriptor pd)
      {
         // perform parameter filtering using ParameterHDLPresence extension
         final IParameterHDLPresence hp = pd.getExtension(IParameterHDLPresence.class);
         if (hp != null)
         {
            affectsGeneration = hp.isAffectsGeneratedFiles();

            // Include children if for simulation generation
            affectsGeneration |= hp.isExistsOnChildHdl() && isSimGen;
         }
      }
   }

}
