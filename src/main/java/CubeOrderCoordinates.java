/*
 * Counts a cube's permutation files by opening successive URLs until one fails, then loads that
 * many into IndividualCubeCoordinates, numbered from 1.
 */
import java.io.IOException;
import java.net.URL;

/**
  *   Finds how many permutation files exist for a cube and loads each of them.
  */
class CubeOrderCoordinates {

    public IndividualCubeCoordinates[] permutation;

    /***************************************************************************
      *
      * Constructors
      *
      **************************************************************************/

  public CubeOrderCoordinates(int cubeNumber, URL baseUrl) {

    int i;
    boolean done;

    done = false;
    i = 2;
    while (!done) {
      try {
        // Probing starts at _2. If files _2 and _3 open and _4 fails, i goes 4→3, and permutations
        // 1 to 3 are loaded.
        new URL(baseUrl, "cubes/cube" + cubeNumber + "_" + i +".cub").openStream().close();
        ++i;
      } catch (IOException e) {
        --i;
        done = true;
      }
    }
    permutation = new IndividualCubeCoordinates[i];
    for (int j = 0; j < i; j++) {
      permutation[j] = new IndividualCubeCoordinates(cubeNumber, j+1, baseUrl);
    }
  }

}
