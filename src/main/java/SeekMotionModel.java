/**
 * A cube with this motion model heads in a straight line towards another.
 */
public class SeekMotionModel extends MotionModel {

    // the cube to head towards
    private Cube cubeToSeek;


    /**
     * Constructor
     */
    public SeekMotionModel(Cube cube, CubeWorld cubeWorld, Vector3D position, Vector3D currentVelocity, Cube cubeToSeek) {
	super(cube, cubeWorld, position, currentVelocity);
	this.cubeToSeek = cubeToSeek;
    }


    /**
     * Constructor - Initialise motion model from another model
     */
    public SeekMotionModel(MotionModel m, Cube cubeToSeek) {
	super(m);
	this.cubeToSeek = cubeToSeek;
    }


    /**
     * Steer towards the target cube at full speed.
     */
    protected void calculateSteeringDirection(float timeDifference) {
	// Desired velocity is the unit direction to the target times maxSpeed, and steering is desired
	// minus current. A target 10 ahead with maxSpeed 3 and current speed 1 gives steering 2.
	steeringDirection = Vector3D.subtract( Vector3D.multiply( Vector3D.getNormalised( Vector3D.subtract(cubeToSeek.motionModel.position,position) ), maxSpeed), currentVelocity);
    }
}
