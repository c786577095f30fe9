/*
 * Adds to ParameterDetective a measure, computed once in the constructor, of how far a module's
 * current parameter values are from their defaults. Parameters are visited in name order. Each
 * adds the Levenshtein edit distance between its value text and its default text, and also the
 * absolute numeric difference when both parse as doubles. The two totals are returned together.
 */
package com.torrazo.sopc.generator.naming;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.utilities.AltString;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * A parameter detective which will calculate the distance from the Module's defaults.
 * 
 */
public class SortingParameterDetective extends ParameterDetective
{
   private StringValueDistancePair cachedDistance;

   public SortingParameterDetective(final IModule toWorkUpon, final boolean isSimgen)
   {
      super(toWorkUpon, isSimgen);
      cachedDistance = getParameterDistanceForModule(toWorkUpon);
   }

   private final StringValueDistancePair getParameterDistanceForModule(final IModule workingModule)
   {
      Integer distanceCount = 0;
      Double valueDistance = 0.0;
      Collection<IParameterDescriptor> descriptors = workingModule.getParameterDescriptors();
      // Sorted by name; a duplicate name keeps the last default seen.
      final SortedMap<String, String> parameterNames = new TreeMap<String, String>();
      for (IParameterDescriptor pd : descriptors)
      {
         final String name = pd.getName();
         String defaultValue = null;
         if (pd.getDefaultValue() != null)
         {
            try
            {
               defaultValue = pd.getDefaultValueString();
            }
            catch (Exception e)
            {
               defaultValue = null;
            }
         }
         parameterNames.put(name, defaultValue);
      }

      for (Map.Entry<String, String> parameter : parameterNames.entrySet())
      {
         final String name = parameter.getKey();
         String defaultValue = parameter.getValue();
         String value = workingModule.getValueString(name);
         if (value == null)
         {
            // A missing value is compared as empty text, since Levenshtein distance cannot take
            // null.
            value = "";
         }
         if (AltString.isBlank(defaultValue))
         {
            // A blank default is replaced by a fixed sentinel text, so such a parameter adds its
            // distance from that text rather than zero. An empty value, for example, adds the
            // sentinel's length.
            defaultValue = "etaoin shrdlu ETAOIN SHRDLU";
         }
         distanceCount += StringUtils.getLevenshteinDistance(value, defaultValue);

         // Example: value "10" against default "4" adds 2 edits and a value distance of 6.0.
         if (AltString.stringIsDouble(value) && AltString.stringIsDouble(defaultValue))
         {
            valueDistance = valueDistance
                  + Math.abs(AltString.stringToDouble(value) - AltString.stringToDouble(defaultValue));
         }
      }

      return new StringValueDistancePair(distanceCount, valueDistance);
   }

   public StringValueDistancePair getParameterDistanceFromDefault()
   {
      return cachedDistance;
   }
}
