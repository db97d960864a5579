import java.net.URL;

/**
 * The world of cubes that every client shares. Cubes are made, let go, grown, shrunk and
 * deleted here, locally or on a message from another client.
 */
public class CubeWorld {

  // the orders that cubes/ holds outlines for
  private static final int MIN_ORDER = 2;
  private static final int MAX_ORDER = 4;
  // sounds/sound0.wav, sounds/sound1.wav
  private static final int NUMBER_OF_SOUNDS = 2;
  // the line width, in the cube's own units
  private static final float LINE_WIDTH = 0.12f;

  public Cube[] cubes = new Cube[0];
  private URL baseUrl;
  CubeLife cubeLife;
  private CubeOrderCoordinates[] coordinates = new CubeOrderCoordinates[MAX_ORDER + 1];
  private int cubeCount = 0;

  public CubeWorld(URL baseUrl, CubeLife cubeLife) {
    this.baseUrl = baseUrl;
    this.cubeLife = cubeLife;
    for (int order = MIN_ORDER; order <= MAX_ORDER; order++)
      coordinates[order] = new CubeOrderCoordinates(order, baseUrl);
  }

  /**
   * Make a cube of random order, permutation, colour and sound, held in front of the viewer.
   * Returns its index.
   */
  public int createNewCube() {
    int order = MIN_ORDER + (int)(Math.random() * (MAX_ORDER - MIN_ORDER + 1));
    return createNewCube(cubeLife.nlt.loginID + "_" + System.currentTimeMillis() + "_" + (++cubeCount), order,
      (int)(Math.random() * coordinates[order].permutation.length),
      new Vector3D(0, 0, -CubeDrawGL.back / 2), new Vector3D(),
      new Vector3D(0.3f + 0.7f * (float)Math.random(), 0.3f + 0.7f * (float)Math.random(), 0.3f + 0.7f * (float)Math.random()),
      (int)(Math.random() * NUMBER_OF_SOUNDS));
  }

  /**
   * Make the cube that a CREATE message describes, spinning in place until it is let go.
   * Returns its index, or -1 where there is no outline for its order and permutation.
   */
  public int createNewCube(String id, int order, int permutation, Vector3D position, Vector3D velocity,
                           Vector3D colour, int sound) {
    if (order < MIN_ORDER || order > MAX_ORDER || permutation < 0 || permutation >= coordinates[order].permutation.length)
      return -1;
    Cube cube = new Cube(id, order, permutation, colour, this);
    cube.vertexData = new VertexData(coordinates[order].permutation[permutation].vertices);
    cube.motionModel = new RotateInPlaceMotionModel(cube, this, position, velocity);
    cube.motionModel.setRandomOrientation();
    cube.sound = new CubeSound(baseUrl, sound);

    Cube[] more = new Cube[cubes.length + 1];
    System.arraycopy(cubes, 0, more, 0, cubes.length);
    more[cubes.length] = cube;
    cubes = more;
    cubeLife.refreshSelectMenu();
    return cubes.length - 1;
  }

  /**
   * Let the cube wander off. After period ms (0: never) it spirals off and is removed.
   */
  public void letGo(int index, long period) {
    cubes[index].lifespan = period;
    cubes[index].letGoTime = System.currentTimeMillis();
    cubes[index].motionModel = new PerlinMotionModel(cubes[index].motionModel);
  }

  public void letGoCube(String id, long lifespan) {
    int index = whichCubeHasID(id);
    if (index >= 0) letGo(index, lifespan);
  }

  /**
   * The cube is removed once the frame being drawn is finished.
   */
  public void deleteCube(int index) {
    cubeLife.cubeCanvas.postDrawDelete(index);
  }

  public void deleteCube(String id) {
    int index = whichCubeHasID(id);
    if (index >= 0) deleteCube(index);
  }

  public void actuallyDeleteCube(int index) {
    cubes[index].sound.stop();
    Cube[] fewer = new Cube[cubes.length - 1];
    System.arraycopy(cubes, 0, fewer, 0, index);
    System.arraycopy(cubes, index + 1, fewer, index, fewer.length - index);
    cubes = fewer;

    // keep the selection on the same cube
    if (cubeLife.selectedCube == index) cubeLife.selectedCube = -1;
    else if (cubeLife.selectedCube > index) cubeLife.selectedCube--;
    cubeLife.refreshSelectMenu();
  }

  public void grow(String id) {
    int index = whichCubeHasID(id);
    if (index >= 0) cubes[index].vertexData.grow();
  }

  public void shrink(String id) {
    int index = whichCubeHasID(id);
    if (index >= 0) cubes[index].vertexData.shrink();
  }

  public int whichCubeHasID(String id) {
    for (int i = 0; i < cubes.length; i++)
      if (cubes[i].ID.equals(id)) return i;
    return -1;
  }

  /**
   * Transform cube i's vertices by the row-major matrix (translation in the last row), then work
   * out this frame's edge angles, line widths and colours.
   */
  public void updateVerticesAndColours(int i, float[] matrix) {
    Cube cube = cubes[i];
    VertexData v = cube.vertexData;
    int n = v.cubeVertices.length;

    // a cube let go with a lifespan spirals off once that has passed
    if (cube.lifespan > 0 && !(cube.motionModel instanceof SpiralOffMotionModel) &&
        System.currentTimeMillis() - cube.letGoTime > cube.lifespan)
      cube.motionModel = new SpiralOffMotionModel(cube.motionModel);

    // lines are thinner further away
    float width = LINE_WIDTH * MotionModel.scaleFactor / -matrix[14];
    for (int j = 0; j < n; j++) {
      Vector3D c = v.cubeVertices[j];
      v.verticesAfterTransformation[j] = new Vector3D(
        c.x * matrix[0] + c.y * matrix[4] + c.z * matrix[8] + matrix[12],
        c.x * matrix[1] + c.y * matrix[5] + c.z * matrix[9] + matrix[13],
        c.x * matrix[2] + c.y * matrix[6] + c.z * matrix[10] + matrix[14]);
      // the vertices nearer the viewer are brighter
      v.widths[j] = width;
      float shade = 0.6f + 0.4f * (v.verticesAfterTransformation[j].z - matrix[14]) / v.maxCubeRadius;
      v.colours[j] = new VertexData.Colour(cube.colour.x * shade, cube.colour.y * shade, cube.colour.z * shade);
    }
    for (int j = 0; j < n; j++) {
      Vector3D next = v.verticesAfterTransformation[(j + 1) % n];
      v.angleBetweenThisAndNext[j] = (float)Math.atan2(next.y - v.verticesAfterTransformation[j].y,
                                                       next.x - v.verticesAfterTransformation[j].x);
    }
  }
}
