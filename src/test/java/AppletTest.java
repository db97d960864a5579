/*
 * Builds CubeLife the way an applet host would, against an in-JVM CubeServer with a peer socket
 * listening. It sets userDir, gives the applet a CubeAppletStub, calls init(), shows it in a Frame
 * and then calls start(). Pressing and releasing the mouse over the canvas should send a create
 * line and then a let-go line to the peer.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import org.junit.Test;

/**
 * CubeLife as its applet host starts it: init() from the document base, then start() once shown.
 */
public class AppletTest {

  static void mouse(CubeLife applet, int id) {
    applet.cubeCanvas.dispatchEvent(new MouseEvent(applet.cubeCanvas, id, System.currentTimeMillis(),
      InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void theAppletLogsInAsGuestAndHoldingTheMouseMakesACubeThatLivesAsLongAsItWasHeld() throws Exception {
    Socket peer = CubeLifeTest.startServerAndConnect();
    BufferedReader fromPeer = new BufferedReader(new InputStreamReader(peer.getInputStream()));

    // The stub turns this path into a file URL, so relative names such as cubeLife.ini resolve in
    // the folder that holds dummy.html.
    CubeLife.userDir = new File("dummy.html").getAbsolutePath();
    CubeLife applet = new CubeLife();
    applet.setStub(new CubeAppletStub(new String[0], applet));
    applet.setSize(640, 480);
    applet.init();
    Frame frame = new Frame();
    frame.add(applet);
    frame.setBounds(0, 0, 640, 480);
    frame.setVisible(true);
    applet.start();
    assertEquals("guest", applet.nlt.loginID);

    mouse(applet, MouseEvent.MOUSE_PRESSED);
    String create = fromPeer.readLine();
    assertTrue(create, create.startsWith("1|guest"));
    // Holding for 300 ms sets the least lifespan the let-go line can carry.
    Thread.sleep(300);
    mouse(applet, MouseEvent.MOUSE_RELEASED);
    String[] letGo = fromPeer.readLine().split("\\|");
    assertEquals(create.split("\\|")[1], letGo[1]);
    assertTrue(Long.parseLong(letGo[2]) >= 300);
    assertEquals(1, CubeLife.cubeWorld.cubes.length);
    assertTrue(CubeLife.cubeWorld.cubes[0].motionModel instanceof PerlinMotionModel);
  }
}
