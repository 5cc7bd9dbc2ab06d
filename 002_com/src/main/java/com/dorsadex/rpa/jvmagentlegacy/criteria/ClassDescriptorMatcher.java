/*
 * Matches a component against the CLASS criteria value, ignoring case. Windows are compared with
 * the name AwtWindowClassMapper gives their class. Other components use the class from
 * AwtUtils.getComponentClass and may match on either its full or its simple name. If that class is
 * JButton, both "javax.swing.JButton" and "jbutton" match.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.awt.AwtWindowClassMapper;
import com.dorsadex.rpa.jvmagentlegacy.util.AwtUtils;

import java.awt.Component;
import java.awt.Window;

public final class ClassDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String className = descriptor.getCriteriaValue(CriteriaName.CLASS);
    if (className == null) {
      return false;
    }

    if (component instanceof Window) {
      String mappedValue = new AwtWindowClassMapper().mappedClassName(component.getClass());
      return mappedValue.equalsIgnoreCase(className);
    } else {
      Class<?> type = AwtUtils.getComponentClass(component);
      return (className.equalsIgnoreCase(type.getName()) || className.equalsIgnoreCase(type.getSimpleName()));
    }
  }

}
