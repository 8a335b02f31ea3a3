/*
 * Lets the user edit the layout attributes of the current editor selection: display style, script
 * level, foreground and background colours, fraction line thickness, and the two accent flags.
 * updateProperties loads the controls from a SelectionAttributes snapshot kept in sAttribs, so it
 * must run before apply, which reads sAttribs.top. apply validates the fields, then may wrap the
 * selection in a new MStyle (plus an MRow when needed) or unwrap one it added earlier. It then
 * writes or removes attributes on the row, under, over and fraction boxes listed in sAttribs. The
 * wrapper and innerWrapper fields carry state from one apply call to the next, and isStyleWrapper
 * limits style attributes to the outermost MStyle boxes of the row.
 */
package welmefen.editor;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

import welmefen.app.AuthorEditorPanel;
import welmefen.app.EEquation;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;

/**
 * LayoutPropDialog - handles properties of MStyle, etc. boxes
 *
 */
@SuppressWarnings("serial")
public class LayoutPropDialog extends PropertiesDialog
{
   /**
    * Holds each label and its control as one two-column row of a nested grid bag.
    */
   private Panel choicesPanel;
   private Label displaystylelabel;
   private Choice displaystyle;
   private Label foregroundlabel;
   private TextField foreground;
   private Label backgroundlabel;
   private TextField background;
   private Label scriptlevellabel;
   private Choice scriptlevel;
   private Label linethicknesslabel;
   private TextField linethickness;

   private Choice accentunder;
   private Label accentunderlabel;

   private Choice accent;
   private Label accentlabel;
   /**
    * MStyle inserted by an earlier apply call; kept so that a later apply with every value at its
    * default can find it and take it out again.
    */
   private MStyle wrapper;
   /**
    * MRow placed inside wrapper when the wrapped selection was not itself an MRow; it stays null
    * when an MRow was wrapped directly.
    */
   private MRow innerWrapper;

   /**
    * Builds the same controls as the Dialog-parent constructor; initUI must run last because it
    * adds and wires every one of these fields.
    */
   public LayoutPropDialog(AuthorEditorPanel p_editor, Frame p_parent)
   {
      super(p_editor, p_parent);
      choicesPanel = new Panel();
      displaystylelabel = new Label("Layout in Display Style");
      displaystyle = new Choice();
      foregroundlabel = new Label("Foreground Color");
      foreground = new TextField(8);
      backgroundlabel = new Label("Background Color");
      background = new TextField(8);
      scriptlevellabel = new Label("Script Level");
      scriptlevel = new Choice();
      linethicknesslabel = new Label("Fraction Line Thickness");
      linethickness = new TextField(8);
      accentunder = new Choice();
      accentunderlabel = new Label("Treat Underscript as Accent");
      accent = new Choice();
      accentlabel = new Label("Treat Overscript as Accent");
      initUI();
   }

   /**
    * Variant for a Dialog owner; the body must stay in step with the Frame constructor.
    */
   public LayoutPropDialog(AuthorEditorPanel p_editor, Dialog p_parent)
   {
      super(p_editor, p_parent);
      choicesPanel = new Panel();
      displaystylelabel = new Label("Layout in Display Style");
      displaystyle = new Choice();
      foregroundlabel = new Label("Foreground Color");
      foreground = new TextField(8);
      backgroundlabel = new Label("Background Color");
      background = new TextField(8);
      scriptlevellabel = new Label("Script Level");
      scriptlevel = new Choice();
      linethicknesslabel = new Label("Fraction Line Thickness");
      linethickness = new TextField(8);
      accentunder = new Choice();
      accentunderlabel = new Label("Treat Underscript as Accent");
      accent = new Choice();
      accentlabel = new Label("Treat Overscript as Accent");
      initUI();
   }


