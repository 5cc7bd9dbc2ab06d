package com.dorsadex.rpa.jvmagent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class AgentTest {

    @Test
    void mainRegistersTheMBeanOnceAndLoadingAgainDoesNothing() throws Exception {
        Agent.main();
        Agent.main();
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(JvmUiAgentMBean.MBEAN_NAME);
        assertEquals(1, server.queryNames(name, null).size());
        assertEquals("ping pong", server.invoke(name, "heartbeat", new Object[] {"ping"}, new String[] {String.class.getName()}));
    }
}
