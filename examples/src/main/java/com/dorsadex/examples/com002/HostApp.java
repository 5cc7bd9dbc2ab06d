/*
 * Starts a Swing window for the UI agent to inspect and prints the three lines AgentClient needs
 * to find it: the process id, the native window handle and READY. The frame is built on the event
 * thread and fully shown before its handle is read. The process then sleeps for the given number
 * of seconds and exits.
 */
package com.dorsadex.examples.com002;

import com.dorsadex.rpa.jvmagent.awt.AwtWindowHWnd;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * A small Swing application that hosts the JVM UI agent. Start it with
 * {@code -javaagent:<002_com jar>} (or let {@link AgentClient} load the agent later). It prints
 * {@code PID <pid>}, {@code HWND <native window handle>} and {@code READY}, then stays up for the
 * given number of seconds (default 120).
 */
public final class HostApp {

    public static void main(String[] args) throws Exception {
        long seconds = args.length > 0 ? Long.parseLong(args[0]) : 120;
        // A one-element array lets the lambda hand the frame back, since a lambda can only capture
        // effectively final variables.
        JFrame[] frame = new JFrame[1];
        // invokeAndWait builds the frame on the event thread and returns only once it exists and
        // is visible, so the handle below can be read.
        SwingUtilities.invokeAndWait(() -> frame[0] = createFrame());
        System.out.println("PID " + ProcessHandle.current().pid());
        System.out.println("HWND " + new AwtWindowHWnd(frame[0]).get());
        System.out.println("READY");
        // Flushing makes sure a process reading this output sees READY at once.
        System.out.flush();
        // The argument is in seconds, so the default of 120 sleeps for 120000 ms.
        Thread.sleep(seconds * 1000);
        // exit stops the JVM even though the frame's event thread is still running.
        System.exit(0);
    }

    static JFrame createFrame() {
        JFrame frame = new JFrame("Customer form");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JTextField customer = new JTextField("ACME Ltd", 20);
        // These component names are what AgentClient's NAME descriptor and tree listing rely on.
        customer.setName("customer");
        customer.setToolTipText("Customer name");
        // Two rows of invoice and amount, so "INV-2" is in the second row.
        JTable invoices = new JTable(new Object[][] {{"INV-1", "120.00"}, {"INV-2", "75.50"}}, new Object[] {"Invoice", "Amount"});
        invoices.setName("invoices");
        JTree folders = new JTree();
        folders.setName("folders");
        JPanel top = new JPanel();
        top.add(customer);
        frame.getContentPane().add(top, BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(invoices), BorderLayout.CENTER);
        frame.getContentPane().add(new JScrollPane(folders), BorderLayout.EAST);
        frame.setSize(640, 320);
        frame.setVisible(true);
        return frame;
    }
}
