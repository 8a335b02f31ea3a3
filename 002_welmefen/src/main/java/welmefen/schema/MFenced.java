/*
 * MFenced shows a fenced list through a rewritten child list while keeping the source children for
 * output. On the first size() call, createDisplayPeer builds an MRow holding an optional left
 * fence operator, a row of the children with separator operators between them, and an optional
 * right fence operator. origChildren then keeps the original vector, and children holds the
 * rewritten boxes that MRow lays out. printSelected swaps origChildren back in to print the source
 * form, and getCopy remaps origChildren onto nodes of the copy.
 */
package welmefen.schema;

import java.util.StringTokenizer;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

public class MFenced extends MRow
{
  /**
   * Stays null until the first size() call. Once set, it stops size() from rewriting again, and
   * printSelected and getCopy read it.
   */
  public Vector  origChildren = null; // the original children, before the display rewrite

    /**
     * Constructor.
     *
     * @param doc The document that is creating this element.
     */
    public MFenced(Box doc)
    {
        super(doc);
        type = 68;
    }

    /**
     * Constructor. 
     */
    public MFenced()
    {
        super();
        type = 68;
    }

    /**
     * Constructor.
     *
     * @param theEquation The equation used by the element.
     */
    public MFenced(Equation theEquation)
    {
        super(theEquation);
        type = 68;
    }

    public void size()
    {
      fgcolor = resolveColor((short) 4);
      bgcolor = resolveColor((short) 17);
      atomic  = false;
      if(origChildren == null)
        {
          origChildren = children;
          // createDisplayPeer reads this element's children through getNumChildren and getChild,
          // so it must run before children is replaced.
          Box children_holder = createDisplayPeer(this);
          children = new Vector();
          // Each child of the temporary MRow moves into the new vector, so the displayed children
          // are the fences and the inner row, not the source children.
          for(int i=0; i<children_holder.getNumChildren(); i++)
            addChild(children_holder.getChild(i));
         }
        super.size();
    }

  public Box getCopy()
    {
        MFenced doc_copy = (MFenced)(super.getCopy());
        // Before the first size() there is no rewrite, so the plain copy is enough.
        if (origChildren == null)
            return doc_copy;
        // remap origChildren
        doc_copy.origChildren = new Vector();
        // Each original child is swapped for the node that findPeerInTree finds for it in the
        // copy's tree, so the copy's origChildren refer to the copy.
        for(int i=0;i<origChildren.size();i++){
            Box b= BoxUtilities.findPeerInTree(this,doc_copy,(Box) origChildren.elementAt(i)); 
            doc_copy.origChildren.addElement(b);
        }
        return(doc_copy);
    }

    public void printSelected(String start, OutputHandler writer, boolean selected, boolean misc_flag, String insert, boolean prefer_peer, int mapCount)
    {
        // Unselected or reverse-video output prints the source form: the peer when prefer_peer is
        // set, otherwise the superclass output over origChildren, with the displayed children put
        // back afterwards. Selected output prints each displayed child.
        if(!selected || reverse_video) {
            if(prefer_peer && cpeer != null) {
                cpeer.printSelected(start,writer,selected,misc_flag,insert,prefer_peer,mapCount);
                return;
            } 
            Vector saveChildren = children;
            children = origChildren;
            super.printSelected(start,writer,selected,misc_flag,insert,prefer_peer,mapCount);
            children = saveChildren;
        }
        else
          for( int i = 0 ; i < children.size() ; i++)
            getChild(i).printSelected(start,writer,selected,misc_flag,insert,prefer_peer,mapCount); // default behavior
    }
    

    public static Box createDisplayPeer(Box operator)
    {
        if(!(operator instanceof MFenced))
          return(operator);

       Box container = new MRow();  // we'll return this container with new children added below
       container.setOwnerDocument(operator.getOwnerDocument());
       String left = operator.getAttributeAsString((short) 42);
       // An empty string adds no fence operator; the right string below works the same way.
       if(left.length()>0)
         {
           MO leftParen = new MO(container);
           leftParen.addData(left);
           container.addChild(leftParen);
         }
       String separator = operator.getAttributeAsString((short) 52);
       Vector separators = new Vector();
       if(separator.length() > 0)
        {
          // Several whitespace-separated tokens give one separator each. A single token is split
          // per character, except that an '&' through the next ';' stays whole: "a&amp;b" gives
          // "a", "&amp;", "b".
          StringTokenizer st = new StringTokenizer(separator);
          if (st.countTokens() > 1) {
              while (st.hasMoreTokens())
                  separators.addElement(st.nextToken());
          }
          else {
              String tok = st.nextToken();
              for (int i = 0; i < tok.length(); i++) {
                  char ch = tok.charAt(i);
                  if (ch != '&')
                      separators.addElement("" + ch);
                  else {
                      // With no ';' later in the token, the '&' becomes a separator on its own, so
                      // "a&b" gives "a", "&", "b". Setting i to the ';' makes the loop step past
                      // it.
                      int slash = tok.indexOf(";", i);
                      if (slash > 0) {
                          separators.addElement(tok.substring(i, slash + 1));
                          i = slash;
                      }
                      else
                          separators.addElement("" + ch);
                  }
              }
          }
       }

         Box  rowChild = null;
         // The exact class name is compared, so a subclass of MRow is not reused. A lone MRow
         // child becomes the row itself, and the loop below then adds nothing.
         if(operator.getNumChildren() == 1 && operator.getChild(0).getClass().getName().equals("welmefen.schema.MRow"))
           rowChild = operator.getChild(0);
         else
           {
             rowChild = new MRow(container);
             if(operator.getNumChildren() > 0)
               rowChild.addChild(operator.getChild(0));
          }
         container.addChild(rowChild);

       Box sepMo = null;
       // Separator i-1 goes before child i, and the last separator repeats once they run out.
       // Children a, b, c, d with separators ",;" give a , b ; c ; d. With no separators the
       // children sit side by side.
       for(int i=1;i<operator.getNumChildren();i++)
         {
           if(separators.size() > 0)
             {
               MO sep = new MO(rowChild);
               if(i-1 < separators.size())
                 sep.addData((String)separators.elementAt(i-1));
               else
                 sep.addData((String)separators.lastElement());

               rowChild.addChild(sep);
              }
           rowChild.addChild(operator.getChild(i)); 
         }
       String right = operator.getAttributeAsString((short) 43);
       if(right.length()>0)
         {
           MO rightParen = new MO(container);
           rightParen.addData(right);
           container.addChild(rightParen);
         }
       return(container);
    }
}
