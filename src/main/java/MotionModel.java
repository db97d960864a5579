/**
 * This abstract class provides the base layer for giving cubes
 * different motion models.  It should not be used, but extended.
 *
 */
public abstract class MotionModel {

    // bounding box constants
    protected static final int INSIDE = 0;
    /**
     * Only one outcode is reported at a time, in the order isOutsideFrustum tests them; INSIDE
     * means no edge was crossed.
     */
    protected static final int OFF_TOP = 1;         // outcodes used in viewport clipping
    protected static final int OFF_BOTTOM = 2;
    protected static final int OFF_LEFT = 3;
    protected static final int OFF_RIGHT = 4;
    protected static final int OFF_FRONT = 5;
    protected static final int OFF_BACK = 6;


    // Internal variables
    protected CubeWorld cubeWorld;           // the cube must be part of a world
    protected Cube cube;                    // the cube whose motion we are modelling

    // whether the user can rotate this using the mouse
    public boolean mouseRotateable = false;

    // whether the cube should stick to the frustum
    protected boolean boundToFrustum = true;


    // parameter constants
    protected static final float scaleFactor = Float.valueOf(CubeLife.ini.getProfile("CubeLines", "ScaleFactor")).floatValue();
    protected static final float left = Float.valueOf(CubeLife.ini.getProfile("ViewPort", "left")).floatValue();
    protected static final float right = Float.valueOf(CubeLife.ini.getProfile("ViewPort", "right")).floatValue();
    /**
     * The vertical extent is three quarters of the horizontal. For example, right = 4 gives top =
     * 3, and left = -4 gives bottom = -3.
     */
    protected static final float top = right * 0.75f;
    protected static final float bottom = left * 0.75f;
    /**
     * back is kept positive, so the back plane lies at z = -back.
     */
    protected static final float back = Float.valueOf(CubeLife.ini.getProfile("ViewPort", "back")).floatValue();


    // the position and orientation of the cube (in world coordinates)
    public Vector3D position;
    /**
     * The default frame is side +x, up +y, forward -z. It is orthonormal and matches the identity
     * orientationMatrix.
     */
    public Vector3D orientationUp = new Vector3D(0, 1, 0);
    public Vector3D orientationForward = new Vector3D(0, 0, -1);
    public Vector3D orientationSide = new Vector3D(1, 0, 0);

    // an orientation matrix for the opengl format.
    public float[] orientationMatrix = new float[] {1, 0, 0, 0,
						    0, 1, 0, 0,
						    0, 0, 1, 0,
						    0, 0, 0, 1};

    // the output of the steering models
    public Vector3D steeringDirection = new Vector3D();


    // physical properties
    protected float mass;                    // the mass of the cube
    public Vector3D currentVelocity;         // the current direction and speed of motion of the cube
    protected float maxForce;                // the max allowed steering force (vector addition is clipped to this)
    protected float maxSpeed;                // the max allowed speed (absolute magnitude)
    protected float maxChangeInOrientation;  // the max allowed change in orientation


    // iteration time for updating position and motion angles
    protected long lastTime;





    /**
     * Constructor
     */
    public MotionModel(Cube cube, CubeWorld cubeWorld, Vector3D position, Vector3D currentVelocity) {
	this.cubeWorld = cubeWorld;
	this.cube = cube;
	this.position = position;
	this.currentVelocity = currentVelocity;

	// Starting the clock here makes the first getTimeDifference measure from construction.
	lastTime = System.currentTimeMillis();

	// This reads cube.order, so cube must already be assigned.
	updatePhysicalProperties();
    }




