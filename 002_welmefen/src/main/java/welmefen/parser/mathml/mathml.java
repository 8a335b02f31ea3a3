package welmefen.parser.mathml;

import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Document;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.EntityNames;
import welmefen.editor.Template;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MAlignMark;
import welmefen.schema.MEnclose;
import welmefen.schema.MError;
import welmefen.schema.MFenced;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MLabeledTr;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MS;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.util.ErrorHandlerInterface;

/**
 * Class for parsing MathML.
 * Subclass of welmefen.parser.Parser.
 */
public class mathml extends Parser implements MathMLConstants, AttributeConstants
{
    /** tokenizer over the MathML input */
    Tokenizer st = null;

    static final String copyright = "MathML parser: Copyright (c) 1997 Acme Research Group";

    /** stack of open start tags */
    private Stack start_tag_stack = new Stack();

    /**
     * Raw PI text gathered until an owner element takes it. A failed parse clears it.
     */
    private String piData = "";
    private boolean inHLMode; // set while a highlight selection is open
    private boolean debug = false;

    /**
     * parse method that basically calls the parse method with a
     * null base and a null error handler
     */
    public void parse(String workstring, Box context) throws ParseException {
        parse(workstring, null, context, null);
    }
    /**
     * Parses MathML specific code from a String and configures the appropriate elements.
     */
    public void parse(String workstring, String Base,
                      Box context,
                      ErrorHandlerInterface e) throws ParseException {
        StringReader in; // character input stream

        // set up input stream and tokenizer
        in = new StringReader(workstring);
        st = new Tokenizer (in);

        // loop throught the String and parse it.
        try {
            // Reset here so highlight mode from an earlier parse does not carry over.
            inHLMode = false;
            parseSequence(context);

            // a display (or displaystyle) of "block" or "display" marks the
            // equation as a block on the AttributeEnvironment
            String display = context.getExplicitAttribute ((short) 88);
            if (display == null) {
                display = context.getExplicitAttribute ((short) 89);
            }

            if (display != null) {
                if (display.equals ("block") ||
                    display.equals ("display")) {
                    context.ppeer.attributeEnvironment.setAttribute ((short) 21, "true");
                }
            }
            // processCSS reads the style attribute set on context during parsing, so it must
            // follow parseSequence.
            processCSS (context);
        } catch (ParseException pe) {
            if (e != null) {
                pe.printError (e);
            }

            // need to reset the stack, else the next parse will start out with this one's garbage
            start_tag_stack.removeAllElements ();
            piData = "";
            throw pe;
        } catch (Exception exception) {
            if (e != null) {
                e.println ("Unknown parsing problem...");
            }

            // need to reset the stack, else the next parse will start out with this one's garbage
            start_tag_stack.removeAllElements ();
            piData = "";
            throw new ParseException ("Unknown parsing problem...", st);
        }
    }

    /**
     * Looks for parameters in the lhs parameter and parses what it finds into a
     * useable format.  Looks for a space delimited string of form xxx = "yyy",
     * parses that into a name/value pair, and add it to the Box element.
     *
     * @return true if self closed
     */
    private boolean parseParam (Box b, String name, boolean empty) throws ParseException {
        // Reads the attributes of a start tag whose name has already been pushed. Returns false at
        // '>' (a body follows) and true at "/>". With empty set, the tag must end in "/>".
        boolean closed_after_content = false;

        while (true) {
            Token tt = null;
            boolean stillLooking = true;
            String tparam  = "";

            while (stillLooking) {
                tt = st.nextToken();

                // check for the two final characters
                if (tt.ttype == '=') {
                    stillLooking = false;

                    if (tparam.length() <= 0) {
                        throw new ParseException ("missing parameter name in " + name, st);
                    }

                    break;
                } else if (tt.ttype == StreamTokenizer.TT_EOF) {
                    throw new ParseException ("unexpected EOF: malformed tag?", st);
                } else if (tt.ttype == '>') {
                    if (empty) {
                        throw new ParseException ("malformed empty element", st);
                    }

                    if (tparam.length() > 0) {  // weird case, no '=' or quote and a word was found
                        throw new ParseException ("missing '=' in parameter in " + name, st);
                    }

                    // end of the start tag, content follows
                    return closed_after_content;
                } else if (tt.ttype == '/') {  // empty params
                    tt = st.nextToken();

                    if (tt.ttype != '>') {
                        throw new ParseException ("malformed empty element",st);
                    }

                    // A self-closed element has no end tag to pop its name, so it is popped here.
                    start_tag_stack.pop ();
                    closed_after_content = true;
                    stillLooking = false;

                    return closed_after_content;
                } else {  // we have a parameter name, save to string
                    if ((tparam.length() == 0) && (tt.ttype != StreamTokenizer.TT_WORD)) {
                        throw new ParseException ("parameters to tags must start with words", st);
                    }

                    // Successive non-'=' tokens are joined into one name, so "a b" becomes "ab".
                    tparam += tt.sval;
                }
            }

            // Attribute names are matched case-insensitively.
            tparam = tparam.toLowerCase ();

            // now deal with the value
            boolean stillLookingForValue = true;
            String ttval_string = "";

            // grab the next Token
            tt = st.nextToken();

            // if we have a ''' or a '"' as the first characters of the value
            if ((tt.ttype == '\'') || (tt.ttype == '"')) {
                // A quoted value keeps separators and runs until the same quote character. EOF
                // also ends it, and is then rejected below.
                int ttt = tt.ttype;

                while (stillLookingForValue) {
                    tt = st.nextTokenOrSep();

                    // check for the ending characters
                    if (tt.ttype == ttt) {
                        stillLookingForValue = false;
                    } else if (tt.ttype == StreamTokenizer.TT_EOF) {
                        stillLookingForValue = false;
                    } else {
                        ttval_string += tt.sval;
                    }
                }
            } else {
                while (stillLookingForValue) {
                    // now test for word chars, considering a '>' and '/' and EOF (did not unwind?)
                    if ((tt.ttype == StreamTokenizer.TT_EOF) ||
                        (tt.ttype == StreamTokenizer.TT_NUMBER)) {
                        stillLookingForValue = false;
                    } else if ((tt.ttype == '>') || (tt.ttype == '/')) {
                        if ("".equals (ttval_string)) {
                            throw new ParseException ("missing parameter value", st);
                        }

                        // '>' or '/' ends an unquoted value and is pushed back so the name loop
                        // sees the end of the tag.
                        st.pushBack ();
                        stillLookingForValue = false;
                    } else {
                        // note that this is word chars and space (separator)... really
                        ttval_string += tt.sval;

                        // get the next token...
                        tt = st.nextTokenOrSep();
                    }
                }
            }

            if (tt.ttype == StreamTokenizer.TT_EOF) {
                throw new ParseException ("run away parameter value?",st);
            } else {
                // if the param starts with "xml", "xmlns" or "xlink", just skip it
                boolean set_parameter = true;

                // Names starting with "xml" (which also covers "xmlns") or "xlink" are skipped
                // silently.
                if (tparam.startsWith ("xml") || tparam.startsWith ("xlink")) {
                    set_parameter = false;
                }

                // on the other hand, if it has a colon in it, make sure the string before it is
                // correct...let dsi through
                if (tparam.indexOf (":") != -1) {
                    if (!tparam.substring (0, tparam.indexOf (":")).equals ("dsi")) {
                        set_parameter = false;
                    }
                }

                if (set_parameter) {
                    if (MathMLDictionary.AttributeTypes.containsKey (tparam)) {
                        b.setAttributeByKey (MathMLDictionary.getAttribute (tparam),
                                             toUnicode (ttval_string));
                    } else {
                        throw new ParseException (tparam + " is an invalid parameter name",st);
                    }
                }
            }
        }
    }

