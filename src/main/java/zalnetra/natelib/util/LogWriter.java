/*
 * Defines a class whose constructor and main method do nothing.
 */
package zalnetra.natelib.util;

public class LogWriter {
  public LogWriter() {
  }

  public static void main(String[] args) {
  }
}
