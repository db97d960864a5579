/*
 * Starts the whole application once through its main method, then checks the noise functions and
 * the drawing of line cubes in that running program. Every test shares the static app and
 * CubeLife.cubeWorld, so a change made by one test can be seen by the others. The band test builds
 * a two-point line cube on the event thread, waits half a second for the running program to draw
 * it, and then counts lit pixels in the off-screen image.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wander's noise and the drawing of cube lines, in an application of its own.
 */
public class DrawingTest {

  static CubeLife app;

  @BeforeClass
  public static void start() {
    CubeLife.main(new String[0]);
    // Read only after main returns, so main must already have set CubeLife.cubeWorld.
    app = CubeLife.cubeWorld.cubeLife;
  }

  @Test
  public void noiseIsContinuousAcrossWholeNumbersOnBothSidesOfZero() {
    // n takes the values -3, -1, 1 and 3; at each one, values 0.001 below and above must agree
    // within 0.02.
    for (float n = -3; n <= 3; n += 2) {
      assertEquals(PerlinNoise.perlinNoise1D(n - 0.001f, 0.5f, 3), PerlinNoise.perlinNoise1D(n + 0.001f, 0.5f, 3), 0.02);
      assertEquals(PerlinNoise.perlinNoise2D(n - 0.001f, n - 0.001f, 0.5f, 3), PerlinNoise.perlinNoise2D(n + 0.001f, n + 0.001f, 0.5f, 3), 0.02);
      assertEquals(PerlinNoise.perlinNoise3D(n - 0.001f, n - 0.001f, n - 0.001f, 0.5f, 3),
                   PerlinNoise.perlinNoise3D(n + 0.001f, n + 0.001f, n + 0.001f, 0.5f, 3), 0.02);
    }
  }

  @Test
  public void oneOctaveGivesNoise() {
    assertNotEquals(0, PerlinNoise.perlinNoise1D(0.5f, 0.5f, 1), 1e-6);
    assertNotEquals(0, PerlinNoise.perlinNoise3D(0.5f, 0.5f, -0.5f, 0.5f, 1), 1e-6);
  }

  @Test
  public void aVerticalEdgeIsDrawnAsABandNotACross() throws Exception {
    CubeWorld world = CubeLife.cubeWorld;
    // invokeAndWait runs the setup on the AWT event thread and blocks until it is done.
    EventQueue.invokeAndWait(() -> {
      int index = world.createNewCube("line", 2, 0, new Vector3D(), new Vector3D(), new Vector3D(1, 1, 1), 0);
      Cube cube = world.cubes[index];
      cube.vertexData = new VertexData(new Vector3D[] {new Vector3D(0, -1, 0), new Vector3D(0, 1, 0)});
      // The emptied steering and rotation overrides leave the line where it was placed, at (0, 0,
      // -4).
      cube.motionModel = new MotionModel(cube, world, new Vector3D(0, 0, -4), new Vector3D()) {
        protected void calculateSteeringDirection(float timeDifference) { }
        protected void applyRotationModel(float timeDifference) { }
      };
    });
    Thread.sleep(500);
    // the edge runs from (320, 160) to (320, 320), 0.12 world units (10 pixels) wide
    BufferedImage image = (BufferedImage)app.cubeCanvas.offScreenImage;
    int lit = 0;
    // Scans row 240 from x 300 to 339, across the edge at x 320; at least 8 lit pixels shows a
    // band rather than a one-pixel line.
    for (int x = 300; x < 340; x++)
      if ((image.getRGB(x, 240) & 0xffffff) != 0) lit++;
    assertTrue("lit: " + lit, lit >= 8);
  }

  @Test
  public void worldUnitsToScreenUnitsKeepsTheFractionForAnOddWidth() {
    // An odd width of 401 gives an expected scale of 50.125, with a fraction to keep.
    app.cubeCanvas.reshape(401, 300);
    assertEquals(50.125f, app.cubeCanvas.worldUnitsToScreenUnits, 1e-4);
    // Puts back 640 by 480, the size the band test's pixel coordinates rely on.
    app.cubeCanvas.reshape(640, 480);
  }
}
