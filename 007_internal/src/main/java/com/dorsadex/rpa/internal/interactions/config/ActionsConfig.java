/*
 * Spring configuration that passes every ActionsProvider bean in the context to the static
 * ActionsFactory registry.
 */
package com.dorsadex.rpa.internal.interactions.config;

import com.dorsadex.rpa.internal.interactions.factory.ActionsFactory;
import com.dorsadex.rpa.internal.interactions.provider.ActionsProvider;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ActionsConfig {

  private final List<ActionsProvider> providers;

  public ActionsConfig(List<ActionsProvider> providers) {
    this.providers = providers;
  }

  /**
   * Runs after constructor injection, so the provider list is already complete.
   */
  @PostConstruct
  public void init() {
    ActionsFactory.registerProviders(providers);
  }
}
