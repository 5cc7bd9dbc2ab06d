/*
 * Matches a component whose non-null getName matches the REGEXPNAME criteria value as a
 * whole-string regular expression; a missing pattern or an unnamed component gives false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;

import java.awt.Component;

public final class RegexpNameDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String regexpName = descriptor.getCriteriaValue(CriteriaName.REGEXPNAME);
    if (regexpName != null) {
      String componentName = component.getName();
      if (componentName != null) {
        return componentName.matches(regexpName);
      }
    }

    return false;
  }

}
