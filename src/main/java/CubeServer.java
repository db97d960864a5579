/*
 * Relay server that accepts connections on port 8205 forever and gives each one a CubeServerThread
 * in a shared ThreadGroup. Broadcasts enumerate the group's live threads, so a finished connection
 * drops out of them. The constructor returns only if accepting fails.
 */
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

public class CubeServer {

  private ThreadGroup cstg = new ThreadGroup("CubeServerThreads");
  public CubeServer() {
    try {
      System.out.println("Creating Server Socket");
      ServerSocket server = new ServerSocket(8205);

      while(true) {
        System.out.println("Waiting for a new connection...");
        Socket conn = server.accept();
        System.out.println("Socket Accepted from " + conn.getInetAddress());
        addCubeServerThread(conn);
      }
    }
    catch(Exception e) {
      System.out.println("Error! - " + e.toString());
      e.printStackTrace();
    }
  }

  private void addCubeServerThread(Socket conn) {
    // The connection number is the current time in milliseconds and doubles as the thread name.
    CubeServerThread castThread = new CubeServerThread(conn, this, (new Date()).getTime(), cstg);
    castThread.start();
    System.out.println("Approx "+cstg.activeCount()+" connections now.");
  }

  public void sendToAll(String message) {
    //Create an array to hold threads and fill it up
    CubeServerThread[] cast = new CubeServerThread[cstg.activeCount()];
    int count = cstg.enumerate(cast);
    for (int k = 0; k < count; k++) {
      cast[k].sendMessage(message);
    }
  }

  public void sendToAllExcept(String message, long connectionNumber) {
    //Create an array to hold threads and fill it up
    CubeServerThread[] cast = new CubeServerThread[cstg.activeCount()];
    int count = cstg.enumerate(cast);
    for (int j = 0; j < count; j++) {
      // Skips the sending connection, matched by connection number.
      if (connectionNumber != cast[j].connectionNumber) {
        cast[j].sendMessage(message);
      }
    }
  }

  public static void main(String [] args) {
    new CubeServer();
  }
}
