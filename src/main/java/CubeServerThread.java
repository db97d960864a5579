/*
 * Serves one client connection: it reads lines of the form command|parameters, logs them, and
 * forwards each line to every other connection through the server. The loop ends at the first line
 * without two tokens separated by '|'. At end of stream, readLine returns null and StringTokenizer
 * throws NullPointerException, which the outer handler catches. Either way, the socket is closed
 * afterwards. sendMessage may be called from other connections' threads at the same time.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class CubeServerThread extends Thread {

  private Socket conn;
  private CubeServer serverObject;
  public long connectionNumber;

  public CubeServerThread(Socket conn, CubeServer server, long number, ThreadGroup group) {
    super(group, number + "");
    this.conn = conn;
    serverObject = server;
    connectionNumber = number;
  }

  public void run() {
    String message;
    try {
      BufferedReader data = new BufferedReader(new InputStreamReader(conn.getInputStream()));

      boolean finished = false;
      while(!finished) {
        //Listen for client messages
        message = data.readLine();
        try {
          StringTokenizer st = new StringTokenizer(message, "|");
          String command = st.nextToken();
          String parameters = st.nextToken();
          System.out.println("Command: " + command + " Parameters: " + parameters);
        }
        catch (NoSuchElementException e) {
          finished = true;
        }
        // Forwarded even when the line lacked parameters and ended the loop.
        serverObject.sendToAllExcept(message, connectionNumber);
      }
    }
    catch(Exception e) {
      System.out.println("Error! here - "+e.toString());
      e.printStackTrace();
    }
    try {
      conn.close();
      System.out.println("Connection Closed");
    }
    catch(Exception e) {
      System.out.println("Error! there - "+e.toString());
      e.printStackTrace();
    }
    System.out.println("This is the last line in the run() method! Thread is about to terminate.");

    // Subtracts one because this thread still counts as active.
    System.out.println("approx "+(getThreadGroup().activeCount()-1)+" connections after this.");
  }

  /**
   * Synchronized so that concurrent broadcasts from other connection threads do not interleave on
   * this socket; each line ends in "\r\n", which readLine on the other side accepts.
   */
  public synchronized void sendMessage(String message) {
    try {
      PrintStream output = new PrintStream(conn.getOutputStream());
      output.print(message + "\r\n");
      output.flush();
    }
    catch(Exception e) {
      System.out.println("Error sending message through connection with ID:"+connectionNumber+" - "+e.toString());
      e.printStackTrace();
    }
  }
}
