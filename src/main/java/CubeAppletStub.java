import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stands in for the browser when CubeLife runs as an application: the document base
 * and code base are the folder of the ini file that main found, so that cubeLife.ini,
 * cubes/ and sounds/ are read from beside it.
 */
public class CubeAppletStub implements AppletStub {

  private URL base;

  public CubeAppletStub(String[] args, CubeLife cubeLife) {
    try {
      base = new URL("file", "", -1, CubeLife.userDir);
    }
    catch (MalformedURLException e) {
      System.out.println("Bad path: " + CubeLife.userDir);
    }
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return base;
  }

  public URL getCodeBase() {
    return base;
  }

  public String getParameter(String name) {
    return null;
  }

  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
  }
}
