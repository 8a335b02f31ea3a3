/*
 * Shows one entity character as a fixed 45 by 40 AWT button and turns mouse input into editor
 * commands. The constructor picks a command ID from the frame type, renders the label's glyph once
 * into an image and centres it. Press, release, enter and exit set the isDown and isHighlighted
 * flags, which setHighlight reads to draw a sunken or raised frame and clearHighlight erases.
 * Release sends the command with "&label;" to the editor panel, and hovering shows that text as
 * its prompt.
 */
package welmefen.editor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

public class FrameButton
    extends Canvas
    implements CommandIDConstants, MouseListener {

  private EditorPanel editorPanel;
  private String label = "";
  private ExtendedChar extChar = null;
  private int commandID = -1;
  private Image image;
  /**
   * Static, so every button shares them; the centring offsets and all bevel coordinates are
   * computed from these two values.
   */
  private static int width = 45;
  private static int height = 40;
  private int rtWidth, rtHeight;
  private int xoffset = 0;
  private int yoffset = 0;

  private boolean isDown = false;
  private boolean isHighlighted = false;

  public FrameButton(EditorPanel editorPanel, String label, String frameType) {
    this.editorPanel = editorPanel;
    this.label = label;
    //determine the commandID from frame type
    if (frameType.equals("MI")) {
      commandID = MAKEMI;
    }
    else if (frameType.equals("MN")) {
      commandID = MAKEMN;
    }
    else {
      commandID = MAKEMO;
    }

    extChar = FontMapper.get(EntityNames.get(this.label));
    extChar.setFont(new Font("TimesRoman", Font.PLAIN, 36));

    // The glyph is rendered on ConfigButton.mycolor, the same colour paint fills behind it, so the
    // image edges blend in.
    image = CharRender.getCharImage(extChar, Color.black, ConfigButton.mycolor,
                                    this.editorPanel.getHostWindow());

    //get the width and height of the character image
    rtWidth = extChar.getCharInfo().w;
    rtHeight = extChar.getCharInfo().h;
    //center the image in the button
    xoffset = (width - rtWidth) / 2;
    yoffset = (height - rtHeight) / 2;

    setSize(width, height);
    addMouseListener(this);
  }

  /**
   * Draws nothing until the glyph image exists; the bevel is drawn last so it sits on top of the
   * background and glyph.
   */
  public void paint(Graphics g) {
    if (image == null) {
      return;
    }

    g.setColor(ConfigButton.mycolor);
    g.fillRect(0, 0, width, height);

    g.drawImage(image, xoffset, yoffset, this);

    setHighlight();
  }

  public void setHighlight() {
    Graphics g = getGraphics();

    // Pressed wins over highlighted: two dark lines top and left with two light lines bottom and
    // right look sunken, while hover draws one light line top and left and two dark lines bottom
    // and right; with neither flag nothing is drawn.
    if (isDown) {
      //draw dark lines on top and left side
      g.setColor(ConfigButton.mycolordark);
      // top line
      g.drawLine(0, 0, width, 0);
      g.drawLine(1, 1, width - 1, 1);
      // left side
      g.drawLine(0, 0, 0, height);
      g.drawLine(1, 1, 1, height - 1);
      g.setColor(ConfigButton.mycolorlight);
      //bottom line
      g.drawLine(0, height, width, height);
      g.drawLine(1, height - 1, width - 1, height - 1);
      //right side
      g.drawLine(width, 0, width, height);
      g.drawLine(width - 1, 1, width - 1, height - 1);
    }
    else {
      if (isHighlighted) {
        // draw frame
        g.setColor(ConfigButton.mycolorlight);
        // top line
        g.drawLine(0, 0, width, 0);
        // left side
        g.drawLine(0, 0, 0, height);
        //draw dark lines on bottom and right side
        g.setColor(ConfigButton.mycolordark);
        //bottom line
        g.drawLine(0, height, width, height);
        g.drawLine(1, height - 1, width - 1, height - 1);
        //right side
        g.drawLine(width, 0, width, height);
        g.drawLine(width - 1, 1, width - 1, height - 1);
      }
    }
    g.dispose();
  }

  /**
   * Paints both outer rings in the background colour, erasing either bevel; does nothing while the
   * canvas has no graphics context.
   */
  public void clearHighlight() {
    Graphics g;
    g = getGraphics();
    if (g == null) {
      return;
    }

    g.setColor(ConfigButton.mycolor);
    //top line
    g.drawLine(0, 0, width, 0);
    g.drawLine(1, 1, width - 1, 1);
    //left side
    g.drawLine(0, 0, 0, height);
    g.drawLine(1, 1, 1, height - 1);
    //bottom line
    g.drawLine(0, height, width, height);
    g.drawLine(1, height - 1, width - 1, height - 1);
    //right side
    g.drawLine(width, 0, width, height);
    g.drawLine(width - 1, 1, width - 1, height - 1);
    g.dispose();
  }

  public void mousePressed(MouseEvent e) {
    isDown = true;
    // Erases the hover frame at once; repaint then redraws background, glyph and, through
    // setHighlight, the sunken frame.
    clearHighlight();
    repaint();
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
    isDown = false;
    repaint();

    // The command fires on every release, with the label in entity form, e.g. "alpha" is sent as
    // "&alpha;".
    editorPanel.processCommandID(commandID,
                                 new StringBuffer().append("&").append(label).
                                 append(";").toString());
    editorPanel.renewFocus();
  }

  public void mouseEntered(MouseEvent e) {
    isHighlighted = true;
    setHighlight();

    // The prompt uses the same "&label;" form that release sends.
    if (extChar != null) {
      editorPanel.setPromptString(new StringBuffer().append("&").append(label).
                                  append(";").toString());
    }
  }

  public void mouseExited(MouseEvent e) {
    isHighlighted = false;
    // With isHighlighted now false, setHighlight draws only if still pressed; clearHighlight then
    // erases the frame and the empty prompt clears the hint.
    setHighlight();
    clearHighlight();

    editorPanel.setPromptString("");
  }
}
