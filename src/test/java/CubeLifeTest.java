/*
 * Runs one shared application, started once by start(): a CubeServer thread, a peer socket
 * connected before CubeLife.main, then a "9|started" round trip. Tests drive the app with
 * synthetic key, mouse and menu events and read what it sends through the peer with expect(). The
 * message numbers the tests rely on are 1 create, 2 let go with lifespan, 3 delete, 4 grow and 5
 * shrink. The world carries over between tests, so most tests find their cubes by ID rather than
 * by index.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application as CubeLife.main starts it, against a real CubeServer, with a second client
 * (peer) that speaks the line protocol over its own socket.
 */
public class CubeLifeTest {

  static CubeLife app;
  static CubeWorld world;
  static Socket peer;
  static BufferedReader fromPeer;

  static Socket connect() throws Exception {
    // Retries every 100 ms, because the server thread may not be listening yet; after 52 refused
    // tries the ConnectException is thrown.
    for (int i = 0; ; i++) {
      try {
        Socket s = new Socket("127.0.0.1", 8205);
        // With this timeout, a read that gets no line fails after 5 s instead of hanging.
        s.setSoTimeout(5000);
        return s;
      } catch (java.net.ConnectException e) {
        if (i > 50) throw e;
        Thread.sleep(100);
      }
    }
  }

  /** Starts a CubeServer in this JVM and connects to it. */
  static Socket startServerAndConnect() throws Exception {
    // The constructor reference runs CubeServer's constructor on this thread; as a daemon thread
    // it does not keep the JVM alive after the tests.
    Thread server = new Thread(CubeServer::new);
    server.setDaemon(true);
    server.start();
    return connect();
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    boolean met = false;
    // Polls up to 100 times, 50 ms apart, about 5 s in all; met keeps the last result, so a
    // timeout fails the assertion.
    for (int i = 0; i < 100 && !(met = condition.getAsBoolean()); i++) Thread.sleep(50);
    assertTrue(met);
  }

  static void send(Socket s, String line) throws Exception {
    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
    // print adds no line end and auto-flush only acts on println, so the line ends in "\r\n" and
    // is flushed by hand.
    out.print(line + "\r\n");
    out.flush();
  }

  /** The next line the peer receives that starts with prefix. */
  static String expect(String prefix) throws Exception {
    String line;
    while (!(line = fromPeer.readLine()).startsWith(prefix));
    return line;
  }

  static void key(char c) {
    // The key code is derived from the character, so one call serves both the code and the char.
    app.dispatchEvent(new KeyEvent(app, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
  }

  static void command(String command) {
    // Calls the listener directly with the menu label as the command, with no menu involved.
    app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, command));
  }

  static Cube created() throws Exception {
    key('c');
    Cube cube = world.cubes[app.getSelectedCube()];
    // Waiting for the cube's create line keeps the peer's stream in step with the app.
    expect("1|" + cube.ID + "|");
    return cube;
  }

  @BeforeClass
  public static void start() throws Exception {
    peer = startServerAndConnect();
    fromPeer = new BufferedReader(new InputStreamReader(peer.getInputStream()));
    Thread.sleep(10);
    CubeLife.main(new String[0]);
    world = CubeLife.cubeWorld;
    app = world.cubeLife;
    // The server relays a line to other clients, so the peer seeing this proves the app's
    // connection is registered.
    app.nlt.sendMessage("9|started");
    expect("9|started");
  }

  @Test
  public void serverRelaysALineToEveryOtherClient() throws Exception {
    Socket other = connect();
    BufferedReader fromOther = new BufferedReader(new InputStreamReader(other.getInputStream()));
    // Gives the server time to register the new client before the peer's line is relayed.
    Thread.sleep(50);
    send(peer, "9|from the peer");
    assertEquals("9|from the peer", fromOther.readLine());
    send(other, "9|from the other");
    // expect is used because the peer may still receive other lines first.
    assertEquals("9|from the other", expect("9|"));
    other.close();
  }

  @Test
  public void applicationOpensItsWindowSizedByTheIniAndAnimates() {
    Window window = SwingUtilities.getWindowAncestor(app);
    assertTrue(window instanceof Frame);
    assertTrue(window.isShowing());
    // 640 by 480 is the canvas size the test expects the ini to give.
    assertEquals(640, app.cubeCanvas.getWidth());
    assertEquals(480, app.cubeCanvas.getHeight());
    assertTrue(app.cubeCanvas.animation.isAlive());
  }