    /**
     * parseSequence
     *
     * Here we will loop through and parse the larger body of text down to
     * non-terminal elements like leaves.  A large loop basically, running
     * until the matching end tag or EOF.
     */
    private void parseSequence (Box context) throws ParseException {
        boolean done = false;
        String sequence_string = "";
        // when data before '<' exists, there could be another pi
        // before the tag. When that is the case, that pi needs to be
        // remembered and associated with the data. We keep the pis
        // (piValues) and their offset into the data (piOffsets)
        Vector piValues = new Vector();
        Vector piOffsets = new Vector();
        int cursorOffset = 0;

        if (inHLMode &&
            context.ppeer != null &&
            context.ppeer.my_view instanceof EEquation) {

            context.ppeer.setReverseVideoRecursive (true);
        }

        while (!done) {
            Token t = st.nextTokenOrSep();

            switch (t.ttype) {
            case StreamTokenizer.TT_EOF:
                if (!start_tag_stack.empty ()) {
                    throw new ParseException ("unexpected EOF: missing end tag ?", st);
                }

                // quit and return
                done = true;
                break;
            case '<':  // now we might have another tag...
                boolean closed = false;
                Token tt = st.nextToken();

                // Skipped up to the first '>' token. Nothing inside is kept.
                if (tt.ttype == '!') { // possible comment or doctype
                    // now try to match out a comment
                    while (tt.ttype != StreamTokenizer.TT_EOF) {
                        tt = st.nextToken();

                        if (tt.ttype == '>') {
                            closed = true;

                            break;
                        }
                    }

                    if (!closed) {
                        throw new ParseException ("unexpected EOF: runaway comment or "
                                                  + "doctype?", st);
                    }

                    // ignore any characters in comment
                } else if (tt.ttype == '?') {  // possible processing instruction comment or cursor
                    String cursor_string = "<?";
                    // The offset is measured into the untrimmed text gathered so far. The
                    // one-space trim below is applied after it.
                    cursorOffset = sequence_string.length ();

                    // Tokens, separators included, are read until a '>' whose preceding token ends
                    // in '?'. cursor_string then holds the whole PI, e.g. "<?cursor?>".
                    while (tt.ttype != StreamTokenizer.TT_EOF) {
                        Token tt_hold = tt;
                        tt = st.nextTokenOrSep();
                        cursor_string += tt.sval;

                        if (tt.ttype == '>') {
                            // check to see if the char before is '?'
                            String pp = tt_hold.sval;

                            if (pp.length () > 1) {
                                pp = pp.substring (pp.length () - 1);
                            }

                            if (pp.equals ("?")) {
                                closed = true;

                                break;
                            }
                        }
                    }

                    if (!closed) {
                        throw new ParseException ("unexpected EOF: runaway processing "
                                                  + "instruction?", st);
                    }

                    piData += cursor_string;

                    // this will be examined later to find the cursor position
                    if (!(cursor_string.equals ("<?cursor?>") ||
                          cursor_string.equals ("<?hlstart?>") ||
                          cursor_string.equals ("<?hlend?>"))) {
                        piValues.addElement (cursor_string);
                        piOffsets.addElement (new Integer (cursorOffset));
                    }
                } else if (tt.ttype == '/'){  // end tag now
                    // get the tag name, skipping a namespace prefix
                    Token name_tok = st.nextToken();

                    if (st.nextToken().ttype == ':') {
                        name_tok = st.nextToken();
                    } else {
                        st.pushBack ();
                    }

                    if (name_tok.ttype != StreamTokenizer.TT_WORD) {
                        throw new ParseException ("malformed end tag", st);
                    }

                    // check that it is a valid end tag
                    String stack_check = (String) start_tag_stack.pop ();

                    // final tag match for sanity
                    if (!stack_check.equals (name_tok.sval.toLowerCase ())) {
                        throw new ParseException ("unexpected EOF: missing end tag for <" +
                                                  stack_check + ">", st);
                    }

                    // eat the `>' normally...
                    if (st.nextToken().ttype != '>') {
                        throw new ParseException ("missing '>'", st);
                    }

                    // PI collection has ended. Now we respond, based on the specifics
                    if (piData != null &&
                        piData.length () > 0 &&
                        isValidPIOwner (stack_check)) {
                        if (piData.indexOf ("<?cursor?>") > -1) {
                            // this branch covers the cursor PI,
                            // i.e. the cursor PI is not in hl mode

                            // set the cursor to this ppeer anyway.
                            // the data will be attached later when
                            // cursor position is found
                            if (context.ppeer != null &&
                                context.ppeer.my_view instanceof EEquation) {

                                EEquation my_equation = (EEquation) context.ppeer.my_view;
                                // if there is a child, set the cursor to be on there
                                int num_children = context.ppeer.getNumChildren ();

                                // A childless element becomes the cursor owner itself. For a ppeer
                                // of type 2 the offset into its text is also kept.
                                if (num_children == 0) {
                                    my_equation.setCursorOwner (context.ppeer);

                                    if (context.ppeer.type == 2) {
                                        my_equation.setCursorPosInOwner (cursorOffset);
                                    }

                                    // cursor is on the first child...
                                    if (debug) {
                                        System.out.println ("set the cursor owner: " + context.ppeer);
                                        System.out.println ("cursor position in AData: " + cursorOffset);
                                    }
                                } else {
                                    my_equation.setCursorOwner ((Box) context.ppeer.getLastChild ());

                                    // cursor is on the last child...
                                    if (debug) {
                                        System.out.println ("set the cursor owner: " + context.ppeer.getLastChild ());
                                    }
                                }
                            }

                            context.processPIInData (piValues, piOffsets, sequence_string);

                            if (context.ppeer != null) {
                                context.ppeer.processPIInData (piValues, piOffsets, sequence_string);
                            }
                        } else if (piData.indexOf ("<?hlstart?>") > -1 && piData.indexOf ("<?hlend?>") > -1) {
                            // this branch covers real HL,
                            // i.e. a startHL followed by endHL

                            if (context.ppeer != null &&
                                context.ppeer.my_view instanceof EEquation) {

                                EEquation my_equation = (EEquation) context.ppeer.my_view;

                                // select the context
                                context.ppeer.setReverseVideoRecursive (true);
                                my_equation.haveSelection = true;
                                my_equation.leftmostSelection = context.ppeer;
                                my_equation.rightmostSelection = context.ppeer;

                                if (debug) {
                                    System.out.println ("select part of the data: " + context.ppeer);
                                }
                            }

                            context.processPIInData (piValues, piOffsets, sequence_string);

                            if (context.ppeer != null) {
                                context.ppeer.processPIInData (piValues, piOffsets, sequence_string);
                            }
                        } else if (piData.indexOf ("<?hlstart?>") > -1) {
                            // this branch covers the case where there is a
                            // startHL, but no endHL

                            if (context.ppeer != null &&
                                context.ppeer.my_view instanceof EEquation) {

                                EEquation my_equation = (EEquation) context.ppeer.my_view;

                                // set the context
                                context.ppeer.setReverseVideoRecursive (true);
                                my_equation.haveSelection = true;
                                my_equation.leftmostSelection = context.ppeer;
                                inHLMode = true;

                                if (debug) {
                                    System.out.println ("in parseSequence()...");
                                    System.out.println ("select the start of selection: " + context.ppeer);
                                }
                            }

                            context.processPIInData (piValues, piOffsets, sequence_string);

                            if (context.ppeer != null) {
                                context.ppeer.processPIInData (piValues, piOffsets, sequence_string);
                            }
                        } else if (piData.indexOf ("<?hlend?>") > -1) {
                            // this branch covers the case where there is a
                            // endHL, but no startHL

                            if (context.ppeer != null &&
                                context.ppeer.my_view instanceof EEquation) {

                                EEquation my_equation = (EEquation) context.ppeer.my_view;

                                // if there is a child, set the cursor to be on there
                                int num_children = context.ppeer.getNumChildren ();

                                if (num_children == 0) {
                                    // set the context
                                    context.ppeer.setReverseVideo (true);
                                    my_equation.rightmostSelection = context.ppeer;

                                    System.out.println ("in parseSequence()...");
                                    System.out.println ("select the end of selection: " + context.ppeer);
                                }

                                // turn highlighting off
                                inHLMode = false;
                            }

                            context.processPIInData (piValues, piOffsets, sequence_string);

                            if (context.ppeer != null) {
                                context.ppeer.processPIInData (piValues, piOffsets, sequence_string);
                            }
                        } else {
                            context.processPIInData (piValues, piOffsets, sequence_string);

                            if (context.ppeer != null) {
                                context.ppeer.processPIInData (piValues, piOffsets, sequence_string);
                            }
                        }

                        // Emptied so the same PIs are not applied again to an enclosing element
                        // when its end tag is reached.
                        piData = "";
                        piValues.removeAllElements();
                        piOffsets.removeAllElements();
                    }

                    // For small cleanups of data to be entered into structure
                    if (sequence_string.length() != 0) {
                        // drop one leading and one trailing space
                        if ((sequence_string.length () > 1) && (sequence_string.charAt(0) == ' ')) {
                            sequence_string = sequence_string.substring(1);
                        }

                        if ((sequence_string.length () > 1) &&
                            (sequence_string.charAt(sequence_string.length ()-1) == ' ')) {
                            sequence_string = sequence_string.substring(0,sequence_string.length()-1);
                        }
                    }

                    context.addData(sequence_string);

                    // look for existing cursor position or HL setting
                    if (context.ppeer != null &&
                        context.ppeer.my_view instanceof EEquation &&
                        (context.ppeer.getNumChildren () > 0)) {

                        EEquation my_equation = (EEquation) context.ppeer.my_view;

                        // Runs after the data is added. If this element is already highlighted,
                        // its whole subtree is selected and it becomes the right end. While
                        // highlight mode is still open, it becomes the left end instead.
                        if (context.ppeer.isReverseVideo ()) {
                            // this is a modifer that must have
                            // appeared after the PI, or there is
                            // no PI in the current Box when
                            // this situation arose.

                            // expand all selection to full context
                            context.ppeer.setReverseVideoRecursive (true);
                            my_equation.rightmostSelection = context.ppeer;

                            if (debug) {
                                System.out.println ("select full house: " + context.ppeer);
                            }
                        } else if (inHLMode) {
                            // expand all selection to full context
                            context.ppeer.setReverseVideoRecursive (true);
                            my_equation.leftmostSelection = context.ppeer;

                            if (debug) {
                                System.out.println ("select full house: " + context.ppeer);
                            }
                        }
                    }

                    // now we can return (exit the loop)
                    done = true;
                } else {  // we're back to another tag so we pushback and unwind
                    // For small cleanups of data to be entered into structure
                    if (sequence_string.length() != 0) {
                        // drop one leading and one trailing space
                        if ((sequence_string.length () > 1) && (sequence_string.charAt(0) == ' ')) {
                            sequence_string = sequence_string.substring(1);
                        }

                        if ((sequence_string.length () > 1) &&
                            (sequence_string.charAt(sequence_string.length ()-1) == ' ')) {
                            sequence_string = sequence_string.substring(0,sequence_string.length()-1);
                        }

                        context.addData(sequence_string);
                        sequence_string = "";
                    }

                    // unwind the token read after the '<'
                    st.pushBack();

                    // now transfer control to a new Tag handler
                    if (piData != null && piData.length() > 0) {
                        parseTag(context, piData);
                    } else {
                        parseTag(context);
                    }

                    // DO NOT reset the sequence string here...keep on adding
                    // to run till we catch the end_tag from the next pass
                    // through the sequence
                }
                break;
            default:
                sequence_string += t.sval;
                break;
            }
        }

        // context must be a ContentBox. The arity checks run after the body, and name is null only
        // at the root.
        String name = ((ContentBox)context).name;

        if (name != null) {
            if ((name.equals ("mfrac") || name.equals ("mroot") || name.equals ("msub") ||
                 name.equals ("msup") || name.equals ("munder") || name.equals ("mover")) &&
                (context.getNumChildren () != 2)) {

                throw new ParseException (("The <" + name + "> element requires exactly " +
                                           "two children"), st);
            }

            if ((name.equals ("msubsup") || name.equals ("munderover")) &&
                (context.getNumChildren()) != 3) {

                throw new ParseException (("The <" + name + "> element requires exactly " +
                                           "three children"), st);
            }

            if ((name.equals ("maction") || name.equals ("mlabeledtr") || name.equals ("mmultiscripts")) &&
                context.getNumChildren() == 0) {

                throw new ParseException (("The <" + name + "> element must contain at " +
                                           "least one child"), st);
            }
        } else {
            // at the root, a trailing cursor PI puts the cursor at the end
            if (context.ppeer == context.my_view.root) {
                // is there any data left? If so, check it for PI
                Token tt = st.nextToken();
                String ending_string = "";

                while (tt != null && tt.ttype != StreamTokenizer.TT_EOF) {
                    ending_string += tt.sval;
                    tt = st.nextToken();
                }

                if (ending_string.startsWith ("<?") &&
                    ending_string.endsWith ("?>")) {
                    // this should only match a Cursor PI, as any other PI should have been dealt with already...
                    if (ending_string.equals ("<?cursor?>") &&
                        context.my_view instanceof EEquation) {

                        EEquation my_equation = (EEquation) context.my_view;

                        // set the cursor on the last thing...
                        my_equation.setCursorOwner (context.ppeer);

                        //we better set this to false so that it won't get dinked
                        my_equation.setCursorAtBegin (false);
                    }
                }
            }
        }
    }

