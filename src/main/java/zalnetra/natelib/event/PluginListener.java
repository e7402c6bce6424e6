/*
 * Three String callbacks for plugin connect, disconnect and incoming events.
 */
package zalnetra.natelib.event;

import java.util.EventListener;

public interface PluginListener extends EventListener{

	public void disconnect(String msg);
	public void connect(String msg);
	public void incomming(String msg);
}
