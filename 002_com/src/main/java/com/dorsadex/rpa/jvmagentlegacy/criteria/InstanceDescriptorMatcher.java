/*
 * Matches a component whose index from SwingUtils.getIndexComponent equals the INSTANCE criteria
 * value read as an integer. A missing value, or one that does not parse, such as "2a", gives false
 * instead of throwing.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.util.SwingUtils;

import java.awt.Component;

public final class InstanceDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String instanceValue = descriptor.getCriteriaValue(CriteriaName.INSTANCE);
    if (instanceValue == null) {
      return false;
    }

    int componentIndex = SwingUtils.getIndexComponent(component);
    try {
      return componentIndex == Integer.parseInt(instanceValue);
    } catch (NumberFormatException e) {
      return false;
    }
  }

}