    /**
     * Constructor - Initialise motion model from another model
     */
    public MotionModel(MotionModel m) {
	this.cubeWorld = m.cubeWorld;
	this.cube = m.cube;
	// These vectors are shared with m, not copied, so in-place edits such as position.x *= -1 show
	// through both models until one reassigns the field.
	this.position = m.position;
	this.currentVelocity = m.currentVelocity;
	// The clock restarts, so time that passed under m is not carried into the first step.
	// orientationMatrix is not copied and stays identity until the first updatePosition.
	lastTime = System.currentTimeMillis();

	orientationForward = m.orientationForward;
	orientationSide = m.orientationSide;
	orientationUp = m.orientationUp;
	steeringDirection = m.steeringDirection;

	updatePhysicalProperties();
    }






    /**
     * Call this to set the physical properties of the model precisely.
     * It is also likely to be over-ridden in subclasses.
     */
    public void updatePhysicalProperties() {
	// Speed falls as order rises. With MaxSpeedFactor 4, order 3 gives 3 and order 15 gives 0,
	// while higher orders give a negative speed.
	maxSpeed = (15 - cube.order) / Float.valueOf(CubeLife.ini.getProfile("MotionModel", "MaxSpeedFactor")).floatValue();
	// The speed value is reused as the turn limit that checkRotationSpeed compares angles against.
	maxChangeInOrientation = maxSpeed;

	// Mass grows with the cube of order: order 2 gives 8 × MassOf1Vertex. Order 0 gives mass 0, so
	// 1 / mass in applyPositionModel becomes infinite.
	mass = cube.order * cube.order * cube.order * Float.valueOf(CubeLife.ini.getProfile("MotionModel", "MassOf1Vertex")).floatValue();
	maxForce = Float.valueOf(CubeLife.ini.getProfile("MotionModel", "MaxForce")).floatValue();
    }







    /**
     * This method gets the iteration time (the time between the last two frames)
     */
    final protected float getTimeDifference() {
	long currentTime = System.currentTimeMillis();
	// Elapsed time is in seconds, so 250 ms gives 0.25. Each call resets the clock, so call this
	// once per frame.
	float timeDifference = (currentTime - lastTime) / 1000.0f;
	lastTime = currentTime;

	return timeDifference;
    }









    /**
     * This method returns the outcode for the cube's location, using the bounding box constants.
     * If it is off the edge, it may want to move back onto the screen in a different way.
     */
    final protected int isOutsideFrustum() {
	int outcode = INSIDE;
	if (boundToFrustum) {
	    // projected radius and screen position of the cube
	    float radius = cube.vertexData.maxCubeRadius * scaleFactor / (2 * position.z);
	    float x = (position.x * scaleFactor) / position.z;
	    float y = (position.y * scaleFactor) / position.z;
	    // Each edge is reported only when the velocity component has the sign tested here. The
	    // tests run in this order and the first match wins.
	    if (position.z > 0.1 && currentVelocity.z > 0) outcode = OFF_FRONT;
	    else if (x - radius < left && currentVelocity.x > 0) outcode = OFF_LEFT;
	    else if (x + radius > right && currentVelocity.x < 0) outcode = OFF_RIGHT;
	    else if (y + radius > top && currentVelocity.y < 0) outcode = OFF_TOP;
	    else if (y - radius < bottom && currentVelocity.y > 0) outcode = OFF_BOTTOM;
	    else if (position.z < -back && currentVelocity.z < 0) outcode = OFF_BACK;
	}

	// When boundToFrustum is false the result is always INSIDE.
	return outcode;
    }