   /** Initialize UI components */
   private void initUI()
   {
      setTitle("Layout Properties");
      setBackground(editorPanel.myColor);
      setFont(UIConstants.DIALOG_FONT);
      setLayout(new GridBagLayout());
      // One constraints object is reused for every add; GridBagLayout copies the constraints on
      // each add, so changing gbc afterwards does not move components already placed.
      GridBagConstraints gbc = new GridBagConstraints();

      // add choices to choice controls
      try
      {
         // displaystyle
         displaystyle.addItem("automatic");
         // For every choice, the first item "automatic" means no attribute: apply removes the key,
         // and updateProperties selects it when the key is absent.
         displaystyle.addItem("true");
         displaystyle.addItem("false");

         // accent accentunder
         accent.addItem("automatic");
         accent.addItem("true");
         accent.addItem("false");

         accentunder.addItem("automatic");
         accentunder.addItem("true");
         accentunder.addItem("false");

         // scriptlevel
         scriptlevel.addItem("automatic");
         scriptlevel.addItem("0");
         scriptlevel.addItem("1");
         scriptlevel.addItem("2");
      }
      catch (NullPointerException npe)
      {
      }

      // do choice panel first
      choicesPanel.setLayout(new GridBagLayout());
      // Each row is a label with RELATIVE width followed by a control with REMAINDER, which ends
      // the row; only the control has weightx 1, so it takes the extra width.
      gbc.insets = new Insets(4, 4, 4, 6);
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      choicesPanel.add(displaystylelabel, gbc);

      gbc.insets = new Insets(4, 6, 4, 4);
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      choicesPanel.add(displaystyle, gbc);

      gbc.insets = new Insets(4, 4, 4, 6);
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      choicesPanel.add(scriptlevellabel, gbc);

      gbc.insets = new Insets(4, 6, 4, 4);
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      choicesPanel.add(scriptlevel, gbc);

      gbc.insets = new Insets(4, 4, 4, 6);
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      choicesPanel.add(foregroundlabel, gbc);

      gbc.insets = new Insets(4, 6, 4, 4);
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      choicesPanel.add(foreground, gbc);

      gbc.insets = new Insets(4, 4, 4, 6);
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      choicesPanel.add(backgroundlabel, gbc);

      gbc.insets = new Insets(4, 6, 4, 4);
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      choicesPanel.add(background, gbc);

      gbc.insets = new Insets(4, 4, 4, 6);
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      choicesPanel.add(linethicknesslabel, gbc);

      gbc.insets = new Insets(4, 6, 4, 4);
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      choicesPanel.add(linethickness, gbc);

      gbc.insets = new Insets(4, 4, 4, 6);
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      choicesPanel.add(accentunderlabel, gbc);

      gbc.insets = new Insets(4, 6, 4, 4);
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      choicesPanel.add(accentunder, gbc);

      gbc.insets = new Insets(4, 4, 4, 6);
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      choicesPanel.add(accentlabel, gbc);

      gbc.insets = new Insets(4, 6, 4, 4);
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      choicesPanel.add(accent, gbc);

      // add button panel
      buttonPanel.setBackground(editorPanel.myColorDark);
      // The three main buttons sit side by side at natural size; the help button takes REMAINDER
      // and weightx 1 with EAST anchor, which pushes it to the right edge.
      buttonPanel.setLayout(new GridBagLayout());
      gbc.insets = new Insets(4, 4, 4, 4);
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.NONE;
      buttonPanel.add(okButton, gbc);
      buttonPanel.add(applyButton, gbc);
      buttonPanel.add(cancelButton, gbc);
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      buttonPanel.add(helpButton, gbc);

      /* add the two panels to the grid bag layout */
      gbc.insets = new Insets(6, 4, 2, 4);
      // gridwidth is still REMAINDER from the help button, so the choices panel and the button
      // panel each get a row of their own.
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      add(choicesPanel, gbc);

      // fill is still HORIZONTAL, so the button panel stretches to the dialog width even though
      // its anchor is WEST.
      gbc.insets = new Insets(2, 4, 5, 4);
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      add(buttonPanel, gbc);

      // register listeners
      displaystyle.addItemListener(this);
      // The dialog itself receives choice changes, key presses and Enter in the text fields.
      scriptlevel.addItemListener(this);
      accentunder.addItemListener(this);
      accent.addItemListener(this);
      foreground.addKeyListener(this);
      background.addKeyListener(this);
      linethickness.addKeyListener(this);
      foreground.addActionListener(this);
      background.addActionListener(this);
      linethickness.addActionListener(this);
      
      // firstFocusable is set to the display-style choice, the first control in the grid.
      firstFocusable = displaystyle;
      // pack sizes the dialog to its preferred layout before resizing is locked.
      pack();
      setResizable(false);
   }

