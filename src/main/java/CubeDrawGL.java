/*
 * Animates and draws a set of cubes on an AWT canvas through an off-screen image. A background
 * thread asks for a repaint about every 50 ms. Each paint advances every non-null cube's motion
 * and builds a matrix from its position and orientation. CubeWorld then transforms the cube's
 * vertices, and the cube is drawn either as one circle per vertex or as a closed loop of filled
 * bands between neighbouring vertices. World coordinates become pixels through the scales and
 * offsets that reshape derives from the configured view bounds, so reshape must run before
 * anything is drawn. Scene dumps, selection flashes and cube deletion are requested through fields
 * that the next paint acts on.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CubeDrawGL extends Canvas implements Runnable {

	/**
	 * The repaint thread; run keeps looping only while this field still refers to the thread
	 * running it.
	 */
	Thread animation;
    private CubeWorld cubeWorld;
    private CubeLife cubeLife;
    /**
     * One-shot request to dump the next painted frame to scene.txt; paint clears it as soon as it
     * tries to open the file.
     */
    boolean writeLog;
    boolean stopThread = false;
    /**
     * Viewport bounds are read once, when the class initialises, from the ViewPort section of
     * CubeLife.ini; a value that does not parse as a float makes that initialisation fail.
     */
    public static final float left = Float.valueOf(CubeLife.ini.getProfile("ViewPort", "left")).floatValue();
	public static final float right = Float.valueOf(CubeLife.ini.getProfile("ViewPort", "right")).floatValue();
	public static final float front = Float.valueOf(CubeLife.ini.getProfile("ViewPort", "front")).floatValue();
	public static final float back = Float.valueOf(CubeLife.ini.getProfile("ViewPort", "back")).floatValue();
    /**
     * top and bottom are not configured; reshape derives them from the window's aspect ratio, so
     * they change on every resize.
     */
    public static float top;
	public static float bottom;

	/**
	 * Numerator of the per-cube scale in paint: a cube's x and y are scaled by this divided by its
	 * negative z.
	 */
	private static final float scaleFactor = Float.valueOf(CubeLife.ini.getProfile("CubeLines", "ScaleFactor")).floatValue();
	
	public int width;
	public int height;
	
	private float modelViewMatrix[] = new float[16];
	/**
	 * Starts with one entry, so the first createRenderVertices call resizes it to twelve floats
	 * per vertex.
	 */
	private float renderVertices[] = new float[1];
	
	/**
	 * Stays null until the first cube drawn as bands, and drawPolygonVertices draws nothing while
	 * it is null.
	 */
	private float vertexColours[];
	
	private float oldSelectCircleRadius;
	private float oldModelViewMatrix[] = new float[16];
	
	/**
	 * Flashes left for the selected cube; paint lowers it by one for every 2 * FRAMES_PER_FLASH
	 * frames in which that cube is drawn.
	 */
	public int  numberOfSelectionFlashes = 0;
	// A flash draws the selected cube white for this many frames, then as itself for as many.
	private static final int FRAMES_PER_FLASH = 4;
	/**
	 * Position within the current flash, from 0 to 2 * FRAMES_PER_FLASH - 1; it advances only on
	 * frames that draw the selected cube.
	 */
	private int flashFrame = 0;
	   
	/**
	 * Cube queued by postDrawDelete, or -1 when none is queued.
	 */
	private int cubeToDelete = -1;

public CubeDrawGL(int width, int height, CubeWorld cubeWorld, CubeLife cubeLife) {
      
            this.cubeWorld = cubeWorld;
			this.cubeLife = cubeLife;
			setSize(width, height);
}

/**
 * Builds the back buffer for the current size, and starts the repaint thread only on the first
 * call. The canvas must already be displayable, because createImage returns no image before then.
 */
public void setUpAnimation() {

    reshape(this.getSize().width, this.getSize().height);
 if(animation == null) {
      animation = new Thread(this);
      animation.start();
    }
}
/**
 * Requests a repaint and then sleeps; an interrupt only ends the sleep early. Setting stopThread
 * or replacing animation ends the loop at its next check.
 */
