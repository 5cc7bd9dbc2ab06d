/*
 * Matches a component whose title, read through RPAUtils by calling a no-argument getTitle method,
 * matches the REGEXPTITLE pattern as a whole. A missing pattern, or a null title, gives false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.util.RPAUtils;

import java.awt.Component;

public final class RegexpTitleDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String titleRegexp = descriptor.getCriteriaValue(CriteriaName.REGEXPTITLE);
    if (titleRegexp != null) {
      String componentTitle = (String) RPAUtils.callMethodWithoutParams(component, "getTitle");
      if (componentTitle != null) {
        return componentTitle.matches(titleRegexp);
      }
    }

    return false;
  }

}