   /* reflect changes to the model and update sAttribs */
   protected void apply()
   {
      // Without a selected top box there is nothing to wrap or update.
      if (sAttribs.top == null)
         return;

      // Empty fields are filled with the values the later checks treat as defaults; the caret
      // positions 5 and 1 are the lengths of "white"/"black" and "1", which puts the caret at the
      // end of the text.
      if (background.getText().length() == 0)
      {
         background.setText("white");
         background.setCaretPosition(5);
      }
      if (foreground.getText().length() == 0)
      {
         foreground.setText("black");
         foreground.setCaretPosition(5);
      }
      if (linethickness.getText().length() == 0)
      {
         linethickness.setText("1");
         linethickness.setCaretPosition(1);
      }

      // A failed check returns before any tree change, so the model is left untouched.
      valid = validateProperties();
      if (!valid)
         return;

      // The original selection and its parent are captured here because sAttribs.top may move up
      // to an ancestor below, while the wrapping code still needs the original slot.
      Box sTop = sAttribs.top;
      Box sTopParent = sTop.getParent();

      // if our style was applied to a single child of parent, make the parent
      // the new sAttribs.top if it is an MStyle or an MRow wrapped in an MStyle
      if (sTopParent != null && sTopParent.getNumChildren() == 1)
      {
         // The class is matched by exact name, so a subclass of MStyle or MRow does not count.
         // Example: if x is the only child of an MRow that is the only child of an MStyle, then
         // top becomes that MStyle and it is reused instead of adding another.
         String className = sTopParent.getClass().getName();
         if (className.equals("welmefen.schema.MStyle"))
         {
            sTopParent.setReverseVideo(sTop.isReverseVideo());
            sAttribs.addRow(sTopParent);
            sAttribs.top = sTopParent;
         }
         else
         {
            if (className.equals("welmefen.schema.MRow"))
            {
               Box grandParent = sTopParent.getParent();
               if (grandParent != null && grandParent.getNumChildren() == 1)
               {
                  className = grandParent.getClass().getName();
                  if (className.equals("welmefen.schema.MStyle"))
                  {
                     grandParent.setReverseVideo(sTop.isReverseVideo());
                     sAttribs.addRow(grandParent);
                     sAttribs.top = grandParent;
                  }
               }
            }
         }
      }

      // Wrapping is triggered only by style values that differ from their defaults. Colours are
      // compared case-insensitively, so "White" counts as the default; thickness and accents never
      // trigger wrapping because they go straight onto fraction, under and over boxes.
      if ((background.getText().length() > 0 && !background.getText().toLowerCase().equals("white")) ||
            (foreground.getText().length() > 0 && !foreground.getText().toLowerCase().equals("black")) ||
            !scriptlevel.getSelectedItem().equals("automatic") ||
            !displaystyle.getSelectedItem().equals("automatic"))
      {
         // if the selection is not already inside a style node
         // then insert a style node in the selection
         if (sAttribs.top != null && !sAttribs.top.getClass().getName().equals("welmefen.schema.MStyle"))
         {
            // The new MStyle takes the original parent as its parent, so it can sit in the
            // selection's old slot.
            wrapper = new MStyle(sTopParent);
            innerWrapper = null;

            // if the selection is an MRow then wrap it directly
            if (sTop.getClass().getName().equals("welmefen.schema.MRow"))
            {
               // setChild at sTop's box_id puts the wrapper into the slot sTop occupied; sTop is
               // then added beneath the wrapper.
               sTopParent.setChild(wrapper, sTop.box_id);
               wrapper.addChild(sTop);
            }
            else
            {
               // Wrap in MRow as well
               innerWrapper = new MRow(wrapper);
               // The inner row is attached to the wrapper first, so the whole wrapper, row and
               // selection chain exists once the selection is added to the row.
               wrapper.addChild(innerWrapper);

               // Remove the selection from the parent and put it in the row
               sTopParent.setChild(wrapper, sTop.box_id);

               // The selection becomes the only child of the inner MRow.
               innerWrapper.addChild(sTop);
            }

            // reflect sTop's reverse video attribute
            wrapper.setReverseVideo(sTop.isReverseVideo());
            // innerWrapper still holds the MRow created just above when this branch built one, so
            // both new nodes take the selection's reverse-video state.
            if (innerWrapper != null)
            {
               innerWrapper.setReverseVideo(sTop.isReverseVideo());
            }

            // highlight new wrapper
            sAttribs.addRow(wrapper);

            // reflect changes in model
            editorPanel.updateAncestry();
         }

      }
      else if (wrapper != null && sAttribs.top == wrapper)
      {   // if all attributes set to defaults, remove any style wrapper we have added

         // remove wrapper we have added
         int id = wrapper.getBoxID();

         // The original selection is the wrapper's first child, or the inner row's first child
         // when an MRow was inserted as well.
         Box child = wrapper.getChild(0);
         if (innerWrapper != null)
         {
            child = innerWrapper.getChild(0);
         }

         // The selection goes back into the slot the wrapper held; the selection top and the
         // editor cursor then both move to it so they no longer point at the removed wrapper.
         wrapper.getParent().setChild(child, id);
         sAttribs.top = child;
         ((EEquation) (editorPanel.getMathMLDocument())).getECursor().setBox(child);

         // reflect changes in model
         editorPanel.updateAncestry();
      }

      // Style attributes go only to the outermost MStyle boxes of the selected row; an MStyle
      // nested below another row box is skipped.
      Enumeration rowElements = sAttribs.getRow();
      while (rowElements.hasMoreElements())
      {
         Box o = (Box) rowElements.nextElement();
         if (isStyleWrapper(o))
         {
            // background color
            if (background.getText().length() > 0 && !background.getText().toLowerCase().equals("white"))
            {
               // The text is stored as typed, in its original case, while the default test uses
               // the lowercase form.
               o.setAttributeByKey((short) 81, background.getText());
               // When o is the first child of its view's root, the view's own background is set as
               // well; a name that resolveColor cannot resolve leaves the view unchanged.
               if (o == o.my_view.root.getChild(0))
               {
                  Color c = ColorDictionary.resolveColor(background.getText());
                  if (c != null)
                     o.my_view.initBG(c);
               }
            }
            else
            {
               // At the default value the key is removed, and a first-child box resets the view
               // background to white.
               o.removeAttributeByKey((short) 81);
               if (o == o.my_view.root.getChild(0))
               {
                  o.my_view.initBG(Color.white);
               }
            }

            // foreground color
            if (foreground.getText().length() > 0 && !foreground.getText().toLowerCase().equals("black"))
            {
               o.setAttributeByKey((short) 80, foreground.getText());
               if (o == o.my_view.root.getChild(0))
               {
                  Color c = ColorDictionary.resolveColor(foreground.getText());
                  if (c != null)
                     o.my_view.initFG(c);
               }
            }
            else
            {
               o.removeAttributeByKey((short) 80);
               if (o == o.my_view.root.getChild(0))
                  o.my_view.initFG(Color.black);
            }

            // A numeric script level is stored as the choice text ("0", "1" or "2"); "automatic"
            // removes the key.
            if (!scriptlevel.getSelectedItem().equals("automatic"))
            {
               o.setAttributeByKey((short) 20, scriptlevel.getSelectedItem());
            }
            else
            {
               o.removeAttributeByKey((short) 20);
            }

            // display style
            if (!displaystyle.getSelectedItem().equals("automatic"))
            {
               o.setAttributeByKey((short) 21, displaystyle.getSelectedItem());
            }
            else
            {
               o.removeAttributeByKey((short) 21);
            }
         }
      }

      // The under-accent choice is applied to every under box in the selection, whether or not a
      // wrapper was added.
      Enumeration unders = sAttribs.getUnder();
      while (unders.hasMoreElements())
      {
         Box o = (Box) unders.nextElement();

         // accentunder
         if (!accentunder.getSelectedItem().equals("automatic"))
         {
            o.setAttributeByKey((short) 27, accentunder.getSelectedItem());
         }
         else
         {
            o.removeAttributeByKey((short) 27);
         }
      }

      // Likewise, the over-accent choice is written to every over box in the selection.
      Enumeration overs = sAttribs.getOver();
      while (overs.hasMoreElements())
      {
         Box o = (Box) overs.nextElement();

         // accent
         if (!accent.getSelectedItem().equals("automatic"))
         {
            o.setAttributeByKey((short) 28, accent.getSelectedItem());
         }
         else
         {
            o.removeAttributeByKey((short) 28);
         }
      }

      // The thickness default is exactly "1" with no case folding, so "1px" is stored; the text
      // here is already the normalized form that validateProperties wrote back.
      Enumeration elements = sAttribs.getFrac();
      while (elements.hasMoreElements())
      {
         Box o = (Box) elements.nextElement();
         if (linethickness.getText().length() > 0 && !linethickness.getText().equals("1"))
         {
            o.setAttributeByKey((short) 24, linethickness.getText());
         }
         else
         {
            o.removeAttributeByKey((short) 24);
         }
      }
    
      // After the model changes, the selection is cleared and the equation redrawn; Apply stays
      // disabled until the user edits something again.
      editorPanel.clearSelection();
      editorPanel.repaintEquation();
      applyButton.setEnabled(false);
      
   }