public void run() {
    while(! stopThread && Thread.currentThread() == animation) {
      repaint();
      try {
        Thread.sleep(50);
      } catch(InterruptedException ie) {
      }
    }

  }
public void cvsDispose() {
  offScreenGraphics.dispose();
  stopThread = true;
}
/**
 * Skips the default background clear and goes straight to paint, which copies a whole image over
 * the canvas; clearing is left to clearBufferItem.
 */
public void update(Graphics g) {
	paint(g);
}
/**
 * Example: w 400, h 300, left -2, right 2 give top 1.5, bottom -1.5, xScale 100, xOffset 200,
 * yScale -100 and yOffset 150. World (0, 0) then lands on pixel (200, 150), and larger y moves up
 * the screen.
 */
public synchronized void reshape(int w, int h) { 

	offScreenImage = createImage(w,h);
	offScreenGraphics = offScreenImage.getGraphics();
	
	width = w;
   	height = h;
	float aspect = (float)h/w;
	top = aspect * right;
	bottom = aspect * left;
	// The offsets send left to pixel 0 and right to pixel w, and top to row 0 and bottom to row h;
	// yScale is therefore negative whenever top exceeds bottom.
	xScale = w / (right - left);
	xOffset = -(xScale * left);
	yScale = h / (bottom - top);
	yOffset = -(yScale * top);
	// Pixels per world unit, used to size circles; it equals xScale when left is -right.
	worldUnitsToScreenUnits = (float)w/2/right;
	
}
/**
 * Both mappings drop z and truncate toward zero.
 */
public int orthoX(float x) { return (int)((x * xScale) + xOffset); }
public int orthoY(float y) { return (int)((y * yScale) + yOffset); }

Image offScreenImage;
Graphics offScreenGraphics;
float xScale, xOffset, yScale, yOffset;
float worldUnitsToScreenUnits;

