/**
 * A cube with this motion model applies a wander algorithm, based on
 * Perlin noise, to the cube's orientation in order to randomly move the cube.
 */
public class PerlinMotionModel extends MotionModel {

  // noise parameters
  private float persistence = Float.valueOf(CubeLife.ini.getProfile("Perlin", "Persistence")).floatValue();
  /**
   * The number of levels of noise; a value of 0 or less yields zero noise.
   */
  private int numOctaves = Integer.parseInt(CubeLife.ini.getProfile("Perlin", "Octaves"));



  /**
   * Constructor
   */
  public PerlinMotionModel(Cube cube, CubeWorld cubeWorld, Vector3D position, Vector3D currentVelocity) {
    super(cube, cubeWorld, position, currentVelocity);
  }




  /**
   * Constructor - Initialise motion model from another model
   */
  public PerlinMotionModel(MotionModel m) {
    super(m);
  }




  /**
   * Use the perlin noise to calculate
   * a smooth, consistent wander behaviour.
   */
  @Override
  protected void calculateSteeringDirection(float timeDifference) {
    // the noise value at the current position gives the rotation amount
    float zRotation = PerlinNoise.perlinNoise3D(position.x, position.y, position.z, persistence, numOctaves);
    // Forward is yawed about up by an angle proportional to the noise and elapsed time. Noise 0.1
    // over 0.02 s gives 1000 × 0.02 × 180 × 0.1 = 360.
    steeringDirection = Vector3D.arbitraryRotate(orientationForward, 1000 * timeDifference * 180 * zRotation, orientationUp);

    // rotate by the squared noise value about the side axis
    steeringDirection = Vector3D.arbitraryRotate(steeringDirection, 1000 * timeDifference * 180 * zRotation * zRotation, orientationSide);
  }
}