   public void updateProperties(SelectionAttributes p_attributes)
   {
      // Ancestry highlighting runs before the new snapshot is stored in sAttribs.
      editorPanel.highlightAncestry();
      sAttribs = p_attributes;
      Box o = sAttribs.top;
      Box layoutBox = null;
      if (o != null && o.kind == 6)
         layoutBox = o;

      Box firstBox = null;

      // update the GUI controls to reflect selection attribute values
      if (o != null)
      {
         String colorStr;

         // Both colours are read through a pair of keys; a missing or empty value is shown as
         // "inherited".
         colorStr = o.getDeprecatedAttributePair((short) 17, (short) 81);
         if (colorStr == null || colorStr.length() == 0)
            colorStr = "inherited";
         background.setText(colorStr);

         colorStr = o.getDeprecatedAttributePair((short) 4,
               (short) 80);
         if (colorStr == null || colorStr.length() == 0)
            colorStr = "inherited";
         foreground.setText(colorStr);

         String scriptlevelStr;

         scriptlevelStr = o.getAttributeByKey((short) 20);

         if (scriptlevelStr == null || scriptlevelStr.length() == 0)
            scriptlevelStr = "automatic";

         // A missing or empty script level selects "automatic", which matches the removed-key case
         // in apply.
         scriptlevel.select(scriptlevelStr);

         String displaystyleStr;

         displaystyleStr = o.getAttributeByKey((short) 21);
         if (displaystyleStr == null || displaystyleStr.length() == 0)
            displaystyleStr = "automatic";

         displaystyle.select(displaystyleStr);

      }

      // A value is shown only when exactly one fraction box is selected. With two or more the
      // field is left blank, which apply turns into "1", the default, and that removes the key
      // from all of them.
      if (sAttribs.hasFrac)
      {
         linethickness.setEnabled(true);
         linethicknesslabel.setEnabled(true);
         int totalFracNodes = 0;
         Enumeration es = sAttribs.getFrac();
         while (es.hasMoreElements())
         {
            // After the loop, firstBox holds the last box enumerated, which is the single box
            // whenever the count is 1.
            firstBox = (Box) es.nextElement();
            totalFracNodes++;
         }
         if (totalFracNodes == 1 && firstBox != null)
            linethickness.setText(firstBox.getAttributeAsString((short) 24));
         else
            linethickness.setText("");
      }
      else
      {
         // With no fractions the field is disabled and set to "1", so apply sees the default; the
         // fraction loop has nothing to visit anyway.
         linethickness.setEnabled(false);
         linethicknesslabel.setEnabled(false);
         linethickness.setText("1");
      }

      if (sAttribs.hasUnder)
      {
         accentunder.setEnabled(true);
         accentunderlabel.setEnabled(true);
         int totalUnderNodes = 0;
         Enumeration es = sAttribs.getUnder();
         while (es.hasMoreElements())
         {
            firstBox = (Box) es.nextElement();
            totalUnderNodes++;
         }
         if (totalUnderNodes == 1 && firstBox != null)
         {
            // A null value selects "automatic", mirroring apply, which removes the key for
            // "automatic".
            String underStr = firstBox.getAttributeByKey((short) 27);
            if (underStr == null)
               underStr = "automatic";
            accentunder.select(underStr);
         }
         else
            accentunder.select("automatic");
      }
      else
      {
         accentunder.setEnabled(false);
         accentunderlabel.setEnabled(false);
         accentunder.select("automatic");
      }

      // Same rule as the under accent: a value is shown only for exactly one over box, otherwise
      // "automatic".
      if (sAttribs.hasOver)
      {
         accent.setEnabled(true);
         accentlabel.setEnabled(true);
         int totalOverNodes = 0;
         Enumeration es = sAttribs.getOver();
         while (es.hasMoreElements())
         {
            firstBox = (Box) es.nextElement();
            totalOverNodes++;
         }
         if (totalOverNodes == 1 && firstBox != null)
         {
            String overStr = firstBox.getAttributeByKey((short) 28);

            if (overStr == null)
               overStr = "automatic";

            accent.select(overStr);
         }
         else
            accent.select("automatic");
      }
      else
      {
         accent.setEnabled(false);
         accentlabel.setEnabled(false);
         accent.select("automatic");
      }

      // The controls now match the model, so there is nothing to apply yet.
      applyButton.setEnabled(false);
   }

