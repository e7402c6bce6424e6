/*
 * Connects to each candidate port on the local host, writes a short payload, and keeps the ports
 * where this works. Each portTest call refills availablePorts, and the getters read that list, so
 * they show only the latest run.
 */
package zalnetra.natelib.util;

import java.net.Socket;
import java.util.ArrayList;

public final class JVNTool {

  private String server = "localhost";
  private int port = 8080;
  private int[] candidatePorts = {8080,8081};
  private ArrayList<Integer> availablePorts = null;

  public JVNTool() {
    availablePorts = new ArrayList<Integer>();
  }

  public void portTest() {
  	availablePorts.clear();
    Socket socket = null;
    for (int port: candidatePorts) {
      try {
       	MsgUtil.out.print("\nTesting " + port);
       	// A port is recorded only if both the connect and the write succeed; any exception skips
       	// it silently.
       	socket = new Socket(server, port);
        socket.setSoTimeout(750);
        if (socket != null) {
          socket.getOutputStream().write("TEST".getBytes());
        }
       	MsgUtil.out.print("OK");
       	availablePorts.add(port);
      } catch (Exception e) {
      } finally {
        try {
          if (socket != null) {
            socket.close();
          }
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Returns the list itself, so the next portTest clears and refills what a caller already holds.
   */
  public ArrayList getAvailablePort() {
    return availablePorts;
  }

  /**
   * Returns the ports separated by spaces, such as "8080 8081" when both succeed, or "" when none
   * do.
   */
  public String getPorts() {
    StringBuffer sb = new StringBuffer();
    for (Integer p: availablePorts) {
      sb.append(p.intValue()).append(' ');
    }
    return sb.toString().trim();
  }

  /**
   * The loop in portTest uses its own local port, so this field stays 8080.
   */
  public int getPort() {
    return port;
  }

  public String getServer() {
    return server;
  }

  public static void main(String[] args) {
    JVNTool t = new JVNTool();
    t.portTest();
    ArrayList ports = t.getAvailablePort();
    for (int i = 0 ; i < ports.size() ; i++) {
      System.out.println(ports.get(i));
    }
  }
}
