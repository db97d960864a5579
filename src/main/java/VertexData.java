/**
 * The vertices of one cube, as read from its file and as transformed for the current frame,
 * with the angle, line width and colour at each vertex.
 */
public class VertexData {

  /**
   * A colour with float components, none below 0.
   */
  public static class Colour {
    public float red, green, blue;

    public Colour(float red, float green, float blue) {
      this.red = red;
      this.green = green;
      this.blue = blue;
    }
  }

  // the factor that grow() and shrink() apply
  private static final float GROW_FACTOR = 1.25f;

  public Vector3D[] cubeVertices;
  public Vector3D[] verticesAfterTransformation;
  public float[] angleBetweenThisAndNext;
  public float[] widths;
  public Colour[] colours;
  public float maxCubeRadius;

  public VertexData(Vector3D[] coordinates) {
    // a copy, since grow and shrink change this cube's vertices only
    cubeVertices = new Vector3D[coordinates.length];
    for (int i = 0; i < coordinates.length; i++) {
      cubeVertices[i] = new Vector3D(coordinates[i].x, coordinates[i].y, coordinates[i].z);
      maxCubeRadius = Math.max(maxCubeRadius, cubeVertices[i].magnitude());
    }
    verticesAfterTransformation = new Vector3D[coordinates.length];
    angleBetweenThisAndNext = new float[coordinates.length];
    widths = new float[coordinates.length];
    colours = new Colour[coordinates.length];
  }

  public void grow() {
    scale(GROW_FACTOR);
  }

  public void shrink() {
    scale(1 / GROW_FACTOR);
  }

  private void scale(float factor) {
    for (int i = 0; i < cubeVertices.length; i++)
      cubeVertices[i] = Vector3D.multiply(cubeVertices[i], factor);
    maxCubeRadius *= factor;
  }
}