    /**
     * Method to be called to parsing lhs body of a tag until
     * the closing '>' and process the body into a Box
     * element.
     * Note: makeEquiv is only called in corresponding process(empty)_ct
     */
    private void parseTag (Box context) throws ParseException {
        parseTag (context, null);
    }

    /**
     * perform logic to deal with the processing instruction and make sure the cursor is in place
     */
    private void parseTag (Box context, String piData) throws ParseException {
        ContentBox contextcpeerCast = null;
        boolean processCursorPI = false;

        // A non-null argument means PIs preceded this start tag. The field is cleared at once so
        // the same PIs are never attached twice. From here on, piData names the argument, not the
        // field.
        if (piData != null) {
            processCursorPI = true;
            this.piData = "";
        }

        // get the tag name, skipping a namespace prefix
        Token name_tok = st.nextToken();

        if (st.nextToken().ttype == ':') {
            name_tok = st.nextToken();
        } else {
            st.pushBack ();
        }

        if (name_tok.ttype != StreamTokenizer.TT_WORD) {
            throw new ParseException ("missing tag name", st);
        }

        String s1 = name_tok.sval.toLowerCase ();

        // The name is pushed before the attributes are read. parseParam pops it again for "/>",
        // and the matching end tag pops it in parseSequence, so every push has exactly one pop.
        start_tag_stack.push (s1);
        // inHLMode must be set before process_pr or process_ct parses the body. parseSequence
        // reverse-videos each nested element on entry while the flag is on.
        if (processCursorPI &&
            isValidPIOwner (s1) &&
            piData.indexOf ("<?hlstart?>") > -1) {

            // this has to be here or cursor positioning is no good,
            // since process_ or process_empty_ct will call parseSequence()
            inHLMode = true;

            if (debug) {
                System.out.println ("in parseTag()...");
                System.out.println ("start the highlight mode for " + s1);
                System.out.println ("real selection for this node will happen later");
            }
        }

        // here we go table lookup for the tag
        short taskey = MathMLDictionary.getKeyword(s1);

        switch (taskey) {
        case 1: {
            parseParam (context, s1, false);

            if (context.ppeer != null) {
                context.ppeer.setAttributeList (context.getAttributeList ());
            }

            break;
        }

            // box type chart
        case 2:
        case 3:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 72:
        case 73:
        case 343:
        {
            process_pr (context, new ContentBox (context, taskey, -1), s1);

            break;
        }

        case 23: {
            // create new MTable
            contextcpeerCast = new ContentBox (context, taskey, -1);

            // run process_pr to set all attributes, i.e. depth
            process_pr (context, contextcpeerCast, s1);

            // this should wrap all needed elements in MTrs
            wrapMatrixRows (contextcpeerCast.ppeer);

            break;
        }

        case 24:
        case 31: {
            // create new MTr
            contextcpeerCast = new ContentBox (context, taskey, -1);

            // run process_pr to set all attributes, i.e. depth
            process_pr (context, contextcpeerCast, s1);

            // this should wrap all needed elements in MTds
            wrapMatrixCells (contextcpeerCast.ppeer);

            break;
        }

        case 25: {
            // create new MTD
            contextcpeerCast = new ContentBox (context, taskey, -1);

            // run process_pr to set all attributes, i.e. depth
            process_pr (context, contextcpeerCast, s1);

            // check to see if only maligngroups have been encountered
            if (!checkGroupAlignPositions (contextcpeerCast.ppeer)) {
                throw new ParseException ("<maligngroup/> must precede other content in " +
                                          "<mtd>", st);
            }

            break;
        }

        case 70: {
            if (((ContentBox)context).name.equals ("mmultiscripts")) {
                process_pr (context, new ContentBox (context, taskey, -1), s1);
            } else {
                throw new ParseException ("<none/> encountered outside of " +
                                          " mmultiscripts environment", st);
            }

            break;
        }

        case 71: {
            if (((ContentBox)context).name.equals ("mmultiscripts")) {
                process_pr (context, new ContentBox (context, taskey, -1), s1);
            } else {
                throw new ParseException ("<mprescripts/> encountered outside of " +
                                          "mmultiscripts environment", st);
            }

            break;
        }

            // end of box type chart, begin content element chart
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
        case 109:
        case 110:
        case 111: {
            process_empty_ct (context, new ContentBox (context, taskey, 201), s1);

            break;
        }

        case 106:
        case 107:
        case 108:
        case 112:
        case 162:
        case 198: {
            process_empty_ct (context, new ContentBox (context, taskey, 200), s1);

            break;
        }

        case 113:
        case 115:
        case 116:
        case 128:
        case 137:
        case 138:
        case 139:
        case 140:
        case 141:
        case 142:
        case 143:
        case 144:
        case 145:
        case 146:
        case 147:
        case 148:
        case 149:
        case 150:
        case 151:
        case 159:
        case 160:
        case 161:
        case 192:
        case 193:
        case 195:
        case 196:
        case 197:
        case 268:
        case 269:
        case 270:
        case 271:
        case 272:
        case 275:
        case 276:
        case 290:
        case 291:
        case 292:
        case 293:
        case 294:
        case 295:
        case 296:
        case 297:
        case 298:
        case 299:
        case 300:
        case 333:
        case 334:
        case 335: {
            process_empty_ct (context, new ContentBox (context, taskey, 203), s1);

            break;
        }

        case 114: {
            process_sep (context, new ContentBox (context, taskey, 202), s1);

            break;
        }

        case 117:
        case 118:
        case 119:
        case 120:
        case 121:
        case 166:
        case 190:
        case 267:
        case 277:
        case 278:
        case 279:
        case 338: {
            process_empty_ct (context, new ContentBox (context, taskey, 204), s1);

            break;
        }

        case 122:
        case 123:
        case 124:
        case 125:
        case 126:
        case 153:
        case 154:
        case 155:
        case 156:
        case 157:
        case 158:
        case 163:
        case 164:
        case 165:
        case 167:
        case 168:
        case 191:
        case 266:
        case 273:
        case 274:
        case 339: {
            process_empty_ct (context, new ContentBox (context, taskey, 205), s1);

            break;
        }

        case 127:
        case 129:
        case 136:
        case 152: {
            process_empty_ct (context, new ContentBox (context, taskey, 208), s1);

            break;
        }

        case 130:
        case 134:
        case 135: {
            process_empty_ct (context, new ContentBox (context, taskey, 207), s1);

            break;
        }

        case 131:
        case 132:
        case 133: {
            process_empty_ct (context, new ContentBox (context, taskey, 206), s1);

            break;
        }

        case 169:
        case 170:
        case 171:
        case 172:
        case 173:
        case 174:
        case 175:
        case 176:
        case 177:
        case 178:
        case 179:
        case 180:
        case 181:
        case 182:
        case 183:
        case 184:
        case 185:
        case 186:
        case 187:
        case 188:
        case 189:
        case 194:
        case 250:
        case 336:
        case 337:
        case 340:
        case 341:
        case 342: {
            process_ct (context, new ContentBox (context, taskey, 0), s1);

            break;
        }

        case 251:
        case 252:
        case 253:
        case 254:
        case 255:
        case 256:
        case 257:
        case 258:
        case 259:
        case 260:
        case 261:
        case 262:
        case 263:
        case 264:
        case 265: {
            process_empty_ct (context, new ContentBox (context, taskey, 0), s1);

            break;
        }

        default: {
            throw new ParseException (s1 + " is not a valid MathML element", st);
        }
        }

        if (processCursorPI && isValidPIOwner (s1)) {
            Box content_box; // the box for the element just added
            Box content_box_sibling = null; // the immediate previous sibling of content_box

            // the element just added is the last child of context
            if (taskey == 1) {
                content_box = context;
            } else {
                // The previous sibling in the content tree, or null for a first child.
                content_box = context.getChild (context.getNumChildren () - 1);

                // now find its sibling
                content_box_sibling = (Box) content_box.getPreviousSibling (false);
            }

            // Now handle whether we're just going to set the cursor owner or if we're actually
            // adding stuff into the data part of one of the Nodes

            if (piData.indexOf ("<?cursor?>") > -1) {
                // this branch covers the cursor PI,
                // i.e. the cursor PI is not in hl mode

                if (content_box.ppeer != null &&
                    content_box.ppeer.my_view instanceof EEquation) {

                    EEquation my_equation = (EEquation) content_box.ppeer.my_view;

                    // With a previous sibling the cursor sits at the end of that sibling. With
                    // none it sits at the start of the new element.
                    if (content_box_sibling != null &&
                        content_box_sibling.ppeer != null) {

                        my_equation.setCursorOwner (content_box_sibling.ppeer);
                        my_equation.setCursorAtBegin (false);

                        if (debug) {
                            System.out.println ("set the cursor owner: " + content_box_sibling.ppeer);
                            System.out.println ("cursor at begin: false");
                        }
                    } else {
                        my_equation.setCursorOwner (content_box.ppeer);
                        my_equation.setCursorAtBegin (true);

                        if (debug) {
                            System.out.println ("set the cursor owner: " + content_box.ppeer);
                            System.out.println ("cursor at begin: true");
                        }
                    }
                }

                // The marker is cut out and the rest kept as "piBeforeStart" on both trees. Other
                // PIs then survive a round trip. Example: "<?a?><?cursor?>" leaves "<?a?>".
                int i = piData.indexOf ("<?cursor?>");
                String piData_new = piData.substring (0, i) + piData.substring (i + "<?cursor?>".length ());
                content_box.setAttribute ("piBeforeStart", piData_new);

                if (content_box.ppeer != null) {
                    content_box.ppeer.setAttribute ("piBeforeStart", piData_new);
                }
            } else if (piData.indexOf ("<?hlstart?>") > -1) {
                // this branch covers the case where there is a
                // startHL, but no endHL

                if (content_box.ppeer != null &&
                    content_box.ppeer.my_view instanceof EEquation) {

                    EEquation my_equation = (EEquation) content_box.ppeer.my_view;

                    // set the context
                    content_box.ppeer.setReverseVideoRecursive (true);
                    my_equation.haveSelection = true;
                    my_equation.leftmostSelection = content_box.ppeer;

                    if (debug) {
                        System.out.println ("in parseTag()...");
                        System.out.println ("select the start of selection (delayed): " + content_box.ppeer);
                    }
                }

                int i = piData.indexOf ("<?hlstart?>");
                String piData_new = piData.substring (0, i) + piData.substring (i + "<?hlstart?>".length ());
                content_box.setAttribute ("piBeforeStart", piData_new);

                if (content_box.ppeer != null) {
                    content_box.ppeer.setAttribute ("piBeforeStart", piData_new);
                }
            } else if (piData.indexOf ("<?hlend?>") > -1) {
                // this branch covers the case where there is a
                // endHL, but no startHL

                if (content_box.ppeer != null &&
                    content_box.ppeer.my_view instanceof EEquation) {

                    // An end marker makes the previous sibling the right end of the selection and
                    // takes the highlight off the new element and its subtree.
                    EEquation my_equation = (EEquation) content_box.ppeer.my_view;

                    // set the end point
                    if (content_box_sibling != null &&
                        content_box_sibling.ppeer != null) {
                        my_equation.rightmostSelection = content_box_sibling.ppeer;
                    }

                    // turn highlight off
                    content_box.ppeer.setReverseVideoRecursive (false);
                    inHLMode = false;

                    if (debug) {
                        System.out.println ("in parseTag()...");
                        System.out.println ("signal the end of selection: " + content_box_sibling.ppeer);
                    }
                }

                int i = piData.indexOf ("<?hlend?>");
                String piData_new = piData.substring (0, i) + piData.substring (i + "<?hlend?>".length ());
                content_box.setAttribute ("piBeforeStart", piData_new);

                if (content_box.ppeer != null) {
                    content_box.ppeer.setAttribute ("piBeforeStart", piData_new);
                }
            } else {
                // covers everything else: about the PI...

                // this isn't really cursor, so if we got here,
                // we probably won't have cursor anymore
                int i = piData.indexOf ("<?cursor?>");

                if (i > -1) {
                    piData = piData.substring (0, i) + piData.substring (i + "<?cursor?>".length ());
                }

                content_box.setAttribute ("piBeforeStart", piData);

                if (content_box.ppeer != null) {
                    content_box.ppeer.setAttribute ("piBeforeStart", piData);
                }
            }
        }
    }

