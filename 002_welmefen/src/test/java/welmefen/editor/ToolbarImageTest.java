/*
 * Reads built-in toolbar definitions from ConfigToolbarParser, replaces their includes, and pulls
 * out button labels with regexes. It then builds a button for each label and renders its face
 * through TemplateImageFactory. It also builds toolbars from literal definitions and checks which
 * buttons get drawn as images and that the definitions parse.
 */
package welmefen.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import welmefen.Launch;
import welmefen.constants.CommandIDDictionary;
import welmefen.constants.EntityNames;

/**
 * Every button of the built-in toolbar definitions gets a face from TemplateImageFactory, and a
 * custom definition builds with the right buttons drawn as images.
 */
public class ToolbarImageTest
{
  /**
   * INCL captures the name in an incl element. BTN captures the text of each btn, non-greedily, so
   * neighbouring buttons stay separate.
   */
  private static final Pattern INCL = Pattern.compile("<incl name='([^']*)'/>");
  private static final Pattern BTN = Pattern.compile("<btn[^>]*>(.*?)</btn>");

  /** The definition with every include replaced by its dictionary entry. */
  private static String expand(String def)
  {
    Matcher m = INCL.matcher(def);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      // An included entry is itself expanded, so includes nested at any depth are replaced.
      String inc = ConfigToolbarParser.getDictionaryEntry(m.group(1));
      // quoteReplacement makes any $ or backslash in an entry literal text.
      m.appendReplacement(sb, Matcher.quoteReplacement(expand(inc)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  private static Vector labels(String name)
  {
    Vector v = new Vector();
    Matcher m = BTN.matcher(expand(ConfigToolbarParser.getToolbarDefinition(name)));
    while (m.find())
      v.addElement(m.group(1));
    return v;
  }

  @Test
  public void everyButtonOfTheBuiltInToolbarsGetsAnImage()
  {
    String[] names = {"#standard", "#basic", "#extrasymbols", "#websafe", "#mathflow_standard"};
    ConfigToolbar tb = new ConfigToolbar(null, null, Color.lightGray);
    int buttons = 0;
    for (int n = 0; n < names.length; n++) {
      Vector v = labels(names[n]);
      assertTrue(v.size() > 0);
      for (int i = 0; i < v.size(); i++) {
        String label = (String) v.elementAt(i);
        ConfigButton b = tb.addButton(label);
        if (label.startsWith("<math>")) {
          // The display MathML runs to the end of the first "</math>"; the 7 is that tag's length.
          b.setDisplayMathML(label.substring(0, label.indexOf("</math>") + 7));
        }
        else if (CommandIDDictionary.getCommandID(label) < 0) {
          b.determineCommandID();
        }
        b.factor = 0.8f;
        TemplateImage ti = TemplateImageFactory.getButtonImage(b);
        assertNotNull(label, ti.image);
        assertTrue(label, ti.width > 0 && ti.height > 0);
        buttons++;
      }
    }
    // The five definitions together must yield more than 100 buttons.
    assertTrue(buttons > 100);
  }

  @Test
  public void everyEntityOfTheBuiltInToolbarsIsKnown()
  {
    String[] names = {"#standard", "#basic", "#extrasymbols", "#websafe", "#mathflow_standard"};
    Pattern entity = Pattern.compile("&([A-Za-z0-9]+);");
    for (int n = 0; n < names.length; n++) {
      Matcher m = entity.matcher(expand(ConfigToolbarParser.getToolbarDefinition(names[n])));
      while (m.find())
        assertTrue(m.group(), EntityNames.get(m.group(1)) != '\uFFFD');
    }
  }

  @Test
  public void aWideLabelBesideACommandButtonIsTheOneDrawnAsAnImage() throws Exception
  {
    EditorFrame frame = Launch.editor(new String[0]);
    ConfigToolbar tb = new ConfigToolbar(frame.getEditorPanel(), frame, Color.lightGray);
    String row = "<btn>CUT</btn><btn>alpha</btn><btn>\"A longer sample text\"</btn>";
    // The same three buttons appear both in the top row and in the palette's sub row, so both are
    // checked alike.
    assertTrue(new ConfigToolbarParser().buildToolbar("<tb>" + row + "<btn>FENCEPALETTE</btn><sub>" + row + "</sub></tb>", tb));
    // Index 3 is the FENCEPALETTE button, whose palette holds the sub row.
    ConfigButtonPalette palette = ((ConfigButton) tb.buttons.elementAt(3)).getPalette();
    palette.makeImages();
    Vector[] rows = {tb.buttons, palette.buttons};
    for (int i = 0; i < rows.length; i++) {
      // In both rows, the alpha button at index 1 keeps a text face, and the quoted text at index
      // 2 is drawn as an image.
      assertFalse(((ConfigButton) rows[i].elementAt(1)).treatAsImage);
      assertTrue(((ConfigButton) rows[i].elementAt(2)).treatAsImage);
    }
  }

  @Test
  public void quotedLabelsWithAShortNumericCodeKeepTheirToolbar() throws Exception
  {
    ConfigToolbar tb = new ConfigToolbar(null, new Frame(), Color.lightGray);
    // Quoted labels containing # must still build, so buildToolbar has to return true.
    assertTrue(new ConfigToolbarParser().buildToolbar("<tb><btn>\"C#\"</btn><btn>\"#x41\"</btn><btn>\"No. #1\"</btn></tb>", tb));
  }
}
