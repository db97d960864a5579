/**
 * A cube with this motion model simply moves in a straight line
 */
public class StraightLineMotionModel extends MotionModel {


    /**
     * Constructor
     */
    public StraightLineMotionModel(Cube cube, CubeWorld cubeWorld, Vector3D position, Vector3D currentVelocity) {
	super(cube, cubeWorld, position, currentVelocity);
	// Set after super so it replaces the false default.
	mouseRotateable = true;
    }


    /**
     * Constructor - Initialise motion model from another model
     */
    public StraightLineMotionModel(MotionModel m) {
	super(m);
	mouseRotateable = true;
    }




    protected void calculateSteeringDirection(float timeDifference) {
	// Velocity is set straight from forward at maxSpeed. The inherited position step then still
	// adds any steering and applies the turn limit.
	currentVelocity = Vector3D.multiply(orientationForward, maxSpeed);
    }




    /**
     * Overwrite default applyRotationModel() to do nothing.
     */
    protected void applyRotationModel(float timeDifference) {
    }


}