public void paint(Graphics g) {

	if(offScreenGraphics != null){
		
		// Outside application mode the mouse check runs once per frame, before any drawing.
		if (!CubeLife.isApplication) CubeLife.heartbeatHandler.mhbg.mouseDownCheck();
		
		// With the item unchecked the buffer keeps earlier frames, so moving cubes leave trails.
		if (cubeLife.clearBufferItem.getState()) {
			offScreenGraphics.setColor(new Color(0.0f, 0.0f, 0.0f));
			offScreenGraphics.fillRect(0, 0, width, height);
		}
	
		// Write Scene File: this frame's cubes go to scene.txt
		PrintWriter sceneFile = null;
		// FileWriter truncates any existing scene.txt. writeLog is cleared even when opening
		// fails, so a failed dump is not retried.
		if (writeLog) {
			try {
				sceneFile = new PrintWriter(new FileWriter("scene.txt"));
			} catch (IOException e) {
				System.out.println("Couldn't write scene.txt: " + e.getMessage());
			}
			writeLog = false;
		}

		// move and draw each cube
		for (int i=0; i<cubeWorld.cubes.length; i++){
			
			if (cubeWorld.cubes[i] == null) continue;
			
			try {
				cubeWorld.cubes[i].motionModel.updatePosition();
				// Every cube's position is updated, but only cubes with negative z are
				// transformed, dumped and drawn.
				if (cubeWorld.cubes[i].motionModel.position.z < 0.0f) {

					//Combine the model view and perspective matrix
					modelViewMatrix = new float[16];
					for (int j = 0; j < 15; j++)
						modelViewMatrix[j] = 0.0f;
					// Example: scaleFactor 2 and z -4 give a scale of -0.5 on x and y, while z -1
					// gives -2, so cubes nearer z = 0 come out larger.
					modelViewMatrix[0] =  scaleFactor / cubeWorld.cubes[i].motionModel.position.z; 	// x
					modelViewMatrix[5] =  scaleFactor / cubeWorld.cubes[i].motionModel.position.z;	//	y
					modelViewMatrix[10] = 1.0f;
					modelViewMatrix[15] = 1.0f;
					// The translation goes in entries 12 to 14, the last row in the row-major
					// layout that matMultiply uses.
					modelViewMatrix[12] = cubeWorld.cubes[i].motionModel.position.x;
					modelViewMatrix[13] = cubeWorld.cubes[i].motionModel.position.y;
					modelViewMatrix[14] = cubeWorld.cubes[i].motionModel.position.z;
					// Orientation is the left operand; swapping the operands gives a different
					// matrix.
					modelViewMatrix = matMultiply(cubeWorld.cubes[i].motionModel.orientationMatrix, modelViewMatrix);

					// Must come before the dump and the drawing, which both read the transformed
					// vertices and colours left in vertexData.
					cubeWorld.updateVerticesAndColours(i, modelViewMatrix);

					int numberOfVertices = cubeWorld.cubes[i].vertexData.cubeVertices.length;
					// The dump happens before the flash step, so the file holds the cube's own
					// colours even while it flashes.
					if (sceneFile != null) writeScene(sceneFile, cubeWorld.cubes[i]);
					// Example with FRAMES_PER_FLASH 4 and two flashes: frames 0 to 3 replace the
					// vertex colours with white, frames 4 to 7 keep them, then flashFrame resets
					// and the count drops to 1, for sixteen drawn frames in all.
					if (i == cubeLife.selectedCube && numberOfSelectionFlashes > 0) {
						if (flashFrame < FRAMES_PER_FLASH) {
							for (int vIndex = 0; vIndex < numberOfVertices; vIndex++)
								cubeWorld.cubes[i].vertexData.colours[vIndex] = new VertexData.Colour(1.0f, 1.0f, 1.0f);
						}
						if (++flashFrame == 2 * FRAMES_PER_FLASH) {
							flashFrame = 0;
							numberOfSelectionFlashes--;
						}
					}
					// Draw Cube
					if(cubeWorld.cubes[i].drawCircles == true){
						drawVertexCircles(cubeWorld.cubes[i].vertexData);
					} else {
						createRenderVertices(cubeWorld.cubes[i].vertexData);
						// Bands join each vertex to the next, and the last to the first, closing
						// the outline.
						for (int vIndex = 0; vIndex < numberOfVertices-1; vIndex++) {			
							drawPolygonVertices(vIndex,vIndex+1);
						}
						drawPolygonVertices(numberOfVertices-1,0);
					}
				}
				
			} catch (NullPointerException e) {
			}
		} // for cube
		// Closing flushes the dump, so the file is complete only after the loop.
		if (sceneFile != null) sceneFile.close();

		// The finished frame is copied in one step, so the canvas never shows a half-drawn frame.
		g.drawImage(offScreenImage, 0, 0, this);
	}
	
	// Delete a cube that was marked for deletion during drawing
	if (cubeLife.cubeExists(cubeToDelete)){
		// Deletion waits until the draw loop is over, so the cubes array does not change while
		// paint walks it; this runs even when no back buffer exists yet.
		cubeWorld.actuallyDeleteCube(cubeToDelete);
		cubeToDelete = -1;
	}
}

/**
 * Row-major 4x4 product: result[4r+c] is the sum over k of leftOperand[4r+k] * rightOperand[4k+c],
 * so an identity left operand returns a copy of rightOperand. Both operands need 16 entries. A new
 * array is returned, so the result may be assigned back to either operand.
 */
