/**
 * A cube with this motion model stays in the same
 * position, and rotates about its side vector.
 */
public class RotateInPlaceMotionModel extends MotionModel {


    /**
     * This is the rate per second of elapsed time; applyRotationModel scales it by timeDifference.
     */
    private float rotateSpeedF = 25.0f;


    /**
     * Constructor
     */
    public RotateInPlaceMotionModel(Cube cube, CubeWorld cubeWorld, Vector3D position, Vector3D currentVelocity) {
	super(cube, cubeWorld, position, currentVelocity);
	// Set after super so it replaces the false default.
	mouseRotateable = true;
    }


    /**
     * Constructor - Initialise motion model from another model
     */
    public RotateInPlaceMotionModel(MotionModel m) {
	super(m);
	mouseRotateable = true;
    }




    /**
     * Steering keeps its previous value. The inherited position step still applies it and
     * currentVelocity, so the cube stays put only when both are zero.
     */
    protected void calculateSteeringDirection(float timeDifference) {
    }





    /**
     * Apply the rotation model to find what the new orientation should be.
     */
    protected void applyRotationModel(float timeDifference) {
	// Forward pitches about side, then side and up are rebuilt to stay perpendicular.
	orientationForward = Vector3D.arbitraryRotate(orientationForward, timeDifference*rotateSpeedF,orientationSide);
	orientationSide = Vector3D.getNormalised(Vector3D.cross(orientationForward, orientationUp));
	orientationUp   = Vector3D.getNormalised(Vector3D.cross(orientationForward, orientationSide)).invert();
    }
}
