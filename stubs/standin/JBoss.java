// Stand-in for the JBoss 4 server, not JBoss itself: deploys META-INF/jboss-service.xml, serves
// jmx/rmi/RMIAdaptor in jnp naming on the given port, on loopback.
package standin;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jnp.server.Main;
import org.w3c.dom.Element;

public class JBoss {
	// RMI holds exported objects weakly
	static Remote adaptor;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.rmi.server.hostname", "localhost");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// Only the first mbean element is created and then started here, unlike JBoss, which
		// deploys every mbean in the descriptor.
		Element mbean = (Element)DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(JBoss.class.getResourceAsStream("/META-INF/jboss-service.xml")).getElementsByTagName("mbean").item(0);
		ObjectName name = new ObjectName(mbean.getAttribute("name"));
		server.createMBean(mbean.getAttribute("code"), name);
		server.invoke(name, "start", null, null);
		Main naming = new Main();
		naming.setPort(Integer.parseInt(args[0]));
		naming.setBindAddress("localhost");
		naming.start();
		adaptor = (Remote)Proxy.newProxyInstance(RMIAdaptor.class.getClassLoader(), new Class[] { RMIAdaptor.class },
				(proxy, m, a) -> MBeanServer.class.getMethod(m.getName(), m.getParameterTypes()).invoke(server, a));
		Remote stub = UnicastRemoteObject.exportObject(adaptor, 0, null, p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress()));
		new InitialContext().createSubcontext("jmx").createSubcontext("rmi").bind("RMIAdaptor", stub);
	}
}
