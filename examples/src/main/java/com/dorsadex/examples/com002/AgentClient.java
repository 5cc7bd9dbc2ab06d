/*
 * Connects to another JVM on this machine and drives its Swing window through the UI agent's
 * MBean. main attaches by process id and, if a jar is given, loads the agent into that JVM. It
 * then starts the local management agent, detaches, and opens a JMX connection to the address that
 * call returned. demo then runs the same calls that JvmUiAgentExample makes in-process: a
 * heartbeat, reading the window tree, finding and changing a field, finding a table cell, and
 * fetching the agent's log messages. print walks the window tree returned by getWindow.
 */
package com.dorsadex.examples.com002;

import com.dorsadex.mfw.model.ReturnType;
import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.mfw.model.dto.WindowDTO;
import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagent.JvmUiAgentMBean;
import com.dorsadex.rpa.jvmagent.logging.LogLevel;
import com.dorsadex.rpa.jvmagent.logging.LogMessage;
import com.sun.tools.attach.VirtualMachine;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * JMX client of the JVM UI agent: attaches to a running {@link HostApp} (on this machine only),
 * optionally loads the agent jar into it, and drives the host's window through the agent's MBean.
 * <p>
 * Arguments: {@code <pid> <hWnd> [agent jar]}, as printed by {@link HostApp}.
 */
public final class AgentClient {

    public static void main(String[] args) throws Exception {
        // The process id and window handle are the values HostApp prints. A missing argument fails
        // here with an index error.
        String pid = args[0];
        long hWnd = Long.parseLong(args[1]);
        VirtualMachine vm = VirtualMachine.attach(pid);
        String url;
        try {
            if (args.length > 2) {
                // Loading the agent is optional, for a host that was started without -javaagent.
                vm.loadAgent(args[2]);
            }
            // Returns the address of a JMX connector that accepts only local connections. detach
            // runs in finally whether or not this succeeds.
            url = vm.startLocalManagementAgent();
        } finally {
            vm.detach();
        }
        try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(url))) {
            // The proxy turns each interface call into a remote MBean invocation on the object
            // registered under MBEAN_NAME.
            JvmUiAgentMBean agent = JMX.newMBeanProxy(connector.getMBeanServerConnection(),
                    new ObjectName(JvmUiAgentMBean.MBEAN_NAME), JvmUiAgentMBean.class);
            demo(agent, hWnd);
        }
    }

    /** The calls an RPA engine makes: read the window, find a field, change it, read the logs. */
    static void demo(JvmUiAgentMBean agent, long hWnd) throws InterruptedException {
        System.out.println("heartbeat: " + agent.heartbeat(JvmUiAgentMBean.HEARTBEAT_REQUEST_MSG));
        agent.setLogLevel(LogLevel.INFO);
        WindowDTO window = agent.getWindow(hWnd, true);
        System.out.println("window '" + window.getTitle() + "' (" + window.getClassName() + ", pid " + window.getPid() + "):");
        print(window, "  ");

        Descriptor byName = new Descriptor();
        // NAME matches the setName value HostApp gives the text field. The returned string
        // identifies the element in the next calls.
        byName.put(CriteriaName.NAME, "customer");
        String customer = agent.findElementLegacy(hWnd, byName);
        System.out.println("customer field: " + agent.getElementText(hWnd, customer)
                + ", size " + agent.getElementAttribute(hWnd, customer, "getSize", ReturnType.JSON));
        // setText replaces the field's text, and reading it again shows the change.
        agent.setText(hWnd, customer, "Globex Corp");
        System.out.println("customer field after setText: " + agent.getElementText(hWnd, customer));

        Descriptor byCell = new Descriptor();
        // CELLTEXT finds a table cell by its text, here the second row of HostApp's invoice table.
        byCell.put(CriteriaName.CELLTEXT, "INV-2");
        String cell = agent.findElementLegacy(hWnd, byCell);
        System.out.println("cell INV-2 is in row " + agent.getElementAttribute(hWnd, cell, "CELL_ROW_NUM", ReturnType.STRING));

        // Fetches up to 1000 of the agent's log messages and prints the level and text of each.
        for (LogMessage msg : agent.retrieveMessages(1000)) {
            System.out.println("agent log: " + msg.getLevel() + " " + msg.getMsg());
        }
    }

    private static void print(ContainerDTO dto, String indent) {
        // Only component nodes carry text; containers print without it.
        String text = dto instanceof ComponentDTO ? ((ComponentDTO) dto).getText() : null;
        // A name is printed only when present and free of '[' characters.
        System.out.println(indent + dto.getClassName() + (dto.getName() != null && !dto.getName().contains("[") ? " '" + dto.getName() + "'" : "")
                + (text != null ? " text=" + text : ""));
        if (dto.getContainers() != null) {
            for (ContainerDTO child : dto.getContainers()) {
                // Each nesting level indents the output two more spaces.
                print(child, indent + "  ");
            }
        }
    }
}
