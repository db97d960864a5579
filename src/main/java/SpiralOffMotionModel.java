/**
 * A cube with this motion model will be removed after a while
 */
public class SpiralOffMotionModel extends MotionModel {

    /**
     * These are read from the config file once per instance.
     */
    protected float killRotSpeed = Float.valueOf(CubeLife.ini.getProfile("Spiral", "RotationSpeed")).floatValue();
    protected float spiralBackSpeed = Float.valueOf(CubeLife.ini.getProfile("Spiral", "BackSpeed")).floatValue();


    /**
     * Constructor
     */
    public SpiralOffMotionModel(Cube cube, CubeWorld cubeWorld, Vector3D position, Vector3D currentVelocity) {
	super(cube, cubeWorld, position, currentVelocity);
    }


    /**
     * Constructor - Initialise motion model from another model
     */
    public SpiralOffMotionModel(MotionModel m) {
	super(m);
    }



    /**
     * Position here comes only from applyPositionModel, so there is no steering to compute.
     */
    protected void calculateSteeringDirection(float timeDifference) {

    }





    /**
     * Overwrite the normal move according to motion model.
     * Rotate about the z-axis while moving backwards.
     */
    protected void applyPositionModel(float timeDifference) {
	// Both steps are applied per call and not scaled by timeDifference, so the spiral's speed
	// follows the frame rate.
	position = Vector3D.arbitraryRotate(position, killRotSpeed, Vector3D.k);
	// Once z falls below -back, the next updatePosition deletes the cube.
	position.z -= spiralBackSpeed;
    }




    /**
     * Update the position (and orientation) of the cube.
     */
    public void updatePosition() {
	// There is no frustum clipping here, so the cube can leave the view freely.
	float timeDifference = getTimeDifference();

	// remove the cube once it is behind the back plane
	if (position.z < -back) {
	    // The rest of this update still runs after deleteCube returns.
	    cube.cubeWorld.deleteCube(cube.ID);
	}

	calculateSteeringDirection(timeDifference);
	applyPositionModel(timeDifference);
	applyRotationModel(timeDifference);

	// update the openGL-compatible orientation matrix
	orientationMatrix[0] = orientationSide.x;
	orientationMatrix[1] = orientationSide.y;
	orientationMatrix[2] = orientationSide.z;
	orientationMatrix[4] = orientationUp.x;
	orientationMatrix[5] = orientationUp.y;
	orientationMatrix[6] = orientationUp.z;
	orientationMatrix[8] = -orientationForward.x;
	orientationMatrix[9] = -orientationForward.y;
	orientationMatrix[10] = -orientationForward.z;
    }


}
