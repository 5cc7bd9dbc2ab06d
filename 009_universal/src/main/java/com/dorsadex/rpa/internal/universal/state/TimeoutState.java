/*
 * Contract for changing the implicit-wait, script and page-load timeouts of the managed drivers.
 */
package com.dorsadex.rpa.internal.universal.state;

import java.time.Duration;

public interface TimeoutState {

  void implicitlyWait(Duration duration);

  void setScriptTimeout(Duration duration);

  void pageLoadTimeout(Duration duration);
}
