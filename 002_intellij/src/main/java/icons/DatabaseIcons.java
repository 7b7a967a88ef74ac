package icons;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The database plugin's icons, taken from the look and feel's file-view icons.
 */
public final class DatabaseIcons {
  /**
   * UIManager returns null for a key the look and feel lacks, so either icon may be null.
   */
  public static final Icon Dbms = UIManager.getIcon("FileView.hardDriveIcon");
  public static final Icon DdlDbms = UIManager.getIcon("FileView.fileIcon");

  private DatabaseIcons() {
  }
}