    /**
     * process_ct method.  Adds a content element to the tree, parses its
     * attributes and body, and builds the matching presentation copy.
     */
    private void process_ct (Box context, ContentBox ccontext, String ctname,
                             boolean empty) throws ParseException {
        ccontext.name = ctname;
        context.addChild (ccontext);

        // check if closed
        boolean closed = parseParam (ccontext, ctname, false);

        if ((closed & ctname.equals ("apply"))) {
            throw new ParseException ("The <apply> element requires at least one child.", st);
        }

        // set paper values
        ccontext.empty = closed;

        // set screen values
        Box contextreticulum = context.ppeer ;  // For screen stuff, get the contextreticulum...
        ContentBox copypeercontext = (ContentBox) ccontext.getCopy ();

        // can now add this child to the contextreticulum
        contextreticulum.addChild (copypeercontext);

        // link the peers
        ccontext.ppeer = copypeercontext; // this should be corresponding
        copypeercontext.cpeer = ccontext; // both ways

        // now make recursive call to handle body if not closed...
        if (!closed) {
            parseSequence (ccontext);

            // add data to copy peer
            copypeercontext.addData (ccontext.getAData ());
        }

        try {
            // A PeerException is turned into a ParseException, so parse reports it and clears the
            // tag stack like any other syntax error.
            PeerConverter.makeEquiv (copypeercontext);
        } catch (PeerException p) {
            throw new ParseException (p.getMessage (), st);
        }
    }

