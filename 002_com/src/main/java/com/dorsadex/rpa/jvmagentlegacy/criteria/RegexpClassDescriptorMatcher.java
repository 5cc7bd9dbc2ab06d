/*
 * Matches a component's class against the REGEXPCLASS criteria value as a case-sensitive pattern
 * that must cover the whole name. Windows use their mapped class name; other components try the
 * full name, then the simple name. For a JButton, "JBut.*" matches through the simple name only. A
 * missing value gives false, and an invalid pattern makes String.matches throw.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.awt.AwtWindowClassMapper;
import com.dorsadex.rpa.jvmagentlegacy.util.AwtUtils;

import java.awt.Component;
import java.awt.Window;

public final class RegexpClassDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String classNameRegexp = descriptor.getCriteriaValue(CriteriaName.REGEXPCLASS);
    if (classNameRegexp == null) {
      return false;
    }

    if (component instanceof Window) {
      String mappedValue = new AwtWindowClassMapper().mappedClassName(component.getClass());
      return mappedValue.matches(classNameRegexp);
    } else {
      Class<?> type = AwtUtils.getComponentClass(component);
      return (type.getName().matches(classNameRegexp) || type.getSimpleName().matches(classNameRegexp));
    }
  }

}
