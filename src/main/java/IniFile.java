import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

/**
 * Reads a settings file of [Section] lines, each followed by key=value lines.
 */
public class IniFile {

  private HashMap<String, String> profile = new HashMap<String, String>();

  public IniFile(URL base, String name) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(new URL(base, name).openStream()));
    String section = "";
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      int equals = line.indexOf('=');
      if (line.startsWith("[") && line.endsWith("]"))
        section = line.substring(1, line.length() - 1);
      else if (equals > 0)
        profile.put(section + "]" + line.substring(0, equals).trim(), line.substring(equals + 1).trim());
    }
    in.close();
  }

  /**
   * The value of key in section, or null where there is none.
   */
  public String getProfile(String section, String key) {
    return profile.get(section + "]" + key);
  }
}