    private void process_ct (Box context, ContentBox ccontext,
                             String ctname) throws ParseException {
        process_ct (context, ccontext, ctname, false);
    }

    /**
     * Both forms reach the same code. Whether the element is closed comes from parseParam, not
     * from the name.
     */
    private void process_empty_ct (Box context, ContentBox ccontext,
                                   String ctname) throws ParseException {
        process_ct (context, ccontext, ctname, true);
    }

    /**
     * process_pr method
     *
     * Here we deal with the tag after it has been validated as a
     * presentation type: parse its params, create the matching
     * presentation box, and parse the body if the tag is not closed.
     */
    private void process_pr (Box context, ContentBox pcontext,
                             String pname) throws ParseException {
        context.addChild (pcontext);
        boolean closed = parseParam (pcontext, pname, false);

        // Only token elements have their text copied to the presentation peer.
        boolean have_pr = false; // true for token elements whose content becomes data
        pcontext.name = pname;
        Box pcontextreticulum = context.ppeer; // make the copy peer
        Box pcontextcpeer = null;

        // depending on the Type set the ppeer correctly
        pcontext.empty = false;

        switch (pcontext.type) {

        case 13: {
            pcontextcpeer = new MFrac (pcontextreticulum);

            break;
        }

        case 14: {
            pcontextcpeer = new MSqrt (pcontextreticulum);

            break;
        }

        case 15: {
            pcontextcpeer = new MRoot (pcontextreticulum);

            break;
        }

        case 16: {
            pcontextcpeer = new MSub (pcontextreticulum);

            break;
        }

        case 17: {
            pcontextcpeer = new MSup (pcontextreticulum);

            break;
        }

        case 12: {
            pcontextcpeer = new MRow (pcontextreticulum);

            break;
        }

        case 27: {
            pcontextcpeer = new MFenced (pcontextreticulum);

            break;
        }

        case 29: {
            pcontextcpeer = new MEnclose (pcontextreticulum);

            break;
        }

        case 2: {
            have_pr = true;
            pcontextcpeer = new MI (pcontextreticulum);

            break;
        }

        case 3: {
            have_pr = true;
            pcontextcpeer = new MN (pcontextreticulum);

            break;
        }

        case 4: {
            have_pr = true;
            pcontextcpeer = new MO (pcontextreticulum);

            break;
        }

        case 6: {
            have_pr = true;
            pcontextcpeer = new MText (pcontextreticulum);

            break;
        }

        case 8: {
            have_pr = true;
            pcontextcpeer = new MS (pcontextreticulum);

            break;
        }

        case 10: {
            pcontextcpeer = new MError (pcontextreticulum);

            break;
        }

        case 9: {
            pcontextcpeer = new MStyle (pcontextreticulum);

            break;
        }

        case 22: {
            pcontextcpeer = new MMultiscripts (pcontextreticulum);

            break;
        }

        case 11: {
            pcontextcpeer = new MPhantom (pcontextreticulum);

            break;
        }

        case 72: {
            pcontext.empty = true;
            pcontextcpeer = new MAlignGroup (pcontextreticulum);

            break;
        }

        case 73: {
            pcontext.empty = true;
            pcontextcpeer = new MAlignMark (pcontextreticulum);

            break;
        }

        case 28: {
            pcontextcpeer = new MPadded (pcontextreticulum);

            break;
        }

        case 23: {
            pcontextcpeer = new MTable (pcontextreticulum);

            break;
        }

        case 24: {
            pcontextcpeer = new MTr (pcontextreticulum);

            break;
        }

        case 25: {
            pcontextcpeer = new MTd (pcontextreticulum);

            break;
        }

        case 31: {
            pcontextcpeer = new MLabeledTr (pcontextreticulum);

            break;
        }

        case 20: {
            pcontextcpeer = new MOver (pcontextreticulum);

            break;
        }

        case 26: {
            pcontextcpeer = new MAction (pcontextreticulum);

            break;
        }

        case 21: {
            pcontextcpeer = new MUnderover (pcontextreticulum);

            break;
        }

        case 19: {
            pcontextcpeer = new MUnder (pcontextreticulum);

            break;
        }

        case 7:
        case 30: {
            pcontext.empty = true;
            pcontextcpeer = new MSpace (pcontextreticulum);

            break;
        }

        case 18: {
            pcontextcpeer = new MSubsup (pcontextreticulum);

            break;
        }

        case 70: {
            pcontext.empty = true;
            pcontextcpeer = new Box (pcontextreticulum);

            break;
        }

        case 71: {
            pcontext.empty = true;
            pcontextcpeer = new Box (pcontextreticulum);

            break;
        }

        case 343: {
            pcontext.empty = true;
            pcontextcpeer = new Template (pcontextreticulum);
            Document my_document = pcontextreticulum.getOwnerDocument ();

            if (my_document instanceof EEquation) {
                ((EEquation)my_document).addTemplate ((Template) pcontextcpeer);
            }

            break;
        }

        default: {
            break;
        }
        }

        // now the pcontext and pcontextcpeer have been made right...
        if (pcontext.type != 71) {
            pcontextreticulum.addChild (pcontextcpeer);
            pcontext.ppeer = pcontextcpeer; // this should be corresponding
            pcontextcpeer.cpeer = pcontext; // both ways
        } else {
            // <mprescripts/> only marks the end of the postscripts in the enclosing MMultiscripts
            ((MMultiscripts)pcontextreticulum).postscripts_done ();

            // the dummy box gets no peer
            pcontext.ppeer = null;
        }

        // Attributes are copied after linking and before the body is parsed. MAction is
        // initialised with them already in place.
        pcontextcpeer.setAttributeList (pcontext.getAttributeList());

        if (pcontext.empty) {
            pcontextcpeer.setEmptyElement (true);
        }

        if (pcontext.type == 26) {
            ((MAction)pcontextcpeer).init ();
        }

        // now recursive call to handle body if not closed
        if (!closed) {
            parseSequence (pcontext); // should grab all the contents

            // whether we have something inside or not, we should only add data if we have the flag set!
            if (have_pr) {
                pcontextcpeer.addData (pcontext.getAData());
            }
        }
    }

