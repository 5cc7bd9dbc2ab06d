/*
 * Matches a component whose getName equals the NAME criteria value exactly, case included; a
 * missing value or an unnamed component gives false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;

import java.awt.Component;

public final class NameDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String name = descriptor.getCriteriaValue(CriteriaName.NAME);
    return name != null && name.equals(component.getName());
  }

}
