/*
 * Drives no browser. The single-command form only returns text describing the command and its
 * parameters, and the list form returns an empty string. The base URL is stored but not used in
 * execution.
 */
package com.zallero.crowdcontrol.webharvest.selenium.executor;

import com.zallero.crowdcontrol.webharvest.selenium.parser.html.Command;

import java.util.List;

@Deprecated
public class LocalSeleniumExecutor implements SeleniumExecutor {
	private String baseUrl;

	@Override
	public String execute(final String commandName, final List<String> params) {
		return "Local Executor called with command: " + commandName + " and parameters: " + params.toString();
	}

	@Override
	public String execute(List<Command> commands) {
		return "";
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}


	public String getBaseUrl() {
		return baseUrl;
	}
}