  @Test
  public void keyCCreatesAHeldCubeAndSendsIt() throws Exception {
    key('c');
    Cube cube = world.cubes[app.getSelectedCube()];
    assertTrue(cube.ID.startsWith("user1"));
    assertTrue(cube.motionModel instanceof RotateInPlaceMotionModel);
    String[] fields = expect("1|" + cube.ID + "|").split("\\|");
    // 14 fields: the message number followed by the 13 fields of Cube.toStream.
    assertEquals(14, fields.length);
    assertEquals(cube.ID, app.getSelectMenuContents(app.getSelectedCube()));
  }

  /** Whether the model's orientation, once drawn, is a turn (determinant 1), not a mirror (-1). */
  static boolean turnedNotMirrored(MotionModel model) throws InterruptedException {
    // orientationMatrix is read as a 4x4 array, with the rotation in entries 0-2, 4-6 and 8-10.
    float[] m = model.orientationMatrix;
    // Entry 10 is 1 in the identity, so a change means the orientation has been set.
    waitFor(() -> m[10] != 1);
    // Determinant of the 3x3 rotation by cofactors along its first row, allowed within 0.01 of 1.
    return Math.abs(m[0] * (m[5] * m[10] - m[6] * m[9]) - m[1] * (m[4] * m[10] - m[6] * m[8])
                    + m[2] * (m[4] * m[9] - m[5] * m[8]) - 1) < 0.01;
  }

  @Test
  public void letGoWandersAndALifespanEndsInASpiral() throws Exception {
    Cube cube = created();
    // Key l lets go with lifespan 0, which the line "2|ID|0" carries.
    key('l');
    assertTrue(cube.motionModel instanceof PerlinMotionModel);
    assertEquals("2|" + cube.ID + "|0", expect("2|"));
    assertTrue(turnedNotMirrored(cube.motionModel));

    cube = created();
    app.letGoCube(300);
    assertEquals("2|" + cube.ID + "|300", expect("2|"));
    // cube is reassigned above, so the lambdas need this effectively final copy.
    Cube spiralling = cube;
    // After 300 ms, updateVerticesAndColours swaps the model for a SpiralOffMotionModel; the cube
    // is then removed.
    waitFor(() -> spiralling.motionModel instanceof SpiralOffMotionModel);
    assertTrue(turnedNotMirrored(spiralling.motionModel));
    waitFor(() -> world.whichCubeHasID(spiralling.ID) < 0);
  }

  @Test
  public void biggerAndSmallerChangeTheSizeAndAreSent() throws Exception {
    Cube cube = created();
    float radius = cube.vertexData.maxCubeRadius;
    key('g');
    // Key g applies VertexData's factor of 1.25 to the radius.
    assertEquals(radius * 1.25f, cube.vertexData.maxCubeRadius, 1e-4);
    assertEquals("4|" + cube.ID, expect("4|"));
    command("Smaller");
    // Smaller divides by the same factor, restoring the first radius within 1e-4.
    assertEquals(radius, cube.vertexData.maxCubeRadius, 1e-4);
    assertEquals("5|" + cube.ID, expect("5|"));
  }

  @Test
  public void cancelRemovesTheCubeBeingCreated() throws Exception {
    Cube cube = created();
    command("Cancel");
    assertEquals("3|" + cube.ID, expect("3|"));
    // Deletion waits until the frame being drawn is finished, hence the wait; the selection then
    // drops to -1.
    waitFor(() -> world.whichCubeHasID(cube.ID) < 0);
    assertEquals(-1, app.getSelectedCube());
  }

  @Test
  public void onlyTheOwnerOrSiteadminDeletesACube() throws Exception {
    // Order 2, permutation 0, position (0, 0, -5), zero velocity, white, sound 0, owned by user2.
    send(peer, "1|user2_1|2|0|0|0|-5|0|0|0|1|1|1|0");
    waitFor(() -> world.whichCubeHasID("user2_1") >= 0);
    app.selectCube("user2_1");
    // Logged in as user1, a user2 cube must stay.
    key('d');
    // a handle that the owner's begins with is another user
    app.login("user", "");
    key('d');
    Thread.sleep(200);
    // The pause lets any deletion happen before the check.
    assertTrue(world.whichCubeHasID("user2_1") >= 0);

    app.login("siteadmin", "");
    command("Delete Selected Cube");
    // Logging back in as user1 keeps the IDs of later created cubes starting with "user1".
    app.login("user1", "user1");
    assertEquals("3|user2_1", expect("3|"));
    waitFor(() -> world.whichCubeHasID("user2_1") < 0);

    Cube own = created();
    key('d');
    waitFor(() -> world.whichCubeHasID(own.ID) < 0);
  }