    /**
     * Method for handling the empty <sep/> element: its params are
     * parsed and "<sep/>" is added to the data of the context.
     */
    private void process_sep (Box context, ContentBox msepcontext,
                              String msepname) throws ParseException {
        // With empty set, parseParam accepts only "<sep .../>" and pops the pushed name. The
        // separator is kept as literal text in the enclosing data.
        parseParam (msepcontext, msepname, true);

        // add the faked out data
        context.addData ("<sep/>");
    }

    /**
     * Each "&name;" is replaced by EntityNames.get(name). An '&' with no later ';' is dropped
     * together with the character after it, so "a&bc" becomes "ac".
     */
    private String toUnicode (String text) {
        // replace entity references with their characters
        StringBuffer buffer = new StringBuffer ();

        for (int i = 0; i < text.length (); i++) {
            char c = text.charAt (i);

            if (c == '&') {
                int j = text.indexOf (';', i);

                if (j  > 0) {
                    String entityName = text.substring (i + 1, j);

                    buffer.append (EntityNames.get (entityName));
                    i = j;
                } else {
                    i++;
                }
            } else {
                buffer.append (c);
            }
        }

        return buffer.toString ();
    }

    /**
     * Method to test children of MTable and wrap those not MTrs in them.
     * Each new MTr gets its cells wrapped in MTds as well.
     * Takes in a ppeer to begin the search.
     */
    private void wrapMatrixRows (Box box) {
        for (int i = 0; i < box.getNumChildren(); i++) {
            if (!(box.getChild (i) instanceof MTr)) {
                Box child = box.removeChildAt (i);
                MTr newChildContainer = new MTr (box);
                child.setParent (newChildContainer);
                newChildContainer.addChild(child);
                wrapMatrixCells (newChildContainer);

                box.insertChildAt (newChildContainer, i);
            }
        }
    }

