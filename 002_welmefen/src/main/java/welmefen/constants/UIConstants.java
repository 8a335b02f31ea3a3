package welmefen.constants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;

/**
 * Fonts and colours of the windows. MENU_FONT and the two panel colours may be replaced by the
 * Windows desktop settings, see initWindowsMenuFont and initWindowsMenuColor; both must run
 * before the first menu and toolbar are built.
 */
public class UIConstants
{
  /** Windows XP dialog gray. */
  public static final Color DEFAULT_WINDOWSXP_BACKGROUND = new Color(236, 233, 216);

  /** Windows 2000 dialog gray. */
  public static final Color DEFAULT_WINDOWS2K_BACKGROUND = new Color(212, 208, 200);

  public static Font DIALOG_FONT = new Font("Dialog", Font.PLAIN, 12);
  public static Font MENU_FONT = new Font("Dialog", Font.PLAIN, 12);
  public static Font FRAME_FONT = new Font("Dialog", Font.PLAIN, 12);
  public static Font RULER_FONT = new Font("Dialog", Font.PLAIN, 9);

  public static Color MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
  public static Color BUTTON_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;

  /**
   * Takes the menu font from the Windows desktop; keeps the old font when there is none.
   */
  public static void initWindowsMenuFont()
  {
    Object f = Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
    if (f instanceof Font)
      MENU_FONT = (Font) f;
  }

  /**
   * Takes the panel colours from the Windows desktop; keeps the old colours when there are none.
   */
  public static void initWindowsMenuColor()
  {
    Object c = Toolkit.getDefaultToolkit().getDesktopProperty("win.3d.backgroundColor");
    if (c instanceof Color) {
      MAIN_PANEL_BACKGROUND = new Color(((Color) c).getRGB());
      BUTTON_PANEL_BACKGROUND = MAIN_PANEL_BACKGROUND;
    }
  }
}
