import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.security.Permission;
import javax.swing.SwingUtilities;
import org.junit.Test;

/**
 * Exit and closing the window end the program: System.exit is caught here.
 */
public class ExitTest {

  static class ExitCaught extends SecurityException {
    int status;
    ExitCaught(int status) { this.status = status; }
  }

  @Test
  public void exitAndClosingTheWindowEndTheProgram() throws Exception {
    Thread server = new Thread(CubeServer::new);
    server.setDaemon(true);
    server.start();
    CubeLifeTest.connect().close();
    CubeLife.main(new String[0]);
    CubeLife app = CubeLife.cubeWorld.cubeLife;
    assertTrue(app.nlt.isAlive());
    Window window = SwingUtilities.getWindowAncestor(app);
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) { }
      public void checkExit(int status) { throw new ExitCaught(status); }
    });
    try {
      app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, "Exit"));
      fail();
    } catch (ExitCaught e) {
      assertEquals(0, e.status);
    }
    app.nlt.join(5000);
    assertFalse(app.nlt.isAlive());
    try {
      window.getWindowListeners()[0].windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
      fail();
    } catch (ExitCaught e) {
      assertEquals(0, e.status);
    } finally {
      System.setSecurityManager(null);
    }
  }
}