  @Test
  public void theSelectMenuListsEveryCubeAndSelects() throws Exception {
    // Two creations make sure there are at least two cubes for indexes 0 and 1.
    created();
    created();
    assertEquals(world.cubes.length, app.getSelectMenuLength());
    for (int i = 0; i < world.cubes.length; i++)
      assertEquals(world.cubes[i].ID, app.getSelectMenuContents(i));
    // "SC " followed by an index selects that cube.
    command("SC 0");
    assertEquals(0, app.getSelectedCube());
    app.selectCube(world.cubes[1].ID);
    assertEquals(1, app.getSelectedCube());
    // Selecting a cube sets two selection flashes.
    assertEquals(2, app.cubeCanvas.numberOfSelectionFlashes);
  }

  @Test
  public void motionModelMenuAndKeyWSetTheSelectedCubesModel() throws Exception {
    Cube cube = created();
    command("Straight Line");
    assertTrue(cube.motionModel instanceof StraightLineMotionModel);
    command("Follow the first cube");
    assertTrue(cube.motionModel instanceof SeekMotionModel);
    command("Flock");
    assertTrue(cube.motionModel instanceof FlockMotionModel);
    key('w');
    assertTrue(cube.motionModel instanceof PerlinMotionModel);
  }

  @Test
  public void draggingRotatesOnlyAMouseRotateableCube() throws Exception {
    Cube cube = created();
    command("Straight Line");
    // This first drag's result is the reference the next drag is measured against.
    drag(10, 10);
    Vector3D forward = cube.motionModel.orientationForward;
    Vector3D side = cube.motionModel.orientationSide;
    drag(60, 30);
    // a turn leaves at most one of two square vectors where it was
    assertTrue(Vector3D.angleBetween(forward, cube.motionModel.orientationForward)
               + Vector3D.angleBetween(side, cube.motionModel.orientationSide) > 10);

    command("Wander");
    Vector3D heading = cube.motionModel.orientationForward;
    drag(120, 90);
    // assertSame checks the very object, so the drag left a Wander cube's heading vector in place.
    assertSame(heading, cube.motionModel.orientationForward);
  }

  static void drag(int x, int y) {
    // A drag with no button modifiers and click count 0.
    app.cubeCanvas.dispatchEvent(new MouseEvent(app.cubeCanvas, MouseEvent.MOUSE_DRAGGED, 0, 0, x, y, 0, false));
  }

