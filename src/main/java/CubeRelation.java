/**
 * Holds the offset, distance and angle between two cubes of a CubeWorld, chosen by slot index; the
 * constructor computes them once, and calculateRelations recomputes them from current positions.
 * difference points from the first cube's position to the second. angle is measured between the
 * two position vectors, not between orientations. If either slot is null, the fields keep their
 * previous values, or their defaults on the first call.
 */
public class CubeRelation {
  private CubeWorld cubeWorld;
  private int firstCube, secondCube;
  public float distance, angle;
  public Vector3D difference;


  /***************************************************************************
    *
    * Constructors
    *
    **************************************************************************/

  public CubeRelation(CubeWorld world, int i, int j) {
    cubeWorld = world;
    firstCube = i;
    secondCube = j;
    calculateRelations();
  }


  /***************************************************************************
    *
    * Public methods
    *
    **************************************************************************/

  public void calculateRelations() {
    if (cubeWorld.cubes[firstCube] != null &&
        cubeWorld.cubes[secondCube] != null) {
      difference =
        Vector3D.subtract(cubeWorld.cubes[secondCube].motionModel.
                            position,
                          cubeWorld.cubes[firstCube].motionModel.position);
      distance = difference.magnitude();
      angle = Vector3D.angleBetween(cubeWorld.cubes[firstCube].motionModel.position,
                                    cubeWorld.cubes[secondCube].motionModel.
                                      position);
    }
  }

}
