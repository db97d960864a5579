/*
 * Checks that stopping the applet silences each cube's sound, and that both the Exit action and
 * closing the window call System.exit(0). Fake clips that only record whether they play are put
 * into the sound's private clip field by reflection. A security manager turns each exit call into
 * an ExitCaught exception, so the test can read the status and the JVM keeps running.
 */
import static org.junit.Assert.*;

import java.applet.AudioClip;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.security.Permission;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stopping the applet stops every cube's sound; Exit and closing the window end the program
 * (System.exit is caught here).
 */
public class StopAndExitTest {

  static CubeLife app;

  @BeforeClass
  public static void start() throws Exception {
    // Opens and closes a connection through CubeLifeTest's helper before the application starts.
    CubeLifeTest.startServerAndConnect().close();
    CubeLife.main(new String[0]);
    app = CubeLife.cubeWorld.cubeLife;
  }

  /**
   * Extends SecurityException so that checkExit can throw it and carry the exit status.
   */
  static class ExitCaught extends SecurityException {
    int status;
    ExitCaught(int status) { this.status = status; }
  }

  static class Clip implements AudioClip {
    boolean playing;
    public void play() { playing = true; }
    public void loop() { playing = true; }
    public void stop() { playing = false; }
  }

  @Test
  public void stopStopsTheSoundOfEveryCube() throws Exception {
    app.createCube();
    app.createCube();
    // clip is private, so setAccessible is needed before it can be set.
    Field field = CubeSound.class.getDeclaredField("clip");
    field.setAccessible(true);
    Clip[] clips = new Clip[2];
    for (int i = 0; i < 2; i++) {
      clips[i] = new Clip();
      clips[i].loop();
      // This assumes the two createCube calls filled indexes 0 and 1.
      field.set(CubeLife.cubeWorld.cubes[i].sound, clips[i]);
    }
    new CubeSound(app.getDocumentBase(), 99).stop();
    app.stop();
    assertFalse(clips[0].playing || clips[1].playing);
  }

  @Test
  public void exitAndClosingTheWindowEndTheProgram() throws Exception {
    Window window = SwingUtilities.getWindowAncestor(app);
    assertTrue(app.nlt.isAlive());
    // The empty checkPermission allows everything else, including removing this manager in
    // finally.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) { }
      public void checkExit(int status) { throw new ExitCaught(status); }
    });
    try {
      app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, "Exit"));
      // Reached only if Exit never called System.exit.
      fail();
    } catch (ExitCaught e) {
      assertEquals(0, e.status);
    }
    // Waits up to 5 seconds for nlt to end after Exit.
    app.nlt.join(5000);
    assertFalse(app.nlt.isAlive());
    try {
      // The first window listener is taken to be the one that handles closing.
      window.getWindowListeners()[0].windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
      fail();
    } catch (ExitCaught e) {
      assertEquals(0, e.status);
    } finally {
      System.setSecurityManager(null);
    }
  }
}