    /**
     * Method to test children of MTr and wrap those not MTds in them.
     * <mtr><mi>1</mi></mtr> becomes <mtr><mtd><mi>1</mi></mtd></mtr>...
     * Takes in a ppeer to begin the search.
     */
    private void wrapMatrixCells (Box box) {
        for (int i = 0; i < box.getNumChildren(); i++) {
            if (!(box.getChild (i) instanceof MTd)) {
                Box child = box.removeChildAt (i);
                MTd newChildContainer = new MTd (box);
                child.setParent (newChildContainer);
                newChildContainer.addChild(child);

                box.insertChildAt (newChildContainer, i);
            }
        }
    }

    /**
     * Checks that, if the cell contains any maligngroup, a maligngroup
     * comes first in it.
     */
    private boolean checkGroupAlignPositions (Box box) {
        for (int i = 0; i < box.getNumChildren(); i++) {
            // if any child or sub-child is a maligngroup, the first
            // child must lead with one
            if (hasAlignGroups (box.getChild (i))) {
                return isAlignGroupFirst(box.getChild (0));
            }
        }

        return true;
    }

    private boolean hasAlignGroups (Box box) {
        if (box instanceof MAlignGroup) return true;

        for (int i = 0; i < box.getNumChildren(); i++) {
            if (hasAlignGroups (box.getChild (i))) {
                return true;
            }
        }

        return false;
    }