public float[] matMultiply(float leftOperand[],float rightOperand[]){

	float result[] = new float[16];
	
	result[0] = leftOperand[0] * rightOperand[0] + 
				leftOperand[1] * rightOperand[4] +
				leftOperand[2] * rightOperand[8] +
				leftOperand[3] * rightOperand[12];
				
	result[1] = leftOperand[0] * rightOperand[1] + 
				leftOperand[1] * rightOperand[5] +
				leftOperand[2] * rightOperand[9] +
				leftOperand[3] * rightOperand[13];
				
	result[2] = leftOperand[0] * rightOperand[2] + 
				leftOperand[1] * rightOperand[6] +
				leftOperand[2] * rightOperand[10] +
				leftOperand[3] * rightOperand[14];
				
	result[3] = leftOperand[0] * rightOperand[3] + 
				leftOperand[1] * rightOperand[7] +
				leftOperand[2] * rightOperand[11] +
				leftOperand[3] * rightOperand[15];
				
	result[4] = leftOperand[4] * rightOperand[0] + 
				leftOperand[5] * rightOperand[4] +
				leftOperand[6] * rightOperand[8] +
				leftOperand[7] * rightOperand[12];
				
	result[5] = leftOperand[4] * rightOperand[1] + 
				leftOperand[5] * rightOperand[5] +
				leftOperand[6] * rightOperand[9] +
				leftOperand[7] * rightOperand[13];
				
	result[6] = leftOperand[4] * rightOperand[2] + 
				leftOperand[5] * rightOperand[6] +
				leftOperand[6] * rightOperand[10] +
				leftOperand[7] * rightOperand[14];
				
	result[7] = leftOperand[4] * rightOperand[3] + 
				leftOperand[5] * rightOperand[7] +
				leftOperand[6] * rightOperand[11] +
				leftOperand[7] * rightOperand[15];
				
	result[8] = leftOperand[8] * rightOperand[0] + 
				leftOperand[9] * rightOperand[4] +
				leftOperand[10] * rightOperand[8] +
				leftOperand[11] * rightOperand[12];
				
	result[9] = leftOperand[8] * rightOperand[1] + 
				leftOperand[9] * rightOperand[5] +
				leftOperand[10] * rightOperand[9] +
				leftOperand[11] * rightOperand[13];
				
	result[10] = leftOperand[8] * rightOperand[2] + 
				leftOperand[9] * rightOperand[6] +
				leftOperand[10] * rightOperand[10] +
				leftOperand[11] * rightOperand[14];
				
	result[11] = leftOperand[8] * rightOperand[3] + 
				leftOperand[9] * rightOperand[7] +
				leftOperand[10] * rightOperand[11] +
				leftOperand[11] * rightOperand[15];
				
	result[12] = leftOperand[12] * rightOperand[0] + 
				leftOperand[13] * rightOperand[4] +
				leftOperand[14] * rightOperand[8] +
				leftOperand[15] * rightOperand[12];
				
	result[13] = leftOperand[12] * rightOperand[1] + 
				leftOperand[13] * rightOperand[5] +
				leftOperand[14] * rightOperand[9] +
				leftOperand[15] * rightOperand[13];
				
	result[14] = leftOperand[12] * rightOperand[2] + 
				leftOperand[13] * rightOperand[6] +
				leftOperand[14] * rightOperand[10] +
				leftOperand[15] * rightOperand[14];
				
	result[15] = leftOperand[12] * rightOperand[3] + 
				leftOperand[13] * rightOperand[7] +
				leftOperand[14] * rightOperand[11] +
				leftOperand[15] * rightOperand[15];
	
	return result;
}

// Deleting cubes ---------------------------------------------------------------------

public void postDrawDelete(int cubeNumber){
	// Only one deletion is held; a second call before the next paint replaces the first.
	cubeToDelete = cubeNumber;
}

// Private --------------------------------------------------------------------------

private void writeScene(PrintWriter sceneFile, Cube cube){
	// The cube's ID, then a line a vertex: x y z red green blue width
	VertexData vertexData = cube.vertexData;
	sceneFile.println(cube.ID);
	for (int vIndex = 0; vIndex < vertexData.cubeVertices.length; vIndex++) {
		Vector3D v = vertexData.verticesAfterTransformation[vIndex];
		VertexData.Colour c = vertexData.colours[vIndex];
		// Fields are separated by single spaces, width last, and lines follow the order of
		// cubeVertices.
		sceneFile.println(v.x + " " + v.y + " " + v.z + " " + c.red + " " + c.green + " " + c.blue + " " + vertexData.widths[vIndex]);
	}
}

/**
 * The quad's corners are vertex i's two points offset across edge i to j, then vertex j's two
 * offset points stored for its previous edge, ordered to walk round the quad. It takes vertex i's
 * colour, and z is ignored.
 */
