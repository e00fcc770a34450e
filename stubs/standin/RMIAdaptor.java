// Stand-in for the JBoss server's RMI adaptor interface, bound at jmx/rmi/RMIAdaptor.
package standin;

import java.io.IOException;
import java.rmi.Remote;

import javax.management.*;

public interface RMIAdaptor extends Remote, MBeanServerConnection {
	Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) throws InstanceNotFoundException, MBeanException, ReflectionException, IOException;
}