    private boolean isAlignGroupFirst (Box box) {
        if (box instanceof MAlignGroup) return true;

        if (box.getNumChildren() > 0) return isAlignGroupFirst(box.getChild (0));

        return false;
    }

    /**
     * The style text is copied to the peer as is. It is split into rules only if nothing but
     * whitespace comes before the first '{' or there is no '{'. Example: "color:red" and
     * "{color:red}" are handled, and "a{color:red}" is not.
     */
    private void processCSS (Box context) {
        String css = context.getExplicitAttribute ((short) 65);

        if (css == null || css.length() == 0) {
            return;
        }

        context.ppeer.setAttributeByKey ((short) 65, css);

        // only plain declarations are handled: nothing but whitespace may precede a '{'
        int bracket = css.indexOf ("{");
        boolean defnsInStyle = true;

        for (int i = 0; i < bracket; i++) {
            if (!Character.isWhitespace (css.charAt (i))) {
                defnsInStyle = false;

                break;
            }
        }

        if (!defnsInStyle) return;

        // handle each ';'-separated rule
        int indexLast = 0;
        int indexNext = css.indexOf (";");

        while (indexNext > 0) {
            String rule = css.substring (indexLast, indexNext);
            indexLast = indexNext + 1;
            indexNext = css.indexOf (";", indexNext + 1);
            processCSSRule (context, rule);
        }

        processCSSRule (context, css.substring (indexLast));
    }

    /**
     * Property names are case-sensitive, and unknown ones are ignored.
     */
    private void processCSSRule (Box context, String rule) {
        rule = normalizeRule (rule);

        String property = "", value = "";

        if (rule.length() > 0) {
            int pivot = rule.indexOf (":");
            property = rule.substring (0, pivot);
            value = rule.substring (pivot + 1);
        }

        if (property.equals ("font-family")) {
            context.ppeer.attributeEnvironment.setAttribute ((short) 3, value);
        } else if (property.equals ("font-style")) {
            if ("oblique".equals (value)) {
                value = "italic";
            }

            context.ppeer.attributeEnvironment.setAttribute ((short) 2, value);
        } else if (property.equals ("font-weight")) {
            // "lighter" and the weights 100 to 400 map to normal. Other values, such as "bold" or
            // "700", pass through unchanged.
            if ("lighter".equals (value) || "100".equals (value) ||
                "200".equals (value) || "300".equals (value) || "400".equals (value)) {
                value = "normal";
            }

            context.ppeer.attributeEnvironment.setAttribute ((short) 1, value);
        } else if (property.equals ("font-size")) {
            context.ppeer.attributeEnvironment.setAttribute ((short) 0, value);
        } else if (property.equals ("color")) {
            context.ppeer.attributeEnvironment.setAttribute ((short) 4, value);
        } else if (property.equals ("background")) {
            context.ppeer.attributeEnvironment.setAttribute ((short) 17, value);
        } else if (property.equals ("display")) {
            // anything but inline is shown as a block
            String display = "inline".equals (value) ? "false" : "true";
            context.ppeer.attributeEnvironment.setAttribute ((short) 21, display);
        }
    }

    private String normalizeRule (String rule) {
        if (rule == null) return "";

        int colon = rule.indexOf (":");

        // start in front of it
        if (colon == -1) return "";

        int index_plus_one_before = colon - 1;
        boolean no_go = false;
        boolean done = false;
        StringBuffer ster = new StringBuffer ();

        while (index_plus_one_before > -1 && !done) {
            char c = rule.charAt (index_plus_one_before);

            if (!Character.isWhitespace (c) && !no_go) {
                no_go = true;
            }

            if ((Character.isWhitespace (c) || c == '{') && no_go) {
                done = true;
            }

            if (no_go && !done) {
                ster.insert (0, c);
            }

            index_plus_one_before--;
        }

        // the property name was only whitespace
        if (index_plus_one_before == -1 && !no_go) return "";

        // now for the value side
        ster.append (':');

        int index_plus_one_after = colon + 1;

        // trim whitespace
        while (index_plus_one_after < rule.length () &&
               Character.isWhitespace (rule.charAt (index_plus_one_after))) {

            index_plus_one_after++;
        }

        if (index_plus_one_after == rule.length ()) return "";

        // first value char
        int mark = index_plus_one_after;
        index_plus_one_after = rule.length () - 1;

        // now trim the deadwood from the end...
        while (rule.charAt (index_plus_one_after) == '}' || Character.isWhitespace (rule.charAt (index_plus_one_after))) {
            if (rule.charAt (index_plus_one_after) == ':') break;
            index_plus_one_after--;
        }

        if (rule.charAt (index_plus_one_after) == ':') {
            // fell to the end, a colon at the start and no printing characters in between
            return "";
        }

        index_plus_one_after++;

        ster.append (rule.substring (mark, index_plus_one_after));

        return ster.toString ();
    }

    /* elements that may own a processing instruction */
    private boolean isValidPIOwner (String tagName) {
        switch (MathMLDictionary.getKeyword (tagName)) {

        case 1:
        case 2:
        case 3:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 71:
        case 72:
        case 73:
        case 343: {
            return true;
        }

        default: {
            return false; // no one else can own a cursor PI
        }
        }
    }
}
