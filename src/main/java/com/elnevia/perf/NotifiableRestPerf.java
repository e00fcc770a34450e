/*
 * A JBoss service MBean that load-tests calls to itself over JMX. invokeMBean looks up a remote
 * MBean server through JNDI and builds random string payloads. It then calls perfWithStringArray
 * on a proxy of this same service until runMin minutes pass or stopInvoke sets the shared volatile
 * flag. The receiving side only counts the array. Throughput is printed every tracePerCount events
 * and again at the end.
 */
package com.elnevia.perf;

import java.util.Properties;
import java.util.Random;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.jboss.system.ServiceMBeanSupport;

public class NotifiableRestPerf extends ServiceMBeanSupport implements
		NotifiableRestPerfMBean {
	/**
	 * Volatile so that a stopInvoke call arriving on another thread is seen by a loop already
	 * running in invokeMBean.
	 */
	private volatile boolean stopInvoke = false;
	
	public String getName() {
		return "NotifiableRestPerf";
	}
	
	public void start() throws Exception {
		System.out.println("==========start NotifiableRestPerf=========");
	}
	
	public void stop() {
		
	}
	
	@Override
	public void perfWithStringArray(String[] payloads) {
		long count = 0;
		for(String p : payloads) {
			count ++;
		}
		System.out.println("total count: " + count);
	}
	
	@Override
	public void stopInvoke() {
		this.stopInvoke = true;
	}
	
	@Override
	public void invokeMBean(String host, String port, int eventSize, int eventCount, int runMin, int tracePerCount) throws Exception {
		// Reset at entry so that a stop requested during an earlier run does not end this one on
		// its first batch.
		stopInvoke = false;
		Properties env = new Properties();
        env.put("java.naming.provider.url", host + ":" + port);
        env.put("java.naming.security.principal", "exampleadmin");
        env.put("java.naming.security.credentials", "<credentials>");
        Context ctx = new InitialContext(env);
        MBeanServerConnection conn = (MBeanServerConnection)ctx.lookup("jmx/rmi/RMIAdaptor");
        ctx.close();
        String[] payloads = new String[eventCount];
        Random r = new Random();
        for(int i=0;i<payloads.length;i++) {
        	StringBuilder builder = new StringBuilder();
        	for(int j=0;j<eventSize;j++) {
        		// Each character is one of the 20 letters 'a' through 't', so each payload is
        		// eventSize characters long.
        		builder.append((char)('a' + r.nextInt(20)));
        	}
        	payloads[i] = builder.toString();
        }
        // The proxy calls this same service on the remote server, and the last argument also makes
        // it a notification emitter.
        NotifiableRestPerfMBean mbean = JMX.newMBeanProxy(conn, new ObjectName("com.elnevia:service=NotifiableRestPerf"), NotifiableRestPerfMBean.class, true);
		long start = System.currentTimeMillis();
		long clientStart = System.currentTimeMillis();
		long totalEventCnt = 0;
		long eventCnt = 0;
		while(true) {
			mbean.perfWithStringArray(payloads);
			eventCnt = eventCnt + payloads.length;
			totalEventCnt = totalEventCnt + payloads.length;
			// eventCnt grows by whole batches: batches of 300 with tracePerCount 1000 trace every 1200
			// events.
			if(tracePerCount > 0 && eventCnt >= tracePerCount) {
				long clientEnd = System.currentTimeMillis();
				long elapsed = clientEnd - clientStart;
				// For example, 1200 events in 600 ms gives 1200*1000/600 = 2000 EPS; Math.max
				// avoids dividing by zero when 0 ms have passed.
				long inputRate = eventCnt * 1000 / Math.max(elapsed, 1);
				System.out.println("EPS=" + inputRate);
				clientStart = System.currentTimeMillis();
				eventCnt = 0;
			}
			// stopped on request: leave without reporting the total
			if(stopInvoke) {
				return;
			}
			long end = System.currentTimeMillis();
			// With a runMin of 0 or less, the loop ends after the first batch.
			if((end - start) >= (runMin * 60 * 1000)) {
				break;
			}
		}
		long totalEnd = System.currentTimeMillis();
		long totalElapsed = totalEnd - start;
		long totalEps = totalEventCnt * 1000  / Math.max(totalElapsed, 1);
		System.out.println("total EPS=" + totalEps);
	}
}
