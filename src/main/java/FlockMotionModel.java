/**
 * A cube with this motion model flocks with the other cubes: it keeps
 * away from near cubes, matches their heading and moves towards their centre.
 */
public class FlockMotionModel extends MotionModel {

    // cubes nearer than this are kept away from
    private static final float SEPARATION_DISTANCE = 2.0f;


    /**
     * Constructor - Initialise motion model from another model
     */
    public FlockMotionModel(MotionModel m) {
	super(m);
    }


    /**
     * Steer by the three flocking rules, measured against every other cube.
     */
    protected void calculateSteeringDirection(float timeDifference) {
	int thisCube = cubeWorld.whichCubeHasID(cube.ID);
	Vector3D separation = new Vector3D();
	Vector3D heading = new Vector3D();
	Vector3D centre = new Vector3D();
	int others = 0;

	for (int i = 0; i < cubeWorld.cubes.length; i++) {
	    if (i == thisCube || cubeWorld.cubes[i] == null) continue;
	    CubeRelation relation = new CubeRelation(cubeWorld, thisCube, i);
	    // away from near cubes, the more the nearer
	    if (relation.distance > 0 && relation.distance < SEPARATION_DISTANCE)
		separation = Vector3D.subtract(separation, Vector3D.multiply(relation.difference, 1 / (relation.distance * relation.distance)));
	    heading = Vector3D.add(heading, cubeWorld.cubes[i].motionModel.currentVelocity);
	    centre = Vector3D.add(centre, relation.difference);
	    others++;
	}

	steeringDirection = separation;
	if (others > 0) {
	    // towards the average velocity and the average position of the others
	    steeringDirection = Vector3D.add(steeringDirection, Vector3D.subtract(Vector3D.multiply(heading, 1f / others), currentVelocity));
	    steeringDirection = Vector3D.add(steeringDirection, Vector3D.multiply(centre, 1f / others));
	}
    }
}
