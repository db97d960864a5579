/**
 * One cube of the world: its outline, how it moves, its colour and its sound.
 */
public class Cube {

  // the creator's login ID, "_" and a unique suffix
  public String ID;
  public int order;
  public int permutation;
  public Vector3D colour;
  public MotionModel motionModel;
  public VertexData vertexData;
  public CubeSound sound;
  public CubeWorld cubeWorld;

  // draw a circle at each vertex in place of the lines
  public boolean drawCircles = Boolean.valueOf(CubeLife.ini.getProfile("CubeLines", "DrawCircles")).booleanValue();

  // milliseconds the cube lives after it is let go; 0 means until it is deleted
  public long lifespan = 0;
  public long letGoTime;

  public Cube(String ID, int order, int permutation, Vector3D colour, CubeWorld cubeWorld) {
    this.ID = ID;
    this.order = order;
    this.permutation = permutation;
    this.colour = colour;
    this.cubeWorld = cubeWorld;
  }

  public String getID() {
    return ID;
  }

  /**
   * The fields of a CREATE message, so that every client builds the same cube:
   * ID|order|permutation|px|py|pz|vx|vy|vz|red|green|blue|sound
   */
  public String toStream() {
    return ID + "|" + order + "|" + permutation + "|" +
      motionModel.position.x + "|" + motionModel.position.y + "|" + motionModel.position.z + "|" +
      motionModel.currentVelocity.x + "|" + motionModel.currentVelocity.y + "|" + motionModel.currentVelocity.z + "|" +
      colour.x + "|" + colour.y + "|" + colour.z + "|" + sound.soundNumber;
  }
}