private void drawPolygonVertices(int i, int j){
	// Cube line between vertex i and j
  	int pointsPerVertex = 12;
  	// Twelve floats per vertex, in the layout createRenderVertices writes.
  	int iIndex = i * pointsPerVertex;
  	int jIndex = j * pointsPerVertex;


	if(vertexColours != null){
	  	if(renderVertices != null) {
		  	int xPoints[] = new int[4];
		  	int yPoints[] = new int[4];
			xPoints[0] = orthoX(renderVertices[iIndex + 0]);
			xPoints[1] = orthoX(renderVertices[jIndex + 6]);
			xPoints[2] = orthoX(renderVertices[jIndex + 9]);
			xPoints[3] = orthoX(renderVertices[iIndex + 3]);
			yPoints[0] = orthoY(renderVertices[iIndex + 1]);
			yPoints[1] = orthoY(renderVertices[jIndex + 7]);
			yPoints[2] = orthoY(renderVertices[jIndex + 10]);
			yPoints[3] = orthoY(renderVertices[iIndex + 4]);
			// Components are capped at 1 because the float Color constructor rejects values above
			// 1.
			offScreenGraphics.setColor(new Color(Math.min(vertexColours[iIndex+0],1.0f), Math.min(vertexColours[iIndex+1],1.0f), Math.min(vertexColours[iIndex+2],1.0f)));
			offScreenGraphics.fillPolygon(xPoints,yPoints,4);

		}
	}
}

/**
 * Example: width 0.1 at 100 pixels per unit gives a 10-pixel circle whose box starts 5 pixels left
 * of and above the projected centre; z is not used.
 */
private void drawCircle(float circleDiameter, float x, float y, float z){
	/** Draw circle with diameter "circleDiameter" at the given vector */ 
	int diameter = (int)(worldUnitsToScreenUnits * circleDiameter);
	offScreenGraphics.fillOval(orthoX(x) - diameter/2, orthoY(y) - diameter/2, diameter, diameter);
}

/**
 * A null colour leaves the previously set colour in force, and vertices without a transformed
 * position are skipped.
 */
private void drawVertexCircles(VertexData vertexData){

	for (int vIndex = 0; vIndex < vertexData.cubeVertices.length; vIndex++) {
		if(vertexData.colours[vIndex] != null)
			offScreenGraphics.setColor(new Color(vertexData.colours[vIndex].red, vertexData.colours[vIndex].green, vertexData.colours[vIndex].blue));
		// Draw a circle at each vertex of the cube

		if(vertexData.widths != null){

			if (vertexData.verticesAfterTransformation[vIndex] != null) {

				drawCircle(vertexData .widths[vIndex], vertexData.verticesAfterTransformation[vIndex].x, vertexData.verticesAfterTransformation[vIndex].y, vertexData.verticesAfterTransformation[vIndex].z);
          	}

		}
	}
}

/**
 * Floats 0 to 2 and 3 to 5 of each vertex are its position offset to either side of the edge to
 * the next vertex. Floats 6 to 8 and 9 to 11 are the same for the edge from the previous vertex,
 * so each band ends square to its own edge.
 */