    /**
     * Update the position (and orientation) of the cube.
     */
    public void updatePosition() {
	float timeDifference = getTimeDifference();

	// clip to screen boundaries
	switch (isOutsideFrustum()) {
	case OFF_LEFT:
	    // The cube is mirrored to the opposite side of the view rather than clamped at the edge.
	    position.x *= -1;
	    break;
	case OFF_RIGHT:
	    position.x *= -1;
	    break;
	case OFF_TOP:
	    position.y *= -1;
	    break;
	case OFF_BOTTOM:
	    position.y *= -1;
	    break;
	case OFF_BACK:
	    // Depth wraps: leaving through the back puts the cube at z = 0, and leaving through the
	    // front puts it on the back plane.
	    position.z = 0;
	    break;
	case OFF_FRONT:
	    position.z = -back;
	    break;
	}

	// This order matters. Steering must be set before the position step uses it, and the rotation
	// step derives orientation from the velocity just updated.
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


    /**
     * This is the method that sets the steeringDirection
     * each timestep.
     * It should normally be the only thing overriden in a subclass.
     */
    abstract protected void calculateSteeringDirection(float timeDifference);










    /**
     * Move according to motion model.
     */
    protected void applyPositionModel(float timeDifference) {
	// let inverseMass = 1 / mass
	float inverseMass = 1 / mass;

	// truncated steeringDirection = multiply the normalised steering vector
	// by the max force (or the steering vector's length, if smaller)
	// acceleration = truncated steeringDirection multiplied by inverseMass
	Vector3D truncatedSteeringDirection = Vector3D.truncate(steeringDirection, maxForce);
	// Acceleration is force times 1 / mass, so a steering length of 2 on mass 8 gives 0.25.
	Vector3D acceleration = Vector3D.multiply(truncatedSteeringDirection, inverseMass);

	// new velocity is the current velocity + acceleration
	// truncate it to the max speed as we go
	Vector3D newVelocity = Vector3D.truncate(Vector3D.add(currentVelocity, acceleration), maxSpeed);

	// clip this velocity to the rotate speed limit, relative to the current velocity
	currentVelocity = this.checkRotationSpeed(newVelocity, currentVelocity);

	// update cube position
	Vector3D displacement = Vector3D.multiply(currentVelocity, timeDifference);
	// Displacement is velocity times elapsed seconds: speed 3 over 0.5 s moves 1.5 units.
	position = Vector3D.add(position, displacement);
    }








    /**
     * Clip a vector to the cube's max rotate
     * speed, based on our knowledge of the current motion vector.
     */
    protected Vector3D checkRotationSpeed(Vector3D toDo, Vector3D current) {
	Vector3D newheading = toDo;
	if (Vector3D.angleBetween(current, toDo) > maxChangeInOrientation) {
	    Vector3D cross = Vector3D.cross(current, toDo);

	    // A zero cross product means the two vectors are parallel or opposite, so they give no
	    // rotation axis.
	    if (cross.magnitude() == 0) {
		// if the current and desired headings are parallel,
		// arbitrarily rotate by angle on a different orientation.
		Vector3D temp = Vector3D.arbitraryRotate(current, 90, orientationSide);
		newheading = Vector3D.arbitraryRotate(current, maxChangeInOrientation, temp);
	    } else {
		// rotate by angle about the cross product
		newheading = Vector3D.arbitraryRotate(current, maxChangeInOrientation, cross);
	    }
	}

	return newheading;
    }






    /**
     * Set a random orientation for the cube.
     */
    public void setRandomOrientation() {
	orientationForward = Vector3D.randomUnit();
	// The cross product is zero if the second random vector is parallel to forward.
	orientationSide = Vector3D.getNormalised(Vector3D.cross(orientationForward, Vector3D.randomUnit()));
	// Negating forward × side gives side × forward, which completes the frame.
	orientationUp  = Vector3D.getNormalised(Vector3D.cross(orientationForward, orientationSide)).invert();
    }










    /**
     * Apply the rotation model to find what the new orientation should be,
     * based on the current motion.
     */
    protected void applyRotationModel(float timeDifference) {
	// Forward follows the direction of travel. Side and up are rebuilt from the previous up so the
	// three stay perpendicular.
	orientationForward = Vector3D.getNormalised(currentVelocity);
	orientationSide = Vector3D.getNormalised(Vector3D.cross(orientationForward, orientationUp));
	orientationUp  = Vector3D.getNormalised(Vector3D.cross(orientationForward, orientationSide)).invert();
    }
}