   /* is the specified node an MStyle node that is not enclosed
    * by another box of the selected row
    */
   private boolean isStyleWrapper(Box node)
   {
      // Example: if the row holds MStyle A and MStyle B, a child of A, then B returns false
      // because A is its ancestor, and A returns true unless another row box encloses it.
      if (node instanceof MStyle)
      {
         Enumeration e = sAttribs.getRow();
         while (e.hasMoreElements())
         {
            Box box = (Box) e.nextElement();
            // The node itself is excluded because isAncestorOf counts a node as its own ancestor.
            if (box != node && isAncestorOf(box, node))
               return false;
         }
         return true;
      }
      return false;
   }

   /* is ancestor the given node itself or one of its ancestors */
   private boolean isAncestorOf(Box ancestor, Box node)
   {
      // Walks up the parent chain one step per call and returns false once it passes the root
      // without a match.
      if (node == ancestor)
      {
         return true;
      }
      else if (node.getParent() != null)
      {
         return isAncestorOf(ancestor, node.getParent());
      }
      return false;
   }

   protected boolean validateProperties()
   {
      /*
       * colors
       */
      Color c = ColorDictionary.resolveColor(background.getText().toLowerCase());
      // Checks run in a fixed order: background, foreground, then thickness. The first failure
      // selects the field's text, records it in invalidInput, shows an alert and returns, so later
      // fields stay unchecked.
      if (c == null)
      {
         background.selectAll();
         invalidInput = background;
         showAlert("background color");
         return false;
      }

      // Only the lowercase form is resolved, so any capitalisation of a known colour name passes.
      c = ColorDictionary.resolveColor(foreground.getText().toLowerCase());
      if (c == null)
      {
         foreground.selectAll();
         invalidInput = foreground;
         showAlert("foreground color");
         return false;
      }

      String str = linethickness.getText().toLowerCase();
      // The normalized text is written back into the field, so apply stores this form and not the
      // typed one.
      str = BoxUtilities.fixNumbersWithUnitList(str, (short) 24);
      linethickness.setText(str);

      // Accepts the three keywords or a number with an optional unit; anything else, including an
      // empty result, is rejected.
      if (!str.equals("thin") &&
            !str.equals("medium") &&
            !str.equals("thick") &&
            !BoxUtilities.isNumberWithOptionalUnit(str))
      {
         linethickness.selectAll();
         invalidInput = linethickness;
         showAlert("fraction line thickness");
         return false;
      }
      return true;
   }

}
