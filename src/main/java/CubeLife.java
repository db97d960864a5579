/*
 * Runs a networked 3D cube world as an applet, or as a standalone program through main. It loads
 * an ini file and builds a CubeWorld, then starts a NetworkListenerThread and a HeartbeatHandler,
 * and creates the popup menus and the drawing canvas. Popup menu choices, key presses and mouse
 * drags become operations on the selected cube. Local create, let go, grow, shrink and delete
 * actions are also sent through the network thread. Every handler shares selectedCube, an index
 * into cubeWorld.cubes, and currentMenu, which switches between the standard popup and the create
 * popup; init must run before start and stop, which use the world and canvas it builds.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

public class CubeLife extends Applet
  implements MouseListener, MouseMotionListener, ActionListener, ItemListener,
    KeyListener, FocusListener {

  /**
   * main sets this to true after constructing the applet but before calling init, so createUI sees
   * it when deciding whether to add Exit, and the mouse handlers see it when deciding whether to
   * skip heartbeat events.
   */
  public static boolean isApplication = false;
  public static IniFile ini;
  public static String userDir;

  public NetworkListenerThread nlt;
  
  public CubeDrawGL cubeCanvas;
  private PopupMenu standardMenu;
  private MenuItem exitItem;
  private MenuItem createCubeItem;
  private MenuItem deleteCubeItem;
  private PopupMenu createMenu;
  private MenuItem letGoCubeItem;
  private MenuItem biggerItem;
  private MenuItem smallerItem;
  private MenuItem cancelItem;

  private Menu tweaksMenu;
  public CheckboxMenuItem clearBufferItem;

  private MenuItem writeLogItem;

  private Menu motionModelMenu;
  private MenuItem straightLineItem;
  private MenuItem perlinItem;
  private MenuItem seekItem;
  private MenuItem flockItem;
  
  private Menu selectMenu;
  private MenuItem[] selectItems;
  /**
   * Slot index into cubeWorld.cubes, or -1 when nothing is selected; handlers check it with
   * cubeExists before indexing the array.
   */
  int selectedCube = -1;
  /**
   * Last pointer position recorded by mousePressed or mouseDragged; the next drag measures its
   * rotation from here.
   */
  private int prevX;
  private int prevY;

  static CubeWorld cubeWorld;

  public static HeartbeatHandler heartbeatHandler;

  /**
   * main calls this overload because it has already loaded the ini from a file URL, so this skips
   * the ini load and takes the window size from the ini instead of getSize.
   */
  public void init(int width, int height) {
    super.init();
    initPart2(width, height);
  }

  public void init() {
    super.init();

    try {
      // The ini is resolved relative to the page that loaded the applet; if it cannot be read, the
      // whole process exits.
      ini = new IniFile(getDocumentBase(), "cubeLife.ini");
    }
    catch (IOException e) {
      System.out.println("Couldn't load ini file! " + e.getMessage());
      System.exit(1);
    }

    Dimension size = getSize();
    initPart2(size.width, size.height);
  }

  /**
   * Order matters: the world must exist before the network thread and the canvas are given it, and
   * createUI builds the cubeCanvas that start and stop use.
   */
  private void initPart2(int width, int height) {
    createCubeWorld();

    nlt = new NetworkListenerThread(cubeWorld);
    nlt.start();

    heartbeatHandler = new HeartbeatHandler(this);
    createUI(width, height);
  }

  private void createCubeWorld() {
    // register with the world for callbacks
    cubeWorld =
      new CubeWorld(getDocumentBase(), this);
  }

  public void start() {
    cubeCanvas.setUpAnimation();
    cubeCanvas.setVisible(true);
  }

  public void stop() {
    // Stops each cube's looping sound before the canvas is disposed.
    for (int i = 0; i < cubeWorld.cubes.length; i++) {
      cubeWorld.cubes[i].sound.stop();
    }
    cubeCanvas.cvsDispose();
  }

  private void createUI(int width, int height) {
      setLayout(new BorderLayout());

      motionModelMenu = new Menu("Motion Model");
      straightLineItem = new MenuItem("Straight Line");
      straightLineItem.addActionListener(this);
      motionModelMenu.add(straightLineItem);
      perlinItem = new MenuItem("Wander");
      perlinItem.addActionListener(this);
      motionModelMenu.add(perlinItem);
      seekItem = new MenuItem("Follow the first cube");
      seekItem.addActionListener(this);
      motionModelMenu.add(seekItem);
      flockItem = new MenuItem("Flock");
      flockItem.addActionListener(this);
      motionModelMenu.add(flockItem);

      tweaksMenu = new Menu("Tweaks");
      clearBufferItem = new CheckboxMenuItem("Clear the Buffer", true);
      tweaksMenu.add(clearBufferItem);

      writeLogItem = new MenuItem("Write Scene File");
      writeLogItem.addActionListener(this);
      tweaksMenu.add(writeLogItem);

      selectMenu = new Menu("Select");
      // Starts empty; refreshSelectMenu rebuilds it with one item per cube slot.
      selectItems = new MenuItem[0];

      // Standard menu
      standardMenu = new PopupMenu();

      createCubeItem = new MenuItem("Create A Cube");
      createCubeItem.addActionListener(this);
      standardMenu.add(createCubeItem);

      standardMenu.add(selectMenu);

      deleteCubeItem = new MenuItem("Delete Selected Cube");
      deleteCubeItem.addActionListener(this);
      standardMenu.add(deleteCubeItem);
      standardMenu.addSeparator();

      standardMenu.add(tweaksMenu);
      standardMenu.add(motionModelMenu);

      // Exit appears only in application mode, because main sets isApplication before it calls
      // init.
      if (isApplication) {
        standardMenu.addSeparator();
        exitItem = new MenuItem("Exit", new MenuShortcut(KeyEvent.VK_E));
        exitItem.addActionListener(this);
        standardMenu.add(exitItem);
      }

      // Menu shown while a new cube is being created
      createMenu = new PopupMenu();

      letGoCubeItem = new MenuItem("Let go");
      createMenu.add(letGoCubeItem);
      letGoCubeItem.addActionListener(this);

      cancelItem = new MenuItem("Cancel");
      createMenu.add(cancelItem);
      cancelItem.addActionListener(this);

      createMenu.addSeparator();

      biggerItem = new MenuItem("Bigger");
      createMenu.add(biggerItem);
      biggerItem.addActionListener(this);

      smallerItem = new MenuItem("Smaller");
      createMenu.add(smallerItem);
      smallerItem.addActionListener(this);

      add(standardMenu);
      add(createMenu);
      // The standard popup comes first; createCube switches to createMenu, and letting go or
      // cancelling switches back.
      currentMenu = standardMenu;

      cubeCanvas = new CubeDrawGL(width, height, cubeWorld, this);

    add(cubeCanvas, BorderLayout.CENTER);

    cubeCanvas.addMouseListener(this);
    cubeCanvas.addMouseMotionListener(this);
    cubeCanvas.addFocusListener(this);

    // Keys are heard on the applet rather than the canvas; focusGained hands focus back here when
    // the canvas takes it.
    addKeyListener(this);
    requestFocus();

  }

  /**
   * The label is the cube ID as text; i must be below getSelectMenuLength.
   */
  public String getSelectMenuContents(int i) {
    return selectItems[i].getLabel();
  }

  public int getSelectMenuLength() {
    return selectItems.length;
  }

  public void login(final String handle, final String password) {
    nlt.setUIDAndPassword(handle, password);
  }

  /**
   * Each old item is removed by always taking index 0. One item per cube slot is then added, with
   * action command "SC " plus the slot index, which actionPerformed parses back into selectedCube.
   */
  public void refreshSelectMenu() {
    for (int i = 0; i < selectItems.length; i++) {
      selectItems[i].removeActionListener(this);
      selectMenu.remove(0);
    }
    selectItems = new MenuItem[cubeWorld.cubes.length];
    for (int i = 0; i < selectItems.length; i++) {
      selectItems[i] = new MenuItem(""+cubeWorld.cubes[i].ID);
      selectItems[i].setActionCommand("SC " + i);
      selectMenu.add(selectItems[i]);
      selectItems[i].addActionListener(this);
    }
  }

  /**
   * True only for an index inside the array whose slot is non-null, so -1 (no selection) gives
   * false.
   */
  public boolean cubeExists(int cube) {
    if (cube < 0 || cube >= cubeWorld.cubes.length) return false;
    return cubeWorld.cubes[cube] == null ? false : true;
  }

  /**
   * Both the key and menu paths pass a period of 0; nothing happens without a valid selection.
   */
  public void letGoCube(long period) {
    if (cubeExists(selectedCube)) {
      cubeWorld.letGo(selectedCube, period);
      nlt.sendLetGoMessage(cubeWorld.cubes[selectedCube]);
      currentMenu = standardMenu;
    }
  }

  /**
   * The slot returned by createNewCube becomes the selection, and the next right-click shows Let
   * go, Cancel, Bigger and Smaller.
   */
  public void createCube() {
    selectedCube = cubeWorld.createNewCube();
    nlt.sendCreateMessage(cubeWorld.cubes[selectedCube]);
    currentMenu = createMenu;
  }

  public void deleteCube() {
    // Deletion is allowed only if the cube ID begins with the login ID plus an underscore, or the
    // login is siteadmin; for example, login "ann" may delete "ann_3" but not "anne_3". The delete
    // message is sent while the cube is still in the array.
    if (cubeExists(selectedCube) &&
        (cubeWorld.cubes[selectedCube].ID.startsWith(nlt.loginID + "_") ||
         nlt.loginID.compareTo("siteadmin") == 0)) {
      nlt.sendDeleteMessage(cubeWorld.cubes[selectedCube]);
      cubeWorld.deleteCube(selectedCube);
    }
  }

  public void grow() {
    if (cubeExists(selectedCube)) {
      nlt.sendGrowMessage(cubeWorld.cubes[selectedCube]);
      cubeWorld.cubes[selectedCube].vertexData.grow();
    }
  }

  public void shrink() {
    if (cubeExists(selectedCube)) {
      nlt.sendShrinkMessage(cubeWorld.cubes[selectedCube]);
      cubeWorld.cubes[selectedCube].vertexData.shrink();
    }
  }

  public void keyPressed(KeyEvent e) {
    // Keys match the typed character in either case; 'l' lets go with period 0, and 'w' wraps the
    // current motion model in a PerlinMotionModel.
    switch(e.getKeyChar()) {
    case 'd':
    case 'D':
      deleteCube();
      break;
    case 'c':
    case 'C':
      createCube();
      break;
    case 'l':
    case 'L':
      letGoCube(0);
      break;
    case 'g':
    case 'G':
      grow();
      break;
    case 's':
    case 'S':
      shrink();
      break;
    case 'w':
    case 'W':
      if (cubeExists(selectedCube))
        cubeWorld.cubes[selectedCube].motionModel = new PerlinMotionModel(cubeWorld.cubes[selectedCube].motionModel);
      break;
    }
  }

  /**
   * Popup that maybeShowPopup shows on the next right-click or popup trigger.
   */
  private PopupMenu currentMenu;

  public void selectCube(String selectedCubeID) {
    selectedCube = cubeWorld.whichCubeHasID(selectedCubeID);
    // Two flashes mark the newly selected cube on the canvas.
    cubeCanvas.numberOfSelectionFlashes = 2;
  }

  public int getSelectedCube() {
    return selectedCube;
  }

  /**
   * Menu labels double as action commands, since only the select items set a command of their own.
   */
  public void actionPerformed(ActionEvent evt) {
    String command = evt.getActionCommand();
    if (command == "Exit") {
      nlt.disconnectFromNetwork();
      System.exit(0);
    }
    else if (command == "Create A Cube") {
      createCube();
    }
    else if (command == "Delete Selected Cube") {
      deleteCube();
    }
    else if (command == "Write Scene File") {
      cubeCanvas.writeLog = true;
    }
    else if (command.startsWith("SC")) {
      // substring(3) drops the "SC " prefix, so "SC 4" selects slot 4.
      selectedCube = Integer.parseInt(command.substring(3));
      cubeCanvas.numberOfSelectionFlashes = 2;
    }
    else if (selectedCube >= 0) {
      if (command == "Let go") {
        letGoCube(0);
      }
      else if (command == "Bigger") {
        grow();
      }
      else if (command == "Smaller") {
        shrink();
      }
      else if (command == "Cancel") {
        deleteCube();
        // Cancel returns to the standard menu even if deleteCube declined to delete.
        currentMenu = standardMenu;
      }
      else if (command == "Straight Line") {
          // Each new motion model is constructed from the cube's current model.
          cubeWorld.cubes[selectedCube].motionModel = new StraightLineMotionModel(cubeWorld.cubes[selectedCube].motionModel);
      }
      else if (command == "Wander") {
        cubeWorld.cubes[selectedCube].motionModel = new PerlinMotionModel(cubeWorld.cubes[selectedCube].motionModel);
      }
      else if (command == "Follow the first cube") {
        // The seek target is always slot 0 of the cube array.
        cubeWorld.cubes[selectedCube].motionModel = new SeekMotionModel(cubeWorld.cubes[selectedCube].motionModel, cubeWorld.cubes[0]);
      }
      else if (command == "Flock") {
        cubeWorld.cubes[selectedCube].motionModel = new FlockMotionModel(cubeWorld.cubes[selectedCube].motionModel);
      }
    }
  }

  public void itemStateChanged(ItemEvent evt) {
  }

  public void mouseDragged(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    // Only a selected cube whose model allows mouse rotation turns; prevX and prevY update either
    // way, so the next drag starts from here.
    if (cubeExists(selectedCube) && cubeWorld.cubes[selectedCube].motionModel.mouseRotateable) {
      MotionModel mm = cubeWorld.cubes[selectedCube]. motionModel;
      // A horizontal drag turns around the y axis and a vertical drag around the x axis, scaled so
      // a drag across the full width or height gives 360. For example, on a 400-wide applet a
      // 10-pixel move left gives 10 × 0.9 = 9.
      mm.orientationForward = Vector3D.arbitraryRotate(mm.orientationForward,
                                 (prevX - x)*(360f/getSize().width), new Vector3D(0f, 1f, 0f)).normalise();
      mm.orientationForward = Vector3D.arbitraryRotate(mm.orientationForward,
                                 (prevY - y)*(360f/getSize().height), new Vector3D(1f, 0f, 0f)).normalise();
      mm.orientationSide = Vector3D.arbitraryRotate(mm.orientationSide,
                                 (prevX - x)*(360f/getSize().width), new Vector3D(0f, 1f, 0f)).normalise();
      mm.orientationSide = Vector3D.arbitraryRotate(mm.orientationSide,
                                 (prevY - y)*(360f/getSize().height), new Vector3D(1f, 0f, 0f)).normalise();
      // Up is rebuilt from forward cross side, normalised and inverted, so it stays perpendicular
      // to the two rotated axes.
      mm.orientationUp = Vector3D.getNormalised(Vector3D.cross(mm.orientationForward,
                                mm.orientationSide)).invert();
    }
    prevX = x;
    prevY = y;
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();

    // Presses that do not open a popup are reported to the heartbeat handler, but only in applet
    // mode.
    if (!maybeShowPopup(e) && !isApplication)
      heartbeatHandler.mhbg.mouseDownEvent();

    prevX = x;
    prevY = y;
  }

  public void mouseReleased(MouseEvent e) {
    if (!maybeShowPopup(e) && !isApplication)
      heartbeatHandler.mhbg.mouseUpEvent();
  }

  private boolean maybeShowPopup(MouseEvent e) {
    // The right button also counts, because AWT sets the popup trigger flag on press on some
    // platforms and on release on others.
    if (e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      currentMenu.show(e.getComponent(), e.getX(), e.getY());
      return true;
    }
    else
      return false;
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void focusGained(FocusEvent evt) {
    // Sends focus back to the applet so its key listener keeps receiving keys.
    if (evt.getSource() == cubeCanvas) {
      requestFocus();
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public void focusLost(FocusEvent evt) {
  }

  public static void main(String[] args) {
    if (args.length > 0) {
      userDir = args[0];
    }
    else {
      // Without an argument, a path is derived from the working directory using a placeholder file
      // name.
      userDir = new File("dummy.html").getAbsolutePath();
      if (!File.separator.equals("/")) {
        // convert the local path into a URL-style path
        StringBuffer p = new StringBuffer();
        // Adds a leading slash when the path does not already start with the separator, as with a
        // Windows drive path.
        if (userDir.charAt(0) != File.separator.charAt(0)) p.append("/");

        StringTokenizer st = new StringTokenizer(userDir, File.separator);
        while (st.hasMoreTokens()) p.append(st.nextToken() + "/");

        // On Windows, C:\games\dummy.html becomes /C:/games/dummy.html/ and then
        // /C|/games/dummy.html/. Cutting the last 11 characters ("dummy.html/") and appending the
        // ini name gives /C|/games/cubeLife.ini.
        if (File.separator.equals("\\") && p.charAt(2) == ':') p.setCharAt(2, '|');

        userDir = p.toString();
        userDir = userDir.substring(0, userDir.length() - 11) + "cubeLife.ini";
      }
    }

    try {
      ini = new IniFile(new URL("file", "", -1, userDir), "cubeLife.ini");
    }
    catch (IOException e) {
      System.out.println("Couldn't load ini file! " + e.getMessage());
      System.out.println("Try passing the path to the application, like:");
      System.out.println("/Macintosh%20HD/Desktop%20Folder/cubeLife/cubeLife.ini");
      System.exit(1);
    }

    CubeLife c = new CubeLife();
    // Set before init so createUI adds the Exit item and the mouse handlers skip heartbeat events.
    isApplication = true;

    Window window;
    // If "chrome" is true, the program uses a decorated Frame; otherwise it uses an undecorated
    // Window owned by a hidden Frame.
    if (Boolean.valueOf(ini.getProfile("Window", "chrome")).booleanValue())
      window = new Frame("cubeLife");
    else
      window = new Window(new Frame("cubeLife"));

    window.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) { System.exit(0); }
      public void windowClosing(WindowEvent e) { windowClosed(e); }
    });

    window.setLayout(new BorderLayout());
    window.add("Center", c);

    // The stub must be set before init, because createCubeWorld calls getDocumentBase, which an
    // Applet answers through its stub.
    c.setStub(new CubeAppletStub(args, c));

    c.init(Integer.parseInt(ini.getProfile("Window", "width")),
           Integer.parseInt(ini.getProfile("Window", "height")));

    // Read after init, once the canvas and layout exist.
    Dimension d = c.getPreferredSize();
    window.setBounds(-100, -100, 99, 99);
    window.setLocation(0, 0);

    // Showing the window creates its native peer, after which getInsets reports the border sizes.
    window.setVisible(true);
    window.setVisible(false);
    window.setVisible(true);

    Insets i = window.getInsets();
    // Adds the borders so the content area matches d; for example, 640x480 with insets of 24 at
    // the top and 4 on each other side gives 648x508.
    window.setBounds(0, 0, d.width + i.left + i.right, d.height + i.top + i.bottom);

    window.setVisible(true);
    c.start();
  }
}
