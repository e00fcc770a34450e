/*
 * Management interface for the three load-test operations, plus the service lifecycle inherited
 * from ServiceMBean.
 */
package com.elnevia.perf;

import org.jboss.system.ServiceMBean;

public interface NotifiableRestPerfMBean extends ServiceMBean {
	void perfWithStringArray(String[] arr) throws Exception;
	void stopInvoke();
	void invokeMBean(String host, String port, int eventSize, int eventCountPerBatch, int runMin, int tracePerCount) throws Exception;
}
