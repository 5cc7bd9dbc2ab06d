package com.dorsadex.rpa.jvmagent;

import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Java agent that starts up {@link JvmUiAgentMBean}.
 *
 */
public class Agent {

    /**
     * Entry point to the agent from command line.
     *
     * @param agentArgs command-line params.
     * @param inst runtime instrumentation.
     */
    public static void premain(String agentArgs, Instrumentation inst) {
        main(agentArgs, inst);
    }

    /**
     * Entry point to the agent after JVM start.
     *
     * @param agentArgs command-line params.
     * @param inst runtime instrumentation.
     */
    public static void agentmain(String agentArgs, Instrumentation inst) {
        main(agentArgs, inst);
    }

    /** Entry point to start up the agent manually. */
    public static void main(String... args) {
        // Runs without arguments or Instrumentation; the registration below uses neither.
        main(null, null);
    }

    /**
     * Shared by premain, agentmain and the no-argument main. The isRegistered check lets the agent
     * be loaded more than once, because registering the same name twice would throw.
     */
    public static void main(String agentArgs, Instrumentation inst) {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(JvmUiAgentMBean.MBEAN_NAME);
            if (!mbs.isRegistered(name)) {
                JvmUiAgentMBean mbean = new JvmUiAgent();
                mbs.registerMBean(mbean, name);
            }
        } catch (Exception ex) {
            // Any JMX failure is rethrown unchecked, so loading the agent fails loudly.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }
}
