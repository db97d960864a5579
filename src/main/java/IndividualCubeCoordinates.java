import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  *   The vertices of one permutation of a cube, read from cubes/cube<order>_<permutation>.cub,
  *   one vertex "x y z" a line, in the order that the cube's outline joins them.
  */
class IndividualCubeCoordinates {

  public Vector3D[] vertices = new Vector3D[0];

  public IndividualCubeCoordinates(int cubeNumber, int permutation, URL baseUrl) {
    Vector<Vector3D> read = new Vector<Vector3D>();
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(
        new URL(baseUrl, "cubes/cube" + cubeNumber + "_" + permutation + ".cub").openStream()));
      String line;
      while ((line = in.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line);
        if (st.countTokens() == 3)
          read.add(new Vector3D(Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()),
                                Float.parseFloat(st.nextToken())));
      }
      in.close();
    }
    catch (IOException e) {
      System.out.println("Couldn't load cube " + cubeNumber + "_" + permutation + ": " + e.getMessage());
    }
    vertices = read.toArray(vertices);
  }
}