  /** How many pixels marked in seen are dark now; then seen marks the pixels lit now. */
  static int erased(boolean[] seen) {
    BufferedImage image = (BufferedImage)app.cubeCanvas.offScreenImage;
    int count = 0;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++) {
        // Only the low 24 colour bits are tested, so alpha is ignored.
        boolean on = (image.getRGB(x, y) & 0xffffff) != 0;
        // seen is laid out column by column, x times the height plus y.
        if (seen[x * image.getHeight() + y] && !on) count++;
        seen[x * image.getHeight() + y] = on;
      }
    return count;
  }

  @Test
  public void withoutClearingTheBufferTheCubesLeaveTrails() throws Exception {
    created();
    key('l');
    app.clearBufferItem.setState(false);
    // Lets frames be drawn with clearing off before the first sample.
    Thread.sleep(200);
    boolean[] seen = new boolean[640 * 480];
    // This first call only records which pixels are lit.
    erased(seen);
    Thread.sleep(1000);
    // With no clearing, a second later no lit pixel has gone dark.
    assertEquals(0, erased(seen));
    app.clearBufferItem.setState(true);
    waitFor(() -> erased(seen) > 0);
  }

  @Test
  public void messagesFromAnotherClientChangeTheWorldAndBadOnesAreDropped() throws Exception {
    // Order 3, permutation 1, position (0.5, -1, -4), zero velocity, colour (0.2, 0.4, 0.6), sound
    // 1.
    send(peer, "1|user2_2|3|1|0.5|-1|-4|0|0|0|0.2|0.4|0.6|1");
    waitFor(() -> world.whichCubeHasID("user2_2") >= 0);
    Cube cube = world.cubes[world.whichCubeHasID("user2_2")];
    // The order-3 outline the test expects holds 27 vertices.
    assertEquals(27, cube.vertexData.cubeVertices.length);
    assertEquals(-4, cube.motionModel.position.z, 1e-6);
    float radius = cube.vertexData.maxCubeRadius;

    // Order 9 is out of range, "x" is not a number, a create with only an ID is too short, and 7
    // is not a message the test uses; all should be dropped.
    send(peer, "1|user2_3|9|0|0|0|-5|0|0|0|1|1|1|0");
    send(peer, "1|user2_4|x|0");
    send(peer, "1|user2_5");
    send(peer, "7|user2_2");
    send(peer, "4|user2_2");
    // The grow and shrink lines after the bad ones must still take effect.
    waitFor(() -> cube.vertexData.maxCubeRadius > radius);
    send(peer, "5|user2_2");
    waitFor(() -> cube.vertexData.maxCubeRadius == radius);
    send(peer, "2|user2_2|5000");
    waitFor(() -> cube.motionModel instanceof PerlinMotionModel);
    assertEquals(5000, cube.lifespan);
    assertEquals(-1, world.whichCubeHasID("user2_3"));
    assertEquals(-1, world.whichCubeHasID("user2_4"));
    send(peer, "3|user2_2");
    waitFor(() -> world.whichCubeHasID("user2_2") < 0);
  }

  @Test
  public void writeSceneFileListsTheCubesOfTheNextFrame() throws Exception {
    Cube first = created();
    Cube second = created();
    command("Write Scene File");
    waitFor(() -> {
      try {
        java.util.List<String> lines = java.nio.file.Files.readAllLines(new File("scene.txt").toPath());
        int at = lines.indexOf(first.ID);
        return at >= 0 && lines.indexOf(second.ID) >= 0
          && lines.get(at + first.vertexData.cubeVertices.length).split(" ").length == 7
          && lines.get(lines.indexOf(second.ID) + second.vertexData.cubeVertices.length).split(" ").length == 7;
      } catch (Exception e) {
        return false;
      }
    });
    // The scene flag is off again once the file has been written.
    assertFalse(app.cubeCanvas.writeLog);
  }

  @Test
  public void theSelectedCubeFlashesTwice() throws Exception {
    Cube cube = created();
    app.selectCube(cube.ID);
    // Blue at exactly 1 marks a flash frame.
    waitFor(() -> cube.vertexData.colours[0] != null && cube.vertexData.colours[0].blue == 1);
    waitFor(() -> app.cubeCanvas.numberOfSelectionFlashes == 0);
    // Once the flashes run out, the cube's own shade returns.
    waitFor(() -> cube.vertexData.colours[0].blue < 1);
  }

  @Test
  public void aCubeLeavingTheViewComesBackOnTheOtherSide() throws Exception {
    Cube cube = created();
    MotionModel leaving = new StraightLineMotionModel(cube, world, new Vector3D(20, 0, -5), new Vector3D(1, 0, 0));
    // Starting at x 20 and moving +1, one update puts the cube near x -20, on the far side.
    leaving.updatePosition();
    assertTrue(leaving.position.x < -19);
    MotionModel returning = new StraightLineMotionModel(cube, world, new Vector3D(20, 0, -5), new Vector3D(-1, 0, 0));
    returning.updatePosition();
    assertTrue(returning.position.x > 19);
  }

  @Test
  public void iniFileKeepsSectionsApartAndGivesNullForMissingKeys() throws Exception {
    File file = File.createTempFile("test", ".ini");
    file.deleteOnExit();
    try (FileWriter out = new FileWriter(file)) {
      // Spaces around "=" are trimmed, so "key = one" gives "one".
      out.write("[A]\nkey = one\n[B]\nkey=two\n");
    }
    IniFile ini = new IniFile(file.getParentFile().toURI().toURL(), file.getName());
    assertEquals("one", ini.getProfile("A", "key"));
    assertEquals("two", ini.getProfile("B", "key"));
    // A missing key gives null, and so does a missing section.
    assertNull(ini.getProfile("A", "other"));
    assertNull(ini.getProfile("C", "key"));
  }
}
