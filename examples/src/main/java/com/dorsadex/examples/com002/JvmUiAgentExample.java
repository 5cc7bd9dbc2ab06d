/*
 * Runs HostApp's window, the agent and AgentClient's calls all in one JVM. The agent is started
 * through its main method, and the MBean proxy is then made on the platform MBean server instead
 * of over a remote connection. The window handle comes from the frame built on the event thread.
 */
package com.dorsadex.examples.com002;

import com.dorsadex.rpa.jvmagent.Agent;
import com.dorsadex.rpa.jvmagent.JvmUiAgentMBean;
import com.dorsadex.rpa.jvmagent.awt.AwtWindowHWnd;

import java.lang.management.ManagementFactory;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * One-process run: shows the {@link HostApp} window, starts the agent through its manual entry
 * point {@link Agent#main(String...)}, and runs the {@link AgentClient} calls through the platform
 * MBean server. Needs a display (e.g. xvfb-run) and the host JVM flags.
 */
public final class JvmUiAgentExample {

    public static void main(String[] args) throws Exception {
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = HostApp.createFrame());
        // The proxy below expects the agent's MBean to be registered under MBEAN_NAME on the
        // platform server once this call returns.
        Agent.main();
        JvmUiAgentMBean agent = JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                new ObjectName(JvmUiAgentMBean.MBEAN_NAME), JvmUiAgentMBean.class);
        AgentClient.demo(agent, new AwtWindowHWnd(frame[0]).get());
        // Exiting is needed because the open frame would otherwise keep the JVM running.
        System.exit(0);
    }
}