private void createRenderVertices(VertexData vertexData){

	// Four points of (x, y, z) per vertex
	int pointsPerVertex = 12;

	// Buffers are kept across frames and cubes, and are reallocated only when the vertex count
	// changes.
	if(renderVertices.length != vertexData.cubeVertices.length * pointsPerVertex){
		renderVertices = new float[vertexData.cubeVertices.length * pointsPerVertex];
		vertexColours = new float[vertexData.cubeVertices.length * pointsPerVertex];
	}
	float[] angleBetweenPrevAndThis = new float[vertexData.cubeVertices.length];
	// Shifted copy with wrap-around: for four vertices, next angles [a0, a1, a2, a3] become
	// previous angles [a3, a0, a1, a2].
	angleBetweenPrevAndThis[0] = vertexData.angleBetweenThisAndNext[vertexData.cubeVertices.length -1];
	for (int vIndex = 1; vIndex < vertexData.cubeVertices.length; vIndex++) {
		angleBetweenPrevAndThis[vIndex] = vertexData.angleBetweenThisAndNext[vIndex - 1];
	}

	for (int vIndex = 0; vIndex < vertexData.cubeVertices.length; vIndex++) {

	  	float angle = -1.0f * vertexData.angleBetweenThisAndNext[vIndex];
		// This gives an offset of (-sin a, cos a) times half the width,
		// where a is the edge angle. That offset is perpendicular to the edge. Example: a=0 gives
		// (0, widths/2).
		float height = 0.5f * vertexData.widths[vIndex] * TrigTables.sin((float)Math.PI / 2 - angle);
		// With exact sine and cosine, a = pi/2 and width 0.2 give width -0.1 and height 0.
		float width  = 0.5f * vertexData.widths[vIndex] * TrigTables.cos((float)Math.PI / 2 - angle);
		// Get prev widths
	  	float angle1 = -1.0f * angleBetweenPrevAndThis[vIndex];
		// The previous edge's offset also uses this vertex's width, so both bands meeting at a
		// vertex have that vertex's width there.
		float height1 = 0.5f * vertexData.widths[vIndex] * TrigTables.sin((float)Math.PI / 2 - angle1);
		float width1  = 0.5f * vertexData.widths[vIndex] * TrigTables.cos((float)Math.PI / 2 - angle1);
        int vertexIndex = pointsPerVertex * vIndex;

		// Create 4 points to draw a parallel to the connecting line to the next vertex
        renderVertices[vertexIndex + 0] = vertexData.verticesAfterTransformation[vIndex].x + width;
        renderVertices[vertexIndex + 1] = vertexData.verticesAfterTransformation[vIndex].y + height;
        renderVertices[vertexIndex + 2] = vertexData.verticesAfterTransformation[vIndex].z;
        renderVertices[vertexIndex + 3] = vertexData.verticesAfterTransformation[vIndex].x - width;
        renderVertices[vertexIndex + 4] = vertexData.verticesAfterTransformation[vIndex].y - height;
        renderVertices[vertexIndex + 5] = vertexData.verticesAfterTransformation[vIndex].z;

		// and the previous vertex
        renderVertices[vertexIndex + 6] = vertexData.verticesAfterTransformation[vIndex].x + width1;
        renderVertices[vertexIndex + 7] = vertexData.verticesAfterTransformation[vIndex].y + height1;
        renderVertices[vertexIndex + 8] = vertexData.verticesAfterTransformation[vIndex].z;
        renderVertices[vertexIndex + 9] = vertexData.verticesAfterTransformation[vIndex].x - width1;
        renderVertices[vertexIndex + 10] = vertexData.verticesAfterTransformation[vIndex].y - height1;
        renderVertices[vertexIndex + 11] = vertexData.verticesAfterTransformation[vIndex].z;
        // The colours are the same for all of them
        vertexColours[vertexIndex + 0] = vertexData.colours[vIndex].red;
        vertexColours[vertexIndex + 1] = vertexData.colours[vIndex].green;
        vertexColours[vertexIndex + 2] = vertexData.colours[vIndex].blue;
        vertexColours[vertexIndex + 3] = vertexData.colours[vIndex].red;
        vertexColours[vertexIndex + 4] = vertexData.colours[vIndex].green;
        vertexColours[vertexIndex + 5] = vertexData.colours[vIndex].blue;
        vertexColours[vertexIndex + 6] = vertexData.colours[vIndex].red;
        vertexColours[vertexIndex + 7] = vertexData.colours[vIndex].green;
        vertexColours[vertexIndex + 8] = vertexData.colours[vIndex].blue;
        vertexColours[vertexIndex + 9] = vertexData.colours[vIndex].red;
        vertexColours[vertexIndex + 10] = vertexData.colours[vIndex].green;
        vertexColours[vertexIndex + 11] = vertexData.colours[vIndex].blue;
    }
}
}
