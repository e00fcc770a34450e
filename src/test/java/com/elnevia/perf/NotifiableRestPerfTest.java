/*
 * Starts the server in-process on a free port with standard output captured, then drives the
 * deployed MBean through a platform MBean server proxy and checks what it prints. The boot output
 * is saved before any test runs, and each later test clears the shared buffer first, so its
 * assertions only see its own output.
 */
package com.elnevia.perf;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.naming.NamingException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.JBoss;

public class NotifiableRestPerfTest {
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	static String boot, port;
	static NotifiableRestPerfMBean mbean;

	@BeforeClass
	public static void deploy() throws Exception {
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(out, true));
		// Port 0 picks a free port, and the socket closes straight away so the naming service can
		// bind it.
		try(ServerSocket s = new ServerSocket(0)) {
			port = "" + s.getLocalPort();
		}
		JBoss.main(new String[] { port });
		// Saved now because later tests reset the buffer.
		boot = out.toString();
		mbean = JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(), new ObjectName("com.elnevia:service=NotifiableRestPerf"), NotifiableRestPerfMBean.class);
	}

	@Test
	public void deployedAndStarted() {
		assertTrue(boot.contains("start NotifiableRestPerf") && mbean.getName() != null);
	}

	@Test
	public void perfWithStringArray() throws Exception {
		out.reset();
		mbean.perfWithStringArray(new String[] { "a", "b", "c" });
		assertTrue(out.toString().contains("total count: 3"));
	}

	@Test
	public void invokeMBean() throws Exception {
		out.reset();
		mbean.invokeMBean("localhost", port, 100000, 20, 0, 20);
		String s = out.toString();
		assertTrue(s.contains("total count: 20") && s.contains("\nEPS=") && s.contains("total EPS="));
	}

	@Test
	public void stopInvoke() throws Exception {
		out.reset();
		// invokeMBean blocks, so it runs on another thread while this one calls stopInvoke.
		Future<?> run = Executors.newSingleThreadExecutor().submit(() -> {
			mbean.invokeMBean("localhost", port, 10, 10, 1, 1);
			return null;
		});
		// Gives the run time to start before it is stopped.
		Thread.sleep(1000);
		mbean.stopInvoke();
		// Waits up to 5 seconds and rethrows any failure from the run.
		run.get(5, TimeUnit.SECONDS);
		// A stopped run still prints its count but not the total EPS line.
		assertTrue(out.toString().contains("total count: 10") && !out.toString().contains("total EPS="));
	}

	@Test(expected = NamingException.class, timeout = 10000)
	public void invokeMBeanToNoServer() throws Exception {
		// Nothing serves naming on port 1, so the lookup must fail within the 10-second timeout.
		mbean.invokeMBean("localhost", "1", 10, 10, 0, 10);
	}
}
