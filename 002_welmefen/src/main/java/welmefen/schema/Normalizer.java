package welmefen.schema;

import welmefen.action.SyntaxInfo;
import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorFormInfo;
import welmefen.constants.OperatorProperty;
import welmefen.constants.SemanticConstants;
import welmefen.constants.TNormalizationException;
import welmefen.editor.Cursor;
import welmefen.editor.Template;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.parser.mathml.PrimaryRuleSet;
import welmefen.util.BoxUtilities;
import welmefen.util.IntSet;

/**
 * This class does normalization of a box tree.
 * Has only static members.
 */
public class Normalizer implements ActionConstants, AttributeConstants, SemanticConstants {
    /**
     * Counts precedence wraps across one whole normalize call; see precedenceParse.
     */
    private static int recursionDepth = 0;
    
    /**
     * Used by isValidFunctionName along with the dictionary's function names.
     */
    private static String[] functionNameList ={"f", "g"};
    
    /**
     * Normalize the tree with the default sensitivity of 3.
     *
     * @param root the box at the root
     */
    public static final void normalize(Box root)
    throws TNormalizationException
    {
        // At sensitivity 3, normalization errors are thrown to the caller.
        normalize(root,3);
    }
    
    /**
     * Normalize the tree
     *
     * @param root the box at the root
     * @param sensitivity errors are only discarded when this is above 3
     */
    public static final void normalize( Box root, int sensitivity )
    throws TNormalizationException
    {
        int n;
        
        // encapsulate the children of a plain box into an MRow,
        // unless it already has a single MRow child
        n =root.getNumChildren();
        // The exact class name is compared, so subclasses of Box are never wrapped here. No
        // children means no wrapping.
        if (root.getClass().getName().equals("welmefen.schema.Box") &&
                (n > 1 || n == 1 && !(root.getChild(0) instanceof MRow))){
            encapsulateChildrenIntoSubrow(root,0,n-1);
        }
        
        // remove unneeded MRow wrappers
        stripWrappers(root);
        // remove or convert whitespace identifiers
        processWhitespace(root, sensitivity);
        // assign semantic types, forms and precedences
        try {
            // At sensitivity above 3 a failure leaves the rest of the tree untyped, because the
            // exception ends the walk where it occurred.
            setChildSemantics(root, sensitivity);
        } catch (TNormalizationException nne) {
            if (sensitivity <= 3) {
                throw nne;
            }
            else {
                debugLog("+++++++++ discarding scs error");
            }
        }
        // These use the semantic forms just set, so they must follow setChildSemantics.
        functionCheck(root);
        // Only sensitivity 4 skips flagging; 5 still flags.
        if (sensitivity != 4) {
            flagFunctions(root);
        }
        // then fix markup problems such as empty scripts
        fixMarkupProblems(root,sensitivity);
        
        // group integrals with their differentials
        wrapIntegral(root);
        
        // The counter is static and shared by the whole tree, so it must be reset before each
        // pass.
        recursionDepth = 0;  // initialize recursion counter
        
         // recursively descend the tree doing any required normalizations.
        try {
            // normalizeNodes needs the fence types set by setChildSemantics and the rows built by
            // the earlier steps.
            normalizeNodes(root, sensitivity);
        } catch (TNormalizationException nne) {
            if (sensitivity <= 3) {
                throw nne;
            }
            else {
                debugLog("+++++++++ handling nn error" + nne.getString());
            }
        }
    }
    
    private static final Cursor getCursor(Box box)
    {
        // The owner document must be an Equation or the cast fails. A null owner gives null.
        Equation e = (Equation)box.getOwnerDocument();
        if (e instanceof EEquation)
            return ((EEquation)e).getECursor();
        else
            return null;
    }
    
    private static final boolean arePostfixOperatorSiblings(Box leftsib,Box rightsib){
        // A postfix reading needs an operand on the left and none on the right;
        // arePrefixOperatorSiblings is the mirror case.
        return isLeftOperand(leftsib)&&!isRightOperand(rightsib);
    }
    
    private static final boolean arePrefixOperatorSiblings(Box leftsib,Box rightsib){
        return isRightOperand(rightsib)&&!isLeftOperand(leftsib);
    }
    
    private static final void checkMRowEmbedding(Box root)
    throws TNormalizationException
    {
        int n;
        
        n = root.getNumChildren();
        // A single child, of any class, is left unwrapped.
        if (n>1){
            encapsulateChildrenIntoSubrow(root,0,n-1);
        }
    }
    
    /**
     * Decide which ambiguous fences (such as "|") in a row open and
     * which close, trying the pairings with backtracking.
     *
     * @param root the MRow containing the fences not processed yet.
     * @return true when a consistent pairing was found
     */
    private static final boolean disambiguateFences(Box root)
    {
        int n;
        int i, j;
        
        // Only type 6 (ambiguous) fences take part; 2 and 3 set by an earlier pairing are skipped.
        // So each recursive call starts at the first still-unpaired fence.
        n = root.getNumChildren();
        // advance till an ambiguous fence is found
        for (i = 0; ((i < n)&&(root.getChild(i).getSemanticType()!=6)); i++) {
        }
        if (i >= n) {
            return true;
        }
        while (true) {
            // advance till the next ambiguous fence is found
            for (j = i + 1; ((j < n)&&(root.getChild(j).getSemanticType()!=6)); j++) {
            }
            if (j >= n) {
                // no more fences to pair with
                break;
            }
            // isValidAtom needs an operand between the two fences, so adjacent bars "||" are never
            // paired with each other.
            if (isValidAtom(root, i+1, j-1)) {
                // tentatively take this pair as open and close fence
                root.getChild(i).setSemanticType(2);
                root.getChild(j).setSemanticType(3);
                // Success only comes when no type 6 fence is left. A row with an odd number of
                // ambiguous fences therefore always ends in false.
                if (disambiguateFences(root)) {
                    return true;        //   if true, i.e. success, cascade up with success
                }
            }
            // reset the assumption and move on to the next candidate
            root.getChild(i).setSemanticType(6);  // restore to original
            root.getChild(j).setSemanticType(6);   //restore original
            // On failure the candidate j becomes the next opening fence. The old i stays type 6,
            // so the recursive calls meet it again.
            i = j;
        }
        return false;
    }
    
    /**
     * Move the children from startfrompos to endatpos into a new MRow
     * that takes their place.
     */
    private static final void encapsulateChildrenIntoSubrow(Box root, int startfrompos, int endatpos)
    {
        int i;
        Box p;
        Box c;
        boolean isReverse;
        
        // A range that spans an entire MRow is a no-op, which stops a row from being wrapped into
        // itself. In a row of 4, range 0..3 returns, while range 1..2 leaves 3 children.
        if (root instanceof MRow && startfrompos <= 0
        && endatpos+1 >= root.getNumChildren()) {
            return;		// nothing to do
        }
        
        p = new MRow(root);
        // The back pointer comes from the last child of the range.
        p.backPtr = root.getChild(endatpos).getBackPtr();
        isReverse = true;
        for (i = startfrompos; i <= endatpos; i++) {
            // Always take from startfrompos, since each removal shifts the rest left.
            c = root.getChild(startfrompos);
            root.removeChildAt(startfrompos);
            p.addChild(c);
            // The new row is in reverse video only if every moved child was.
            isReverse = isReverse && c.isReverseVideo();
        }
        // The new row replaces the range at the same index.
        root.insertChildAt(p, startfrompos);
        // The new row acts as an operand in later passes.
        p.setSemanticType(5);
        p.setSyntaxInfo(new SyntaxInfo(2));
        if (isReverse){
            p.setReverseVideo(true);
        }
    }
    
    /**
     * Group integral operators with their integrand up to the differential.
     */
    public static void wrapIntegral(Box root)
    {
        Box child, p, first;
        int n;
        int i, j, start;
        
        n = root.getNumChildren();
        // n is reread each pass because wrapping shrinks the row.
        for (i = 0; i < n; n = root.getNumChildren(), i++) {
            child = root.getChild(i);
            if (child instanceof MRow) {
                wrapIntegral(child);
            }
            if (PrimaryRuleSet.isIntegralOperator(child)) {
                start = i;
                for (j = start + 1; j < n; j++) {
                    p = root.getChild(j);
                    // the differential (dictionary keyword 131 or a plain "d") ends the integral
                    if (p instanceof MO && (MathMLDictionary.getAnyKeyword(p.getUData()) == 131
                            || p.getUData().equals("d"))) {
                        // A differential as the last child has nothing after it to take in, so
                        // nothing is wrapped and the search goes on. Otherwise the wrap includes
                        // the variable after the "d".
                        if (j < n - 1) {
                            encapsulateChildrenIntoSubrow(root, start, j + 1);
                            break;
                        }
                    } else if (p instanceof MRow) {
                        wrapIntegral(p);
                        first = p.getChild(0);
                        if (first instanceof MO && (MathMLDictionary.getAnyKeyword(first.getUData()) == 131
                                || first.getUData().equals("d"))) {
                            // A row that starts with the differential ends the integral and is
                            // wrapped in whole.
                            encapsulateChildrenIntoSubrow(root, start, j);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * When the third child of the row is an MSubsup, move the first two
     * children together with the core operator of the script base into a
     * new row that becomes the base of the script.
     */
    private static final void subSupFenced(Box root)
    {
        Box m;
        Box o;
        Box o2;
        Box p;
        Box argument;
        
        // The row must have at least three children, which both callers ensure.
        if (!(root.getChild(2) instanceof MSubsup)) {
            return;
        }
        m = (MSubsup) root.removeChildAt(2);
        o2 = root.removeChildAt(1); // reverse order to keep the indices valid
        o = root.removeChildAt(0);
        argument = m.removeChildAt(0);
        // Only the MO reached along first children is kept, as a copy. The rest of the old base is
        // not put back.
        while (!(argument instanceof MO)) {
            // descend until an MO is found
            argument = argument.getChild(0).getCopy();
        }
        p = new MRow(m);
        // Reverse video follows the middle child only.
        p.setReverseVideo(o2.isReverseVideo());
        p.addChild(o);
        p.addChild(o2);
        p.addChild(argument);
        m.insertChildAt(p, 0);
        root.insertChildAt(m, 0);
        m.setSemanticType(5);
        p.setSemanticType(5);
        m.setSemanticForm(0);
    }
    
    /**
     * Mark function names that are followed by an invisible apply function
     * operator as functions.
     *
     * @param root The box at where to start looking
     */
    private static final void flagFunctions(Box root)
    {
        Box p, p2;
        int n;
        int i;
        
        n =root.getNumChildren();
        for (i=0;i<n;i++){
             p =root.getChild(i);
            // For the last child, p2 lies past the end; the instanceof test rejects it.
            p2 =root.getChild(i+1);
            if (isFunctionName(p) &&
                    p2 instanceof MO &&
                    p2!=null &&
                    p2.getUData().equals(String.valueOf('\u2061'))){
                p.setSyntaxInfo(new SyntaxInfo(3));
            }
            // Every child is recursed into, flagged or not.
            flagFunctions(p);
        }
    }
    
    /**
     * Convert prefix identifiers into function operators and remove
     * superfluous apply function operators, recursively.
     */
    private static final void functionCheck(Box box) {
        Box runnar = null,
                nextsib = null,
                auxsib = null;
        Box parent = null;
        
        // The count is reread each pass, since children are removed during the loop.
        for (int i = 0; i < box.getNumChildren(); i++) {
            runnar = box.getChild(i);
            
            if (runnar instanceof MI) {
                if (runnar.getSemanticForm() == 2) {
                    
                    nextsib =
                            (i + 1 < box.getNumChildren()) ? box.getChild(i + 1) : null;
                    if ((nextsib != null) && (nextsib instanceof MO)
                    && (nextsib.getUData().equals(String.valueOf('\u2061')))) {
                        parent = nextsib.getParent();
                        int i_aux = 1;
                        auxsib = parent.getChild(nextsib.getBoxID() + i_aux);
                        while ((auxsib != null) && (auxsib.isSpaceLike())) {
                            i_aux++;
                            auxsib = box.getChild(nextsib.getBoxID() + i_aux);
                        }
                        // Any non-space box after the apply function ends the whole method for
                        // this box, not just this child. Later siblings are then neither converted
                        // nor recursed into.
                        if (auxsib != null) {
                            // something came after, so leave it alone
                            return;
                        }
                        // remove the invisible apply function operator
                        parent.removeChildAt(nextsib.getBoxID());
                    } else if((nextsib!=null)&&((nextsib.getUData().equals(")"))||(nextsib.getSemanticForm() == 1))) {
                        // Likewise a following ")" or infix operator ends the method for the whole
                        // box.
                        return;
                    }
                    
                    // convert to an MO containing the function name
                    MO aux = new MO(box);
                    aux.backPtr = box;
                    aux.setReverseVideo(runnar.isReverseVideo());
                    aux.my_view = runnar.my_view;
                    aux.setAttributeList(runnar.attributeList);
                    aux.udata = runnar.udata;
                    aux.adata = runnar.adata;
                    aux.semantic_type = runnar.semantic_type;
                    aux.semantic_form = runnar.semantic_form;
                    aux.semantic_prec = runnar.semantic_prec;
                    
                    if ("lim".equals(aux.getAData())) {
                        aux.setSyntaxInfo(new SyntaxInfo(1));
                    } else {
                        aux.setSyntaxInfo(new SyntaxInfo(3));
                    }
                    box.setChild(aux, i);
                    propagateEmbellishedOpStatus(aux);
                }
            } else if ((runnar.isEmbellishedOp()) &&
                    (runnar.getSemanticForm() == 2)) {
                // remove an apply function operator after a prefix operator
                nextsib =
                        (i + 1 < box.getNumChildren()) ? box.getChild(i + 1) : null;
                // An apply function after a prefix operator is dropped whatever follows it.
                if ((nextsib != null) && (nextsib instanceof MO)
                && (nextsib.getUData().equals(String.valueOf('\u2061')))) {
                    box.removeChildAt(i + 1);
                }
            } else if (
                    (runnar.getNextSibling() == null) && // a trailing apply function operator
                    (runnar.getUData().equals(String.valueOf('\u2061')))) {
                // Removing the last child ends the loop naturally.
                box.removeChild(runnar);
            } else if ((runnar.children != null) && (runnar.children.size() > 0)) {
                // Recursion happens only in this last branch. Boxes matched by an earlier branch
                // are not descended into.
                functionCheck(runnar);         // recursively visit children
            }
        }
    }
    /**
     * Propagate the embellished operator status and semantics to the parents
     *
     * @param aux the core operator
     */
    private static final void propagateEmbellishedOpStatus(Box aux) {
        Box last = aux;
        // Every ancestor that passes parentCheck takes over the core operator's semantics. An
        // apply function right after any of them is removed.
        while (BoxUtilities.parentCheck(last, true)) {
            Box my_parent = last.getParent();
            
            my_parent.embellished_op = true;
            my_parent.semantic_type = aux.semantic_type;
            my_parent.semantic_form = aux.semantic_form;
            my_parent.semantic_prec = aux.semantic_prec;
            Box parent_sib = (Box) my_parent.getNextSibling(false);
            if ((parent_sib != null) && (parent_sib instanceof MO)
            && (parent_sib.getUData().equals(String.valueOf('\u2061')))) {
                Box sibling_parent = parent_sib.getParent();
                sibling_parent.removeChildAt(parent_sib.getBoxID());
            }
            last = my_parent;
        }
    }
    
    /**
     * Group trigonometric powers such as sin^n with the operand that follows.
     */
    private static final void wrapTrigPowers(Box root)
    {
        Box p, p2, mw;
        int n;
        int i, j;
        
        Box tempbox;
        
        n = root.getNumChildren();
        for (i = 0; i <n-1;i++)  {
            p =root.getChild(i);
            // Skip spacelike elements
            while(p.isSpaceLike() && (i < n-2)){
                i ++;
                p = root.getChild(i);
            }
            j = 1;
            p2 = root.getChild(i+j);
            while (p2.isSpaceLike() && (i+j<n-1)){
                j ++;
                p2 = root.getChild(i+j);
            }
            if(PrimaryRuleSet.isTrigPower(p) && p2.getSemanticType() == 5){
                if(p2 instanceof MI || p2 instanceof MN){
                    mw = new MRow(root);
                    tempbox = p2;
                    // Consecutive identifiers and numbers become one argument row, so sin^2 x y
                    // groups x and y together.
                    while ((tempbox instanceof MI || tempbox instanceof MN) &&
                            (i+j<root.getNumChildren())) {
                        mw.addChild(root.removeChildAt(i+j));
                        tempbox =root.getChild(i+j);
                    }
                    root.insertChildAt( mw, i+j);
                    fixWrapperMRow(p, mw);
                }
                else {
                    fixWrapperMRow(p, p2);
                }
                // The row changed size, so the bound is reread.
                n = root.getNumChildren();
             }
        }
    }

    /**
     * Insert invisible apply function operators after function names and
     * group functions with their arguments.
     */
    private static final void insertApplyFunction(Box root)
    {
        Box p, p2, mw;
        int n;
        int i, j;
        
        Box tempbox;
        
        n = root.getNumChildren();
        for (i = 0; i <n-1;i++)  {
            p =root.getChild(i);
            // Skip spacelike elements
            while(p.isSpaceLike() && (i < n-2)){
                i ++;
                p = root.getChild(i);
            }
            j = 1;
            p2 = root.getChild(i+j);
            while (p2.isSpaceLike() && (i+j<n-1)){
                j ++;
                p2 = root.getChild(i+j);
            }
            // The four cases are f(x), a function name before a paren, a function name before an
            // absolute-value-like box, and a fenced prefix function before an operand.
            if( isSimpleFunctionForm(p, p2) ||
                    (isFunctionName(p) && isMetaLParen(p2)) ||
                    (isFunctionName(p) && PrimaryRuleSet.isAbslike(p2)) ||
                    (isComplexPrefixFunction(p) && p2.getSemanticType() == 5)){
                p.setSemanticForm(2);
                p.setSyntaxInfo(new SyntaxInfo(3));
                // make an invisible MO to be the second position
                Box q = new MO(root);
                q.backPtr = p.getBackPtr();
                q.setReverseVideo(p.isReverseVideo());
                q.setSemanticType(1);
                q.setSemanticForm(1);
                q.setSemanticPrecedence(OperatorDictionary.simpleLookUp('\u2061').precedence);
                q.setUData(String.valueOf('\u2061'));
                q.setAData("&ApplyFunction;");
                // The apply function goes right after p, before any spaces. The i++ makes the loop
                // step past it.
                root.insertChildAt(q, i+1);
                n++;
                i++; 
                // After this, p, the apply function, any spaces and p2 may sit in one new row.
                fixWrapperMRow(p, p2);
                n = root.getNumChildren();
            }
            else if((p instanceof MI) &&
                    (p2 instanceof MO) &&
                    p2.getUData().equals(String.valueOf('\u2061'))){
                // The MI already has an apply function; skip it and any spaces to find the
                // argument.
                j++;
                p2 = root.getChild(i+j);
                while (p2 != null && p2.isSpaceLike() && (i+j<root.getNumChildren()-1)){
                    j ++;
                    p2 = root.getChild(i+j);
                }
                if (p2 != null && p2.getSemanticType()==5){
                    if(p2 instanceof MI || p2 instanceof MN){
                        mw = new MRow(root);
                        tempbox = p2;
                        while ((tempbox instanceof MI || tempbox instanceof MN) &&
                                (i+j<root.getNumChildren())) {
                            mw.addChild(root.removeChildAt(i+j));
                            tempbox =root.getChild(i+j);
                        }
                        root.insertChildAt( mw, i+j);
                        fixWrapperMRow(p, mw);
                    }
                    else {
                        fixWrapperMRow(p, p2);
                    }
                    n = root.getNumChildren();
                }
            }
            // prefix function operators followed by their argument
            else if((p instanceof MO) &&
                    BoxUtilities.isAutoFunctionName(p.getUData()) &&
                    p.getSemanticForm()==2 &&
                    ( (isMetaLParen(p2))||
                        (p2.getSemanticType() == 5) &&
                        !isFunctionName(p2)
                    )
                ){
                // Runs of MI and MN are gathered into one argument row first, as in the branches
                // above.
                if(p2 instanceof MI || p2 instanceof MN){
                    mw = new MRow(root);
                    tempbox = p2;
                    while ((tempbox instanceof MI || tempbox instanceof MN) &&
                            (i+j<root.getNumChildren())) {
                        mw.addChild(root.removeChildAt(i+j));
                        tempbox =root.getChild(i+j);
                    }
                    root.insertChildAt( mw, i+j);
                    fixWrapperMRow(p, mw);
                }
                else {
                    fixWrapperMRow(p, p2);
                }
                n = root.getNumChildren();
            }
        }
    }
    
    private static final void insertInvisibleTimes(Box root){
        Box p, p2;
        int i,j,n;
        Box invistimesbox;
        
        n = root.getNumChildren();
        for (i = 0; i <n-1;i++)  {
            p =root.getChild(i);
            // Skip spacelike elements
            while(p.isSpaceLike() && (i < n-2)){
                i ++;
                p = root.getChild(i);
            }
            j = 1;
            p2 = root.getChild(i+j);
            while (p2.isSpaceLike() && (i+j<n-1)){
                j ++;
                p2 = root.getChild(i+j);
            }
            // A mixed number such as 2 followed by 3/10, or a repeating decimal, gets no invisible
            // times.
            if(isMixedNumberSymbol(p, p2)||isRepeatingDecimal(p, p2))
                continue;
            if (p.getSemanticType() == 5&&p2.getSemanticType() == 5){
                // hack: attempt to handle forall and exists
                if (isForallOrExistsExpression(p, p2))
                    continue;
                invistimesbox = new MO(root);
                invistimesbox.backPtr = p.getBackPtr();
                // The inserted operator is in reverse video only if both neighbours are.
                invistimesbox.setReverseVideo(p.isReverseVideo()&&p2.isReverseVideo());
                invistimesbox.setSemanticType(1);
                invistimesbox.setSemanticForm(1);
                invistimesbox.setSemanticPrecedence(OperatorDictionary.simpleLookUp('\u2062').precedence);
                invistimesbox.setUData(String.valueOf('\u2062'));
                invistimesbox.setAData("&InvisibleTimes;");
                invistimesbox.setSyntaxInfo(new SyntaxInfo(1));
                // Inserted right after p, before any spaces. The i++ lets p2 become the next p, so
                // [a, b, c] becomes [a, IT, b, IT, c].
                root.insertChildAt(invistimesbox,i+1);
                n++;
                i++;
            }
        }
    }
    
    private static final boolean isForallOrExistsExpression(Box box1,Box box2){
        // Only exact MRow wrappers are looked through to find the quantifier.
        while ((box1!=null)&&
                (box1.getClass().getName().equals("welmefen.schema.MRow")))
            box1 =box1.getChild(0);
        
        if ((box1 instanceof MO) &&
                (box1.getUData().equals("\u2200"))){
            // The nearest non-whitespace box before box2 must have exactly the text "then&nbsp;"
            // for the forall case, or "for which&nbsp;" for the exists case.
            Box auxbox2 = (box2.getParent().getChild(box2.getBoxID()-1));
            while ((auxbox2!=null)&&(BoxUtilities.isWhiteSpace(auxbox2)))
                auxbox2 = box2.getParent().getChild(auxbox2.getBoxID()-1);
            if (auxbox2.getAData().equals("then&nbsp;"))
                return true;
        }
        else if ((box1 instanceof MO) &&
                (box1.getUData().equals("\u2203"))){
            Box auxbox2 = (box2.getParent().getChild(box2.getBoxID()-1));
            while ((auxbox2!=null)&&(BoxUtilities.isWhiteSpace(auxbox2)))
                auxbox2 = box2.getParent().getChild(auxbox2.getBoxID()-1);
            if (auxbox2.getAData().equals("for which&nbsp;"))
                return true;
        }
        return false;
    }
    
    private static final boolean insureAreInfixOperatorSiblings(Box leftsib, Box op,Box rightsib)
    throws TNormalizationException
    {
        boolean checkleft;
        boolean checkright;
        String infixsiblingString="";
        
        checkleft =isLeftOperand(leftsib);
        checkright=isRightOperand(rightsib);
        if ((!checkleft || !checkright)){
            if ((!checkleft)&&(checkright))
            { infixsiblingString ="its left operand"; }
            if ((checkleft)&&(!checkright))
            { infixsiblingString ="its right operand"; }
            if ((!checkleft)&&(!checkright))
            { infixsiblingString ="both its operands"; }
            tNormalizeError("infix operator seems to be missing "+infixsiblingString,op);
        }
        // Never returns false; a missing operand is reported by the exception.
        return true;
    }
    
    /**
     * Check whether the box is a function name: an MI with a valid function
     * name, or an MSubsup or MUnderover whose base is one.
     *
     * @param box The box to check
     * @return boolean True when this box is a function box
     */
    private static final boolean isFunctionName(Box box)
    {
        if (box instanceof MI &&
                isValidFunctionName(box.getAData()))
            return true;
        // allow if sub/over forms
        if (box instanceof MSubsup || box instanceof MUnderover) {
            // Single-child rows around the base are looked through, so f_1 and sin^2 count as
            // function names. A null box gives false.
            Box child = box.getChild(0);
            while (child != null && child instanceof MRow &&
                    child.getNumChildren() == 1) {
                child = child.getChild(0);
            }
            if (child != null && child instanceof MI &&
                    isValidFunctionName(child.getAData()))
                return true;
        }
        return false;
    }
    
    /**
     * Check that this parenthesized row is made up only of
     * operators, functions or nested such rows
     */
    private static final boolean isComplexPrefixFunction(Box box) {
        if(!(box instanceof MRow)) {
            return false;
        } else {
            // The row must start with "(" and end with ")". "()" with nothing inside qualifies; a
            // one-child row "(" does not.
            if(box.getChild(0) instanceof MO &&
                    box.getChild(0).getUData().equals("(")) {
                if(box.getChild(box.getNumChildren()-1) instanceof MO &&
                        box.getChild(box.getNumChildren()-1).getUData().equals(")")){
                    
                    // check each part inside the parens
                    for(int i = 1; i < box.getNumChildren()-1; i++) {
                        Box aux = box.getChild(i);
                        // Nested rows must themselves be parenthesized prefix functions.
                        if (aux instanceof MRow) {
                            if (!isComplexPrefixFunction(aux)) {
                                return false;
                            }
                        } else if (aux instanceof MSubsup || aux instanceof
                                MUnderover) {
                            Box pchild = aux.getChild(0);
                            while (pchild instanceof MRow &&
                                    pchild.getNumChildren() == 1) {
                                pchild = pchild.getChild(0);
                            }
                            if (!(pchild instanceof MI) ||
                                    pchild.getSyntaxInfo().type !=
                                    3)
                                return false;
                        } else if (!(aux instanceof MI) ||
                                aux.getSyntaxInfo().type != 3) {
                            // Apart from function-flagged identifiers, only operators of type 2 or
                            // 3 are allowed inside.
                            if(!(aux instanceof MO))
                                return false;
                            int oppMLType = PrimaryRuleSet.getOperatorType(aux);
                            if(!(oppMLType == 2 ||
                                    oppMLType == 3))
                                return false;
                        }
                    }
                    
                    // all children were fine.
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    
    /**
     * Check the specified box for whether it looks like a left operand in the
     * current context.
     *
     * @param box The box to check
     * @return boolean Returns TRUE if the box is an operand
     */
    private static final boolean isLeftOperand(Box box)
    {
        if(box == null)
            return false;
        // A null box is never an operand. Close fences and ambiguous fences can end a left
        // operand.
        switch(box.getSemanticType())
        {
            // an operator only if it is postfix
            case 1:
                return (box.getSemanticForm() ==
                3);
            case 3:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * See if a box looks like a meta left paren
     */
    private static final boolean isMetaLParen(Box box) {
        if(box == null)
            return false;
        if(box instanceof MO &&
                box.getUData().equals("(")) {
            return true;
        } else if(!(box instanceof MRow)){
            return false;
        } else {
            // Follows first children down through nested rows.
            return isMetaLParen(box.getChild(0));
        }
    }
    
    /**
     * Check the specified box for whether it looks like a right operand in the
     * current context.
     *
     * @param box The box to check
     * @return boolean Returns TRUE if the box is an operand
     */
    private static final boolean isRightOperand(Box box)
    {
        // Open fences and ambiguous fences can start a right operand; only prefix operators count
        // among operators.
        if(box == null)
            return false;
        switch(box.getSemanticType())
        {
            // an operator only if it is prefix
            case 1:
                return (box.getSemanticForm() ==
                2);
            case 2:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * The children in the given range form a valid atom if they contain
     * no ambiguous fence and at least one operand.
     *
     * @param root The box at where to start looking
     * @param firstchildid The index of the first child.
     * @param lastchildid The index of the last child
     */
    private static final boolean isValidAtom(Box root, int firstchildid, int lastchildid)
    {
        boolean foundoperand;
        boolean foundfence;
        int i;
        
        foundoperand	= false;
        foundfence		= false;
        for (i = firstchildid; i <= lastchildid; i++)  {
            switch (root.getChild(i).getSemanticType()) {
                case 5:
                    foundoperand = true;
                    break;
                case 6:
                    foundfence = true;
                    break;
            }
        }
        // An empty range (first after last) has no operand and is rejected.
        if (foundfence||!foundoperand){
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Remove leading and repeated combining characters in the box
     */
    public static final void fixCombining(Box box) {
        if(box.type == 2) {
            for(int i = 0; i < box.getDataLength(); i++) {
                // Leading combining characters are removed one by one, as are those that follow
                // another combining character. [c1, a, c2, c3] becomes [a, c2].
                if(i==0 && BoxUtilities.isCombining(box.getData(0))) {
                    box.removeData(0);
                    i--;
                } else if(BoxUtilities.isCombining(box.getData(i)) &&
                        BoxUtilities.isCombining(box.getData(i-1))) {
                    box.removeData(i);
                    i --;
                }
            }
        } else {
            int n = box.getNumChildren();
            for (int i=0;i<n;i++) {
                Box exponentbox = box.getChild(i);
                fixCombining(exponentbox);
            }
        }
    }
    
    /**
     * Readjust some misc markup problems that are detectable before semantics
     * is assigned to the boxes.
     *
     * @param root The box at where to start looking
     */
    private static final void fixMarkupProblems(Box root,int sensitivity)
    {
        int i;
        int n;
        
        // Children are fixed first. fixFunctionArg also recurses, so lower rows pass through it
        // once per ancestor.
        n = root.getNumChildren();
        // fix the children first
        for (i = 0; i < n; i++)
            fixMarkupProblems(root.getChild(i),sensitivity);
        // function arguments
        fixFunctionArg(root);
        // empty 2nd or 3rd arguments for overs and unders
        fixDegenerateScripts(root);
        // check for angle expressions of the form "angle triple letters"
        fixAngleIdentifier(root);
        // check for mixed fractions and repeating decimals
        checkSpecialConstruct(root);
    }
    
    /**
     * Replace subsup and underover boxes with one empty script by the
     * corresponding single script box
     */
    private static final void fixDegenerateScripts(Box src)
    {
        boolean isemptysub,isemptysup;
        Cursor caret;
        int ubase;
        Box scriptbox,rbox,newbox;
        
        // Only full two-script boxes are handled: 1 for sub/sup, 2 for under/over.
        ubase=0;
        if ((src instanceof MSubsup)&&
                (!(src instanceof MSub))&&
                (!(src instanceof MSup)))
            ubase=1;
        if ((src instanceof MUnderover)&&
                (!(src instanceof MUnder))&&
                (!(src instanceof MOver)))
            ubase=2;
        if (ubase!=0){
            caret = getCursor(src);
            isemptysub=false;
            isemptysup=false;
            rbox=null;
            // An empty script is an MRow with no children. It is swapped for a plain Box
            // placeholder.
            scriptbox = src.getChild(1);
            if ((scriptbox instanceof MRow)&&
                    (scriptbox.getNumChildren()==0)){
                isemptysub=true;
                rbox=src.removeChildAt(1);
                newbox =new Box(src);
                src.insertChildAt(newbox, 1);
            }
            scriptbox = src.getChild(2);
            if ((scriptbox instanceof MRow)&&
                    (scriptbox.getNumChildren()==0)){
                isemptysup=true;
                rbox=src.removeChildAt(2);
                newbox =new Box(src);
                src.insertChildAt(newbox, 2);
                
            }
            // rbox holds only the last removed row, so with both scripts empty only a caret in the
            // superscript row is moved to the base.
            if ((caret!=null)&&(caret.getBox()==rbox)){
                caret.setBox(src.getChild(0));
            }
            newbox =null;
            // With both scripts empty, the box keeps its class with two placeholders.
            if (isemptysub&&!isemptysup){
                if (ubase==1){
                    newbox = new MSup(src);
                } else {
                    newbox = new MOver(src);
                }
            }
            if (isemptysup&&!isemptysub){
                if (ubase==1){
                    newbox = new MSub(src);
                } else {
                    newbox = new MUnder(src);
                }
            }
            if (newbox!=null){
                newbox.setReverseVideo(src.isReverseVideo());
                newbox.backPtr = src.getBackPtr();
                // The new single-script box takes all three children, with the placeholder in the
                // empty slot.
                for(int j = 0;j < 3;j++){
                    newbox.addChild(src.getChild(j));
                }
                if ((caret!=null)&&(caret.getBox()==src)){
                    caret.setBox(newbox);
                }
                // The new box goes in at src's own index.
                Box sparent =src.getParent();
                sparent.removeChildAt(src.box_id);
                sparent.insertChildAt(newbox, src.box_id);
            }
        }
    }
    
    /**
     * In a nested MRow starting with an open fence, move everything after
     * the matching close fence out into the parent row.
     */
    private static final void fixFunctionArg(Box root)
    {
        Box runnar, parent;
        int n;
        int i, j;
        int nestlevel;
        int fencetype;
        int insertpt;
        
        n =root.getNumChildren();
        // do the children first
        for (i = 0; i < n; i++) {
            fixFunctionArg(root.getChild(i));
        }
        
        // Only exact MRows nested directly in an exact MRow and starting with an opening fence are
        // handled; subclasses are left alone.
        if ((n>0)&&
                (root.getClass().getName().equals("welmefen.schema.MRow"))&&
                (root.getParent().getClass().getName().equals("welmefen.schema.MRow"))&&
                (root.getChild(0).getSemanticType()==2)){
            fencetype=root.getChild(0).getSemanticFenceType();
            // The last child is never examined, so a row like "(x)", whose own closing fence is
            // last, stays intact.
            nestlevel=1; //account for the first element
            for (i = 1; i < n-1; i++) {
                runnar = root.getChild(i);
                if ((runnar.getSemanticType()==2)&&
                        (runnar.getSemanticFenceType()==fencetype)){
                    nestlevel++;
                }
                if ((runnar.getSemanticType()==3)&&
                        (runnar.getSemanticFenceType()==fencetype)){
                    nestlevel--;
                }
                // Everything after the matching close fence moves to the parent, right after this
                // row and in the same order. For ["(", x, ")", y, z], i=2, so y and z move and the
                // row keeps "(x)".
                if (nestlevel==0){
                    insertpt=root.getBoxID()+1;
                    for (j = i; j < n-1; j++) {
                        runnar = root.removeChildAt(i+1);
                        parent =root.getParent();
                        parent.insertChildAt(runnar, insertpt++);
                    }
                    // Setting n=i ends the scan, since the row now stops at the close fence.
                    n=i;
                }
            }
        }
    }
    
    /**
     * Check for angle symbols followed by 3 letters
     * of equal case (either upper or lower)
     * and join the letters into one identifier
     */
    private static final void fixAngleIdentifier(Box src)
    {
        Box header,first,second,third,copybox;
        int n;
        int i;
        
        n = src.getNumChildren();
        // Leaves room for three letters after the angle. Letters are taken as direct siblings, so
        // a space between them breaks the match.
        for (i = 0; i <n-3;i++)  {
            header =src.getChild(i);
            // skip any spaces
            while (header!=null&&header.isSpaceLike())
                header = (Box) header.getNextSibling(false);
            if ((!(header instanceof MO))||
                    (!(header.getUData().equals(String.valueOf('\u2220'))))){
                continue;
            }
            korder:{
                // get the first char
                first = (Box) header.getNextSibling(false);
                while (first!=null&&first.isSpaceLike())
                    first = (Box) first.getNextSibling(false);
                // get the second char
                second = (Box) first.getNextSibling(false);
                // get the third char
                third = (Box) second.getNextSibling(false);
                // For "angle A B C", the letters become one identifier "ABC".
                if (!isSameCaseLetters(first,second, third))
                { break korder;}
                // make one identifier of the three letters
                copybox =new MI(src);
                copybox.addData(first.getAData()+second.getAData()+third.getAData());
                // Remove from the right so first keeps its index.
                src.removeChildAt(third.getBoxID()); // bottom up correctly
                src.removeChildAt(second.getBoxID());
                src.setChild(copybox, first.getBoxID());
                // check for container being tops of an mrow to prevent deep recursion
                if (!(src.getClass().getName().equals("welmefen.schema.MRow")&&
                        (header.getBoxID()==0)&&
                        (copybox.getBoxID()==src.getNumChildren()-1))){
                    // The angle and the identifier, with any spaces between, become one row unless
                    // they already fill the whole MRow.
                    encapsulateChildrenIntoSubrow(src, header.getBoxID(),copybox.getBoxID());
                    n=src.getNumChildren();
                }
            }
        }
    }
    
    /**
     * Wrap mixed numbers (an integer followed by a fraction of integers)
     * and repeating decimals (a decimal followed by an overbarred integer)
     * into their own row.
     */
    private static final void checkSpecialConstruct(Box src)
    {
        Box header,tailer;
        int n;
        int i,j;
        
        n = src.getNumChildren();
        for (i = 0; i <n-1;i++)  {
            header =src.getChild(i);
            // skip any spaces
            while (header.isSpaceLike() && (i<n-2)){
                i++;
                header = src.getChild(i);
            }
            j=1;
            tailer =src.getChild(i+j);
            while (tailer.isSpaceLike()&&i+j<n-1){
                j++;
                tailer = src.getChild(i+j);
            }
            // integer followed by <mfrac><mn>3</mn><mn>10</mn></mfrac>
            if (!isMixedNumberSymbol(header, tailer)&&
                    !isRepeatingDecimal(header, tailer)){
                continue;
            }
            // check for container being tops of an mrow to prevent deep recursion
            if (!(src.getClass().getName().equals("welmefen.schema.MRow")&&
                    (header.getBoxID()==0)&&
                    (tailer.getBoxID()==src.getNumChildren()-1))){
                // [2, frac(3,10), +, 1] becomes [(2 frac), +, 1]. This is skipped when the pair
                // already fills the whole MRow.
                encapsulateChildrenIntoSubrow(src, i,i+j);
                n=src.getNumChildren();
            }
        }
    }
    
    /**
     * Normalize the tree below root recursively.
     */
    private static final void normalizeNodes(Box root,int sensitivity)
    throws TNormalizationException
    {
        // Fences must be paired before processFences, which reads types 2 and 3. Apply functions
        // come before invisible times, so f(x) is not taken as a product.
        if (root instanceof MRow) {
            //disambiguate the fences in scope
            if (!disambiguateFences(root)) {
                tNormalizeError("can't make sense of absolute values",root);
            }
            //fix up fences of this level
            processFences(root,sensitivity);
            // insert any implied apply function operators
            insertApplyFunction(root);
            wrapTrigPowers(root);
            // insert any implied invisible times
            insertInvisibleTimes(root);
            // process the operator precedence for the generated chunks
            precedenceParse(root);
        } else if (root instanceof MSqrt) {
            normalizeSqrt(root);
        } else if ((root instanceof MStyle)||
                (root instanceof MTd)||
                (root instanceof MPadded)||
                (root instanceof MPhantom)
                ){
            checkMRowEmbedding(root);
        }
        // For all elements do recursion into children at their own scopes
        int n=root.getNumChildren();
        // The child count is read after this row was restructured, so new sub-rows are visited
        // too.
        for (int i=0;i<n;i++){
            Box child=root.getChild(i);
            try {
                normalizeNodes(child,sensitivity);
            } catch (TNormalizationException nne) {
                // Above sensitivity 3 each child's failure is dropped alone, so its siblings are
                // still processed.
                if (sensitivity <= 3) {
                    throw nne;
                }
                else {
                    debugLog("+++++++ discarding child normalization problem");
                }
            }
        }
    }
    
    /**
     * Wrap the contents of a square root into one row,
     * leaving a trailing plain box as it is.
     */
    private static final void normalizeSqrt(Box root)
    throws TNormalizationException
    {
        int n;
        int isinvisargument;
        
        n=root.getNumChildren();
        if (n==0){
            return;
        }
        isinvisargument =0;
        // Only the exact Box class counts as the trailing invisible argument.
        if (root.getChild(n-1).getClass().getName().equals("welmefen.schema.Box")){
            isinvisargument=1;
        }
        // put them all under one, except the last when it is the invisible arg
        if (n > 1+isinvisargument){
            // [a, +, b, Box] becomes [(a + b), Box]. One child, or one child plus the placeholder,
            // needs no wrapping.
            encapsulateChildrenIntoSubrow(root,0,n-1-isinvisargument);
        }
    }
    
    /**
     * The actual precedence parser: repeatedly wraps the operators of the
     * highest precedence together with their operands into sub-rows, until
     * only one precedence is left in the row.
     */
    private static final void precedenceParse(Box root)
    throws TNormalizationException
    {
        int i;
        
        IntSet precedencesfound_set = new IntSet();
        
        Box child;
        Box m;
        int semanticPrecedence;
        int first;
        int last;	// marks the scope of the operators at highest precedence
        int prevprecedence;
        int topprecedence;
        int n;
        int arginc;
        int startdumpat;
        int enddumpat;	// the range to be wrapped
        int formindex;
        int lformindex;
        
        while (true){
            prevprecedence=-2;
            topprecedence=-2;
            first=-2;
            last=-2; // value to signal not found
            precedencesfound_set.clear();
            // Get the highest precedence
            n=root.getNumChildren();
            for (i=0;i<n;i++){
                child=root.getChild(i);
                if ((child.isEmbellishedOp()))
                { m=BoxUtilities.getCoreOperator(child); }
                else
                { m=null; }
                if (m!=null){
                    semanticPrecedence = m.getSemanticPrecedence();
                    if (semanticPrecedence> 0){
                        // The ">=" with the prevprecedence test picks the rightmost run of
                        // top-precedence operators. For a*b+c*d, with "*" above "+", the second
                        // "*" resets first and last to 5. For a*b*c the second "*" only extends
                        // last, so first=1 and last=3.
                        if (semanticPrecedence>=topprecedence){
                            topprecedence=semanticPrecedence;
                            if (semanticPrecedence!=prevprecedence ){
                                last=i;
                                first=i; //reset on beginning
                            } else {
                                last=i; //extend last
                            }
                        }
                        prevprecedence=semanticPrecedence;
                    }
                    // Every precedence is recorded, including zero or below, but only positive
                    // ones can become the top. The loop stops once one distinct precedence is
                    // left.
                    precedencesfound_set.addElement(semanticPrecedence);
                }
            }
            
            // Each pass wraps one operator group into a row of type 5. With op1 above op2, [a,
            // op1, b, op2, c] becomes [(a op1 b), op2, c]. The next pass sees only op2 and
            // returns.
            if (precedencesfound_set.size()<=1){
                return;		// exhausted
            }
            
            formindex=root.getChild(first).getSemanticForm();
            lformindex=root.getChild(last).getSemanticForm();
            startdumpat=first;
            // infix or postfix: look backward until an operand or operator is hit
            if (((formindex==3)||(formindex==1))){
                for (i=startdumpat-1;i>=0;i--){
                    child=root.getChild(i);
                    if (
                            (child.getSemanticType()==5)||
                            (child.getSemanticType()==1)
                            ){
                        startdumpat=i; break;
                    }
                }
                // and error report it
                if (i<0) { tNormalizeError("infix or postfix operator seems to be at beginning of row",root); }
            }

            enddumpat=last;
            // infix or prefix: look forward to the operand, including the trailing arguments
            if (((lformindex==2)||(lformindex==1))){
                // arginc is 2 only for an integral whose operand sits two places on. That operand
                // is then included in the wrap and marked as a bound variable.
                arginc=identifyTrailingArgsAndBvars(root,last);
                for (i=last+1;i<n;i++){
                    child=root.getChild(i);
                    if (child.getSemanticType()==5){
                        break;
                    }
                    if ((child.getSemanticType()==1)){
                        tNormalizeError("infix or prefix operator is missing right operand",root);
                    }
                }
                // This also throws when the forward scan ran off the row without finding an
                // operand.
                if (i+arginc-1>=n) { tNormalizeError("infix or prefix operator is missing right operand",root); }
                enddumpat=i+arginc-1;
            }
            encapsulateChildrenIntoSubrow(root,startdumpat,enddumpat);
            // The counter is reset only in normalize, so this limit of 15 wraps covers the whole
            // tree in one normalize call, not just this row. Once it is passed, every later wrap
            // in any row also fails.
            recursionDepth++;
            if (recursionDepth>15) {
                tNormalizeError("recursion depth exceeded -- couldn't normalize expression",root);
            }
        }
    }
    
    /**
     * Process fences in the row: wrap each matching pair of fences together
     * with its contents into a sub-row. Intervals with a paren and a bracket
     * that contain a comma are accepted, as is a "{" followed by a piecewise
     * table.
     */
    private static final void processFences(Box first_fence_in_row, int sensitivity) throws TNormalizationException {
        Box scan;
        Box last;
        Box item;
        Box piecewise_open = null;
        boolean open_close_pair_in_scope=false;
        boolean foundopen;
        boolean foundclose;
        boolean interval;
        int i,n;
        int numkids;
        int open, close;
        int openfencetype, closefencetype;
        int depth;
        int comma;
        int leftcount, rightcount;

        n = first_fence_in_row.getNumChildren();
        if (n == 0) { return; }
        // A lone close fence is left alone; with other children after it, it is an error.
        if (first_fence_in_row.getChild(0).getSemanticType() ==3) {
            if (first_fence_in_row.getNumChildren() > 1) {
                tNormalizeError("right fence can't be the first thing in a row",first_fence_in_row.getChild(0));
            } else {
                return;
            }
        }
        // check whether the first and last children are a matching pair
        scan = first_fence_in_row.getChild(0);
        last = first_fence_in_row.getChild(n-1);
        // The row counts as fully fenced only if the same-type nesting never drops to 0 before the
        // last child.
        if ((scan.getSemanticType()==2)&&
                (last.getSemanticType()==3)&&
                (scan.getSemanticFenceType()==last.getSemanticFenceType())){
            int nest_levels=1;
            int fencetype =scan.getSemanticFenceType();
            open_close_pair_in_scope =true;
            for (i=1;i < (n-1); i++) {
                item=first_fence_in_row.getChild(i);
                if ( (item.getSemanticType() == 2) &&
                        (item.getSemanticFenceType() == fencetype)
                        ){ nest_levels++;}
                if ( (item.getSemanticType() == 3) &&
                        (item.getSemanticFenceType() == fencetype)
                        ){ nest_levels--;}
                if (nest_levels==0) {
                    open_close_pair_in_scope=false;
                }
            }
            // For "((a)" the inner "(" never closes, so the level ends at 2 and an error is
            // thrown.
            if ((open_close_pair_in_scope)&&!(nest_levels==1)){
                tNormalizeError("Fence nesting level mismatch [1]",first_fence_in_row);
            }
        }
        
        if (open_close_pair_in_scope) {
            if ((n>2)) {
                // A single row between the fences is already wrapped, so it is left as is. For n
                // == 2, "()", nothing is wrapped.
                if (! ((n==3)&&(first_fence_in_row.getChild(1) instanceof MRow) ) ) {
                    encapsulateChildrenIntoSubrow(first_fence_in_row, 1, n-2);
                    setChildFormAndPrecedences(first_fence_in_row.getChild(1),sensitivity);
                }
                subSupFenced(first_fence_in_row);
            }
            return;
        }
        
        do {
            numkids = first_fence_in_row.getNumChildren();
            foundopen = false;
            foundclose = false;
            openfencetype = -1;
            // find the next open fence
            for (open = 0; open < numkids; open++) {
                if (first_fence_in_row.getChild(open).getSemanticType() == 2 &&
                        (piecewise_open == null || first_fence_in_row.getChild(open) != piecewise_open)) {
                    foundopen = true;
                    openfencetype = first_fence_in_row.getChild(open).getSemanticFenceType();
                    break;
                }
            }
            // find its matching close fence
            depth = 0;
            for (close = open + 1; close < numkids; close++) {
                int semantictype = first_fence_in_row.getChild(close).getSemanticType();
                // Depth counts opening fences of every type, so the close fence matched is the
                // first one at depth 0, whatever its type.
                if (semantictype == 2) {
                    depth++;
                }
                if (semantictype == 3) {
                    if (depth == 0) {
                        closefencetype = first_fence_in_row.getChild(close).getSemanticFenceType();
                        if (closefencetype != openfencetype) {
                            interval = false;
                            // a mixed paren and bracket pair may be an interval "a, b"
                            if (openfencetype == 1 && closefencetype == 2 || openfencetype == 2 && closefencetype == 1) {
                                item = first_fence_in_row.getChild(open + 1);
                                leftcount = 0;
                                // With "[)" the first item is the close fence itself. leftcount
                                // stays 0, so it is not an interval and the mismatch error
                                // follows.
                                for (; !isCommaSeperator(item) && item.getBoxID() < close - 1;
                                        item = first_fence_in_row.getChild(item.getBoxID() + 1)) {
                                    if (!item.isSpaceLike()) {
                                        leftcount++;
                                    }
                                }
                                if (isCommaSeperator(item) && leftcount > 0) {
                                    comma = item.getBoxID();
                                    rightcount = 0;
                                    if (comma < close - 1) {
                                        for (item = first_fence_in_row.getChild(comma + 1); !isCommaSeperator(item)
                                                && item.getBoxID() < close; item = first_fence_in_row.getChild(item.getBoxID() + 1)) {
                                            if (!item.isSpaceLike()) {
                                                rightcount++;
                                            }
                                        }
                                    }
                                    // Both sides need at least one non-space item and there must
                                    // be exactly one comma, as in "[a, b)".
                                    if (!isCommaSeperator(item) && rightcount > 0) {
                                        if (leftcount > 1) {
                                            // removed is the number of children lost by wrapping
                                            // the left side. For open=0 and comma=4, three items
                                            // become one, so removed=2, the comma moves to 2 and
                                            // close drops by 2.
                                            int removed = comma - 1 - (open + 1);
                                            encapsulateChildrenIntoSubrow(first_fence_in_row, open + 1, comma - 1);
                                            setChildFormAndPrecedences(first_fence_in_row.getChild(open + 1), sensitivity);
                                            comma = open + 2;
                                            close -= removed;
                                        }
                                        if (rightcount > 1) {
                                            encapsulateChildrenIntoSubrow(first_fence_in_row, comma + 1, close - 1);
                                            setChildFormAndPrecedences(first_fence_in_row.getChild(comma + 1), sensitivity);
                                            close = comma + 2;
                                        }
                                        interval = true;
                                    }
                                }
                            }
                            if (interval) {
                                encapsulateChildrenIntoSubrow(first_fence_in_row, open + 1, close - 1);
                                setChildFormAndPrecedences(first_fence_in_row.getChild(open + 1), sensitivity);
                                subSupFenced(first_fence_in_row);
                                // Only the contents between the fences are wrapped here. The
                                // method returns at once, so fences after the interval in this row
                                // are not processed in this call.
                                return;
                            }
                            tNormalizeError("Fence nesting error (overlap?)", first_fence_in_row.getChild(close));
                        }
                        foundclose = true;
                        break;
                    }
                    depth--;
                }
            }
            if (foundopen) {
                if (foundclose) {
                    if (open >= close) {
                        tNormalizeError("Unable to match fences here", first_fence_in_row);
                    }
                    encapsulateChildrenIntoSubrow(first_fence_in_row, open, close);
                    setChildFormAndPrecedences(first_fence_in_row.getChild(open), sensitivity);
                } else if (first_fence_in_row.getChild(open).getUData().equals("{") &&
                        isPiecewiseLike(first_fence_in_row.getChild(open + 1))) {
                    // Remembering the brace stops the open-fence search from finding it again when
                    // it stays unwrapped; otherwise the do-loop would not end.
                    piecewise_open = first_fence_in_row.getChild(open);
                    // A row that holds only the brace and the table is not wrapped again.
                    if (first_fence_in_row.getNumChildren() != 2) {
                        encapsulateChildrenIntoSubrow(first_fence_in_row, open, open + 1);
                        setChildFormAndPrecedences(first_fence_in_row.getChild(open), sensitivity);
                    }
                } else {
                    tNormalizeError("left fence has no matching right one", first_fence_in_row.getChild(open));
                }
            }
        } while (foundopen);
        // Any close fence left unwrapped had no opening partner.
        n = first_fence_in_row.getNumChildren();
        for (i = 0; i < n; i++) {
            if (first_fence_in_row.getChild(i).getSemanticType() == 3) {
                tNormalizeError("right fence has no matching left one", first_fence_in_row.getChild(i));
            }
        }
    }
    
    private static boolean isCommaSeperator(Box box) {
        if (box instanceof MO && box.getUData().equals(",")) {
            return true;
        }
        return false;
    }
    
    /**
     * Remove whitespace at sensitivity 4, otherwise make whitespace
     * identifiers into space-like text
     */
    private static final void processWhitespace(Box src,int level){
        Box tempbox;
        int n;
        int i;
        
        n = src.getNumChildren();
        for (i = 0; i<n;i++) {
            tempbox = src.getChild(i);
            // At sensitivity 4 whitespace MI and MText are deleted; i and n step back to stay
            // aligned.
            if (isRemovableWhitespace(tempbox,level)){
                src.removeChildAt(i);
                i--;
                n--;
            } else if (isNonTextWhitespace(tempbox,level)){
                // Otherwise a whitespace MI becomes a space-like MText with the same data and
                // attributes.
                Box temp2= new MText(src);
                temp2.setReverseVideo(tempbox.isReverseVideo());
                temp2.is_spacelike=true;
                temp2.backPtr = src;
                temp2.my_view = tempbox.my_view;
                temp2.setAttributeList(tempbox.attributeList);
                temp2.udata = tempbox.udata;
                temp2.adata = tempbox.adata;
                src.setChild(temp2, i);
            }
            else if (tempbox.getNumChildren()>0){
                processWhitespace(tempbox,level);
            }
        }
    }
    
    // at sensitivity 4 whitespace identifiers and text are removed,
    // otherwise whitespace identifiers are converted into text
    private static final boolean isRemovableWhitespace(Box b, int level){
        if ((level==4)&&(b instanceof MI ||b instanceof  MText))
            return hasWhitespaceUdata(b);
        return false;
    }
    private static final boolean isNonTextWhitespace(Box b, int level){
        if ((level!=4)&&b instanceof  MI )
            return hasWhitespaceUdata(b);
        return false;
    }
    
    private static final boolean hasWhitespaceUdata(Box b){
        String udata = b.getUData();
        
        // udata must be exactly one of these characters; a run of two is not matched.
        if (
                udata.equals(String.valueOf('\u2009'))||
                udata.equals(String.valueOf('\u00a0'))||
                udata.equals(String.valueOf('\u2003'))||
                udata.equals(String.valueOf('\uef04'))||
                udata.equals(String.valueOf('\uef29'))||
                udata.equals(String.valueOf('\uef22'))||
                udata.equals(String.valueOf('\uef23'))||
                udata.equals(String.valueOf('\uef24'))||
                udata.equals(String.valueOf('\n'))||
                udata.equals(String.valueOf('\uf386'))||
                udata.equals(String.valueOf('\u2060'))||
                udata.equals(String.valueOf('\uf388'))||
                udata.equals(String.valueOf('\uf389'))||
                udata.equals(String.valueOf('\u200b'))
                ) return true;
        return false;
    }
    
     /**
     * Assign semantic types to all the children,
     * then forms and precedences to the operators
     *
     * @param root The box at where to start looking
     */
    private static final void setChildSemantics(Box root, int level)
        throws TNormalizationException {
        // Types must exist for the whole tree before forms are chosen, because form choice reads
        // the neighbours' types.
        setChildTypes(root,level);
        setChildFormAndPrecedences(root,level);
    }
    
     /**
     * Assign semantic types and syntax information to all the children,
     * recursively.
     *
     * @param root The box at where to start looking
     */
    private static final void setChildTypes(Box root, int level)
    throws TNormalizationException {
        Box child;
        int schecktmp;
        OperatorFormInfo operatorInfo;
        int n;    
        
        n = root.getNumChildren();
        
        for(int i =0;i<n;i++){
            child = root.getChild(i);
            
            operatorInfo =
            OperatorDictionary.formLookUp(child.opLookupString());
            
            // Check for MI operators and embellished operators
            if ((child instanceof MI)&&(operatorInfo!=null)||
                    child.isEmbellishedOp()
                    ){
                if (operatorInfo==null){
                    // An unknown embellished operator is an error at 3 or below; above that it
                    // becomes an operator with form 0.
                    if(level <= 3) {
                        tNormalizeError("Unknown operator",child);
                    }
                    else {
                        child.setSemanticType(1);
                        child.setSemanticForm(0);

                        new OperatorFormInfo(1,
                            new OperatorProperty(0,3,3,1));
                        debugLog("+++++++ defaulting type and form");
                    }
                }
                else if (operatorInfo.nforms==1){
                    // Check for fences
                    if(operatorInfo.op.isLFence() &&
                            operatorInfo.op.isRFence()){
                        // A fence that opens and closes is ambiguous (6) and is paired later by
                        // disambiguateFences.
                        child.setSemanticType(6);
                        child.setSemanticFenceType( operatorInfo.op.fencetype);
                    }
                    else if (operatorInfo.op.isLFence()){
                        child.setSemanticType(2);
                        child.setSemanticFenceType( operatorInfo.op.fencetype);
                    }
                    else if (operatorInfo.op.isRFence()){
                        child.setSemanticType(3);
                        child.setSemanticFenceType( operatorInfo.op.fencetype);
                    }
                    else{
                        // MI tags are also used for things like sin, f, p, etc.
                        if((child instanceof MI) && (operatorInfo.form == 2)) {
                            // This identifier is always an operand.
                            if(child.getUData().equals(String.valueOf('\u03c3'))) {
                                child.setSemanticType(5);
                                child.setSemanticForm(0);
                                child.setSyntaxInfo(new SyntaxInfo(2));
                                continue;
                            }
                            // Climb through scripted function names, as in sin^2, so the sibling
                            // test looks at the neighbour of the whole script.
                            // isFunctionName(null) is false, which ends the climb at the top.
                            Box topchild = child;
                            while(isFunctionName(topchild.getParent()))
                                topchild = topchild.getParent();
                            // Followed by an operator of type 2 or 3 or by ")",
                            // the identifier is an operand, not a function.
                            Box sib = (Box)topchild.getNextSibling(false);
                            if(sib != null) {
                                int oppMLType = PrimaryRuleSet.getOperatorType(sib);
                                if(oppMLType == 2 ||
                                        oppMLType == 3 ||
                                        sib.getUData().equals(")")) {
                                    child.setSemanticType(5);
                                    child.setSemanticForm(0);
                                    child.setSyntaxInfo(new SyntaxInfo(3));
                                    // The continue keeps SyntaxInfo(3) and skips the switch below,
                                    // which would replace it with the operand default.
                                    continue;
                                }
                            } else {
                                // Last in the row and preceded by an operator of
                                // type -1, 2 or 3: the identifier is an operand.
                                sib = (Box)topchild.getPreviousSibling(false);
                                // This is only reached when the identifier is last in its row.
                                if(sib != null) {
                                    int oppMLType = PrimaryRuleSet.getOperatorType(sib);
                                    if(oppMLType == -1 ||
                                            oppMLType == 2 ||
                                            oppMLType == 3) {
                                        child.setSemanticType(5);
                                        child.setSemanticForm(0);
                                        child.setSyntaxInfo(new SyntaxInfo(3));
                                        continue;
                                    }
                                }
                            }
                        }
                        child.setSemanticType(1);
                    }
                    // Fences reach this too, so they also carry the dictionary form and
                    // precedence.
                    child.setSemanticForm(operatorInfo.form);
                    child.setSemanticPrecedence(operatorInfo.op.precedence);
                }
                else {// multiple forms...
                    // Operators with several forms get form 0 here. setChildFormAndPrecedences
                    // later picks the form from their neighbours.
                    child.setSemanticType(1);
                    child.setSemanticForm(0);
                }
            }
            else {
                // Space-like boxes get type 4, all other non-operators type 5.
                if (child.isSpaceLike()){
                    child.setSemanticType(4);
                } else{
                    child.setSemanticType(5);
                }
            }
            // Build syntax information for next step
            schecktmp = child.getSemanticType();
            switch (schecktmp) {
                case 1:
                    child.setSyntaxInfo(new SyntaxInfo(1));
                    break;
                case 2:
                case 3:
                case 6:
                    child.setSyntaxInfo(new SyntaxInfo(5));
                    break;
                case 5:
                    child.setSyntaxInfo(new SyntaxInfo(2));
                    break;
                default:
                    child.setSyntaxInfo(new SyntaxInfo(4));
                    break;
            }
            // recurse on children
            setChildTypes(child,level);
        }
    }
    
     /**
     * Assign forms and precedences to all operator children.
     * Non-operators inherit the form and precedence of root; the form of
     * operators with several forms is chosen from their neighbours.
     *
     * @param root The box at where to start looking
     */
    private static final void setChildFormAndPrecedences(Box root, int level)
    throws TNormalizationException {
        Box child,p,q;
        int n,i,k;
        
        n = root.getNumChildren();
        for(i =0;i<n;i++){
            child = root.getChild(i);
            if (!(BoxUtilities.isTopLevelEmbellishedOp(child))) {
                child.setSemanticForm(root.getSemanticForm());
                child.setSemanticPrecedence(root.getSemanticPrecedence());
            } else {
                if ((child.getSemanticType()==1) &&
                        (OperatorDictionary.isMultiForm(child.opLookupString()))) {
                    // find p and q by looking before and behind
                    p = null;
                    // p and q are the nearest non-space neighbours. Either is null at a row end,
                    // which isLeftOperand and isRightOperand treat as no operand.
                    for(k = i-1;p == null && k >= 0;k--)
                        if(!root.getChild(k).isSpaceLike())
                            p = root.getChild(k);
                    q = null;
                    for(k = i+1;q == null && k < n;k++)
                        if(!root.getChild(k).isSpaceLike())
                            q = root.getChild(k);
                    
                    // We look up pre_ and post_ forms, if they exist, to help
                    // with ambiguity
                    OperatorProperty preop;
                    // Prefix is tried before postfix, and postfix before infix. A form is taken
                    // only when the dictionary has the "_pre_" or "_post_" entry and the
                    // neighbours fit.
                    if((preop = OperatorDictionary.simpleLookUp("_pre_" +
                            child.opLookupString())) != null &&
                            arePrefixOperatorSiblings(p,q)) {
                        child.setSemanticForm(2);
                        child.setSemanticPrecedence(preop.precedence);
                        continue;
                    } else{
                        OperatorProperty postop;
                        if((postop = OperatorDictionary.simpleLookUp("_post_" +
                                child.opLookupString())) != null &&
                                arePostfixOperatorSiblings(p,q)) {
                            child.setSemanticForm(3);
                            child.setSemanticPrecedence(postop.precedence);
                            continue;
                        } else {
                            OperatorProperty op;
                            if((op = OperatorDictionary.simpleLookUp(
                                    child.opLookupString())) == null) {
                                if(level <= 3) {
                                    tNormalizeError("this operator does not have an infix form",child);
                                }
                                else {
                                    child.setSemanticForm(1);
                                    child.setSemanticPrecedence(1);
                                    debugLog("+++++++ defaulting form and precedence");
                                }
                            }
                            else {
                                try {
                                    if(insureAreInfixOperatorSiblings(p,
                                            child,q)) {
                                        child.setSemanticForm(1);
                                        child.setSemanticPrecedence(op.precedence);
                                    }
                                } catch (TNormalizationException nne) {
                                    // Only level 4 swallows here, unlike the "<= 3" tests
                                    // elsewhere, so at level 5 a missing infix operand still
                                    // throws.
                                    if(level != 4)
                                        throw nne;
                                    else {
                                        child.setSemanticForm(1);
                                        child.setSemanticPrecedence(1);
                                        debugLog("+++++++ defaulting form and precedence");
                                    }
                                }
                            }
                        }
                    }
                }
                // Only embellished operators are descended into. Children that are not operators
                // only inherit root's form and precedence and are not visited.
                setChildFormAndPrecedences(child,level);
            }
        }
    }
    
    /**
     * Return the number of trailing arguments of the operator at
     * topprecindex: 2 for an integral followed by an operand two places
     * on, which is then marked as bound variable, else 1.
     */
    private final static int identifyTrailingArgsAndBvars(Box root, int topprecindex){
        char m,m2;
        Box equationscope;
        Box mainopscope;
        
        mainopscope =root.getChild(topprecindex);
        // Infix operators take one operand on the right.
        if (mainopscope.getSemanticForm()==1){
            return(1);
        }
        m = 0;
        if (mainopscope.isEmbellishedOp()) {
            Box core = BoxUtilities.getCoreOperator(mainopscope);
            m = core.getUData().length() > 0 ? core.getUData().charAt(0) : 0;
        }
        m2 = 0;
        if (mainopscope.children.size()!=0){
            if ((mainopscope.getChild(0)).getUData().length()>0){
                m2=(mainopscope.getChild(0)).getUData().charAt(0);
            }
        } else {
            m2=mainopscope.getUData().charAt(0);
        }
        if (!(m2==m)){
            debugLog("+++++++++++  opChars differ: testChar = " + (int)(m2) + " opchar="+(int)(m) );
        }
        
        // only integrals take a bound variable
        if (!(m=='\u222b')){
            return (1);
        }
        // The operand must sit exactly two places after the integral.
        if ((topprecindex+2>=root.getNumChildren())){
            return (1);
        }
        equationscope=root.getChild(topprecindex+2);
        if (equationscope.getSemanticType()!=5){
            return (1);
        }
        // Type 7 marks the bound variable. The caller widens its wrap by one to take it in.
        equationscope.semantic_type=7;
        return(2);
    }
    
    public static final void tNormalizeError(String arg,Box root)
    throws TNormalizationException {
        // Always throws, so code after a call never runs.
        throw new TNormalizationException(arg,root);
    }
    
    
    /**
     * Strip out any unneeded MRows
     * @param box Looks at the elements in here
     */
    public static final void stripWrappers(Box box) {
        // The public entry never sets topCall.
        stripWrappers(box,false);
    }
    
    public static final void stripWrappers(Box box, boolean topCall) {
        
        // Recursively act depth-first
        for(int i = 0;i < box.children.size();i++) {
            // Children are stripped before their parent. Children spliced in by a dissolved child
            // were already visited inside it.
            stripWrappers(box.getChild(i),topCall);
        }
        // Single child MRows can be removed.
        if (box.getNumChildren() == 1 && box.getParent() != null &&
                box.getClass().getName().equals("welmefen.schema.MRow") &&
                (!topCall || box.getChild(0).getClass().getName().equals("welmefen.schema.MRow"))) {
            // The index is read before removal because the row is detached from its parent first.
            int boxid = box.getBoxID();
            box.getParent().removeChildAt(box.box_id);
            Box replacebox = box.removeChildAt(0);
            box.getParent().insertChildAt(replacebox,boxid);
            if(box.getAttributeList() != null) {
                replacebox.appendAttributeList(box.getAttributeList());
            }
        } else {
            Box parent = box.getParent();
            String pname = parent != null ? parent.getClass().getName() : "";
            Box prevsib = (Box)box.getPreviousSibling();
            // Dissolve nested MRows that are not integrals, sums, products
            // or logic constructs and are not fully fenced.
            if(box.getClass().getName().equals("welmefen.schema.MRow") &&
                    (
                    (pname.equals("welmefen.schema.MRow") &&
                    (!PrimaryRuleSet.isIntegral(parent) &&
                    !PrimaryRuleSet.isSumProduct(parent) &&
                    !PrimaryRuleSet.isLambdaConstruct(parent)
                    )) ||
                    pname.equals("welmefen.schema.MSqrt") ||
                    pname.equals("welmefen.schema.MStyle") ||
                    pname.equals("welmefen.schema.MError") ||
                    pname.equals("welmefen.schema.MPadded") ||
                    pname.equals("welmefen.schema.MPhantom") ||
                    pname.equals("welmefen.schema.MEnclose") ||
                    pname.equals("welmefen.schema.MTd")
                    ) && (
                    !PrimaryRuleSet.isIntegral(box) &&
                    !PrimaryRuleSet.isSumProduct(box) &&
                    !PrimaryRuleSet.isLogicConstruct(box) &&
                    getFirstLFenceIdx((MRow)box) != 0 &&
                    getLastRFenceIdx((MRow)box) != box.getNumChildren()-1)) {
                int boxid = box.getBoxID();
                box.getParent().removeChildAt(boxid);
                // Going from last to first while inserting at the same index keeps the original
                // order. The row's attributes are appended to every child.
                for(int i = box.getNumChildren()-1;i >= 0;i--) {
                    Box replacebox = box.removeChildAt(i);
                    box.getParent().insertChildAt(replacebox, boxid);
                    if(box.getAttributeList() != null) {
                        replacebox.appendAttributeList(box.getAttributeList());
                    }
                }
            }
            // For a script whose base is a row: if the row ends with a
            // closing fence, move anything before the opening fence out in
            // front of the script; otherwise move all but the last element
            // (and a trailing apply function) out.
            if(box instanceof MSubsup && box.getParent() != null) {
                Box operand = box.getChild(0);
                int operandnumkids = operand.getNumChildren();
                if(operand.getClass().getName().equals("welmefen.schema.MRow") && operandnumkids > 1) {
                    int firstrowlfenceindex = getFirstLFenceIdx((MRow)operand);
                    int lastrowrfenceidx = getLastRFenceIdx((MRow)operand);
                    // When the script base ends with a closing fence, everything before its first
                    // opening fence moves out in front of the script. For base [a, +, "(", b,
                    // ")"], a and + move out.
                    if(lastrowrfenceidx == operandnumkids-1) {
                        if(firstrowlfenceindex > 0) {
                            Box newr = box.getParent();
                            int boxid = box.getBoxID();
                            for(int i = firstrowlfenceindex-1;i >= 0;i--)
                                newr.insertChildAt(operand.removeChildAt(i),boxid);
                        }
                    } else {
                        // A trailing apply function stays with the element before it. For base [x,
                        // f, ApplyFunction], only x moves out.
                        if (operand.getChild(operandnumkids-1).getUData().equals(String.valueOf('\u2061'))) {
                            operandnumkids --;
                        }
                        // Move things out from last to first
                        Box newr = box.getParent();
                        int boxid = box.getBoxID();
                        // The script is pushed right with each insert at boxid, so going backwards
                        // keeps the order.
                        for(int i = operandnumkids-2;i >= 0;i--)
                            newr.insertChildAt(operand.removeChildAt(i),boxid);
                    }
                }
            }
        }
    }
    
    /**
     * Return the first LFENCE index in the row.
     *
     * @param row The MRow to look at
     * @return int The index of the first element
     */
    private static final int getFirstLFenceIdx(MRow row) {
        int firstlfenceindex = -1;
        for(int i = 0;i < row.getNumChildren();i++) {
            // Returns -1 when the row has no left fence; getLastRFenceIdx does the same for right
            // fences.
            if(OperatorDictionary.lookUp(row.getChild(i).opLookupString()).isLFence()) {
                firstlfenceindex = i;
                break;
            }
        }
        return firstlfenceindex;
    }
    
    /**
     * Return the last RFENCE index in the row.
     *
     * @param row The MRow to look at
     * @return int The index of the last element
     */
    private static final int getLastRFenceIdx(MRow row) {
        int lastrfenceindex = -1;
        for(int i = row.getNumChildren()-1;i >= 0;i--) {
            if(OperatorDictionary.lookUp(row.getChild(i).opLookupString()).isRFence()) {
                lastrfenceindex = i;
                break;
            }
        }
        return lastrfenceindex;
    }
    
    /**
     * Insert MRow wrappers where needed
     *
     * @param box Insert wrappers at and below this point
     **/
    public static final void insertWrappers(Box box) {
        // Do not alter template structures.
        if(box instanceof Template)
            return;
        // For actions only the active child is wrapped
        if(box instanceof MAction &&
                ((MAction)box).type != 2) {
            Box aselch = ((MAction)box).getActiveChild();
            String aselchname = aselch.getClass().getName();
            // For actions other than type 2, only the active child is wrapped and descended into.
            if(!aselchname.equals("welmefen.schema.MRow") && !(aselch instanceof MAction)) {
                Box mrowbox = new MRow(box);
                mrowbox.addChild(aselch);
                box.setChild(mrowbox, 0);
                if(aselch.isReverseVideo()) {
                    mrowbox.setReverseVideo(true);
                }
            }
            // convert children wrappers
            if(aselch.getNumChildren() > 0)
                insertWrappers(aselch);
            return;
        }
        String oclassname = box.getClass().getName();
        int numchildren = box.getNumChildren();
        // First, convert fenced elements to their display peers since they
        // are a very special case
        if(oclassname.equals("welmefen.schema.MFenced")) {
            // The MFenced is replaced by its display peer, which is wrapped in turn. The caret
            // follows it.
            Box newrow = MFenced.createDisplayPeer(box);
            box.getParent().setChild(newrow, box.getBoxID());
            if(box.isReverseVideo())
                newrow.setReverseVideo(true);
            // After converting the MFenced to these boxes, convert the
            // children wrappers
            insertWrappers(newrow);
            // Remove the parent from the fenced box, which will be the
            // object removed.
            box.setParent(null);
            Cursor caret = getCursor(box);
            if (caret != null && caret.getBox() == box)
                caret.setBox(newrow);
            return;
        }
        // If I am not any of certain closed or known wrapped structures
        // (like MRow, MTable, ...), wrap my children
        if(!(oclassname.equals("welmefen.schema.MRow") || box instanceof MTable || box instanceof MTr ||
                box instanceof MTd)) {
                    // A box with unlimited children, other than MMultiscripts, gets all of them in
                    // one MRow. A childless box gets an empty MRow.
                    if(EEquation.getMaxNumChildren(oclassname) >= Integer.MAX_VALUE &&
                            !oclassname.equals("welmefen.schema.MMultiscripts")) {
                                // unlimited children go into one MRow
                                if(numchildren != 1 ||
                                        !box.getChild(0).getClass().getName().equals("welmefen.schema.MRow")) {
                                    Box mrowbox = new MRow(box);
                                    for(int i = 0;i < numchildren;i++) {
                                        mrowbox.addChild(box.removeChildAt(0));
                                    }
                                    fixReverseVideo(mrowbox);
                                    box.addChild(mrowbox);
                                }
                            } else {
                                // each child gets its own MRow
                                for(int i = 0;i < numchildren;i++) {
                                    String cclassname = box.getChild(i).getClass().getName();
                                    // Existing rows and plain Box placeholders are not wrapped.
                                    if(!(cclassname.equals("welmefen.schema.MRow")||cclassname.equals("welmefen.schema.Box"))) {
                                        Box mrowbox = new MRow(box);
                                        mrowbox.addChild(box.getChild(i));
                                        if(box.getChild(i).isReverseVideo())
                                            mrowbox.setReverseVideo(true);
                                        box.setChild(mrowbox,i);
                                    }
                                }
                    }
        }
        // Recursively step into the children
        for (int i=0;i<box.getNumChildren();i++)
            if(box.getChild(i).type != 2)
                insertWrappers(box.getChild(i));
    }
    
    /**
     * Check whether the box is a non-empty table whose rows have two cells,
     * the second starting with "if" or "otherwise" text
     */
    public static final boolean isPiecewiseLike(Box box){
        Box trow;
        // Every table row needs exactly two cells. The second cell's first child must be MText
        // starting with "if" or "otherwise".
        if (!(box instanceof MTable)||(box.getNumChildren()==0))
            return false;
        for (int i=0;i<box.getNumChildren();i++){
            trow=box.getChild(i);
            if (trow.getNumChildren()!=2)
                return false;
            trow=trow.getChild(1);
            // A single MRow inside the cell is looked through.
            if (trow.getNumChildren()==1&&trow.getChild(0) instanceof MRow)
                trow=trow.getChild(0);
            if ((trow.getChild(0) instanceof MText)&&
                    (trow.getChild(0).getAData().startsWith("if")||
                    trow.getChild(0).getAData().startsWith("otherwise")))
                continue;
            return false;
        }
        return true;
    }
    
    /**
     * Set the box to reverse video when all its children, apart from
     * plain boxes, are in reverse video.
     */
    public static final void fixReverseVideo (Box box) {
        if (box.getNumChildren() == 0) return;
        
        boolean allinrv = true;
        for (int i=0;i<box.getNumChildren();i++) {
            Box child = box.getChild(i);
            // Plain Box placeholders are ignored, so a box with only placeholders becomes reverse
            // video. This only ever sets the flag, never clears it.
            if ((child.getClass().getName().equals("welmefen.schema.Box"))||
                    (child.isReverseVideo()))
                continue;
            allinrv = false;
            break;
        }
        if (allinrv) {
            if (!box.isReverseVideo()) {
                box.setReverseVideo(true);
                return;
            }
        }
    }
    
    /**
     * Wrap the children from start to end into an MRow when the parent
     * has other non-space children before or after them.
     */
    public static final void fixWrapperMRow(Box start, Box end)
    {
        Box auxBox, parentBox;
        int i=0;
        int startid;
        boolean hasleft =false;
        boolean hasright =false;
        boolean isinrv = false;
        
        // start and end must share a parent, with start at or before end.
        parentBox =start.getParent();
        startid= start.getBoxID();
        for (i= 0;i < startid; i++) {
            auxBox = parentBox.getChild(i);
            hasleft = hasleft || (auxBox.isSpaceLike()?false:true);
        }
        for (i= end.getBoxID()+ 1;i < parentBox.getNumChildren(); i++) {
            auxBox = parentBox.getChild(i);
            hasright = hasright || (auxBox.isSpaceLike()?false:true);
        }
        isinrv = start.isReverseVideo();
        // Reverse video only if every box in the range has it.
        for (i= start.getBoxID() + 1;i <= end.getBoxID();i++) {
            auxBox = parentBox.getChild(i);
            isinrv = isinrv && auxBox.isReverseVideo();
            if (!isinrv) break;
        }
        // Nothing is wrapped when only spaces lie outside the range, since the parent already
        // holds just that range. [a, +, f, AF, x] from f to x becomes [a, +, (f AF x)].
        if (hasleft || hasright) {
            auxBox = new MRow(parentBox);
            auxBox.backPtr = start.getBackPtr();
            auxBox.setReverseVideo(isinrv);
            auxBox.setSemanticType(5);
            while (parentBox.getChild(startid)!=end) {
                auxBox.addChild(parentBox.removeChildAt(startid));
            }
            auxBox.addChild(parentBox.removeChildAt(startid));
            parentBox.insertChildAt(auxBox, startid);
        }
    }
    
    /**
     * Sets the list of function names considered valid for the schema
     */
    public static final void setFunctionNameList(String[] list) {
        // The array is kept as given, not copied. A null list makes isValidFunctionName throw
        // for names outside the dictionary.
        functionNameList = list;
    }
    
    /**
     * Checks if the name is a known MathML function name or one of the
     * names in the function name list.
     */
    private static final boolean isValidFunctionName(String s){
        // The dictionary test is made once, before the list is searched.
        if(MathMLDictionary.getFunctionKeyword(s)!=-1)
            return true;
        for(int i=0;i<functionNameList.length;i++){
            if(functionNameList[i].equals(s))
            return true; 
        }
        return false;
    }
    
    private static void debugLog(String s) {
        if (debug) {
            System.out.println(s);
        }
    }
    
    /**
     * Off, so debugLog prints nothing.
     */
    private static final boolean debug = false;
    
    private static boolean isSimpleFunctionForm(Box p, Box p2) {
        // descend into a meta paren to the "(" itself
        if (isMetaLParen(p2)) {
            // A meta paren row is followed down to the "(" itself.
            while (p2 != null && !p2.getUData().equals("("))
                p2 = p2.getChild(0);
        }
        
        if (p2 == null) {
            return false;
        }
        Box parent = p2.getParent();
        Box p3 = parent.getChild(p2.getBoxID() + 1);
        while (p3!=null && p3.isSpaceLike()&&
                p3.getBoxID() < parent.getNumChildren()-2)
        { p3 = parent.getChild(p3.getBoxID() + 1); }
        if (p3 == null) {
            return false;
        }
        Box p4 = parent.getChild(p3.getBoxID() + 1);
        while (p4!=null && p4.isSpaceLike() &&
                p4.getBoxID() < parent.getNumChildren()-1)
        { p4 = parent.getChild(p4.getBoxID() + 1); }
        if (p4 == null) {
            return false;
        }
        // Matches f(x) with single-character name and argument. f(xy) and f(x,y) do not match.
        if (p instanceof MI && p.getAData().length() == 1 &&
                (p3 instanceof MI || p3 instanceof MN) && p3.getAData().length() == 1 &&
                p2 instanceof MO && p2.getUData().equals("(") &&
                p4 instanceof MO && p4.getUData().equals(")")) {
            return true;
        }
        return false;
    }
    
    private static boolean isSameCaseLetters(Box p1, Box p2, Box p3) {
        if (!(p1 instanceof MI && p2 instanceof MI && p3 instanceof MI)) {
            return false;
        }
        
        // Names that are not one character become '0', which has no case, so they never match.
        char C1 = p1.getUData().length()==1?p1.getUData().charAt(0):'0';
        char C2 = p2.getUData().length()==1?p2.getUData().charAt(0):'0';
        char C3 = p3.getUData().length()==1?p3.getUData().charAt(0):'0';
        
        if (Character.isLowerCase(C1) && Character.isLowerCase(C2) &&
                Character.isLowerCase(C3)) {
            return true;
        }
        
        if (Character.isUpperCase(C1) && Character.isUpperCase(C2) &&
                Character.isUpperCase(C3)) {
            return true;
        }
        
        return false;
    }
    
    public static boolean isMixedNumberSymbol(Box p1, Box p2) {
        // Both parts of the fraction must be integer MN boxes.
        if ((p1 instanceof MN) && BoxUtilities.isInteger(p1.getUData()) &&
                (p2 instanceof MFrac) &&
                (p2.getChild(0) instanceof MN) &&
                BoxUtilities.isInteger(p2.getChild(0).getUData()) &&
                (p2.getChild(1) instanceof MN) &&
                BoxUtilities.isInteger(p2.getChild(1).getUData())) {
            return true;
        }
        return false;
    }
    
    public static boolean isRepeatingDecimal(Box p1, Box p2) {
        // The bar is the third child of the MOver, as in 0.1 followed by an overbarred 6.
        if ((p1 instanceof MN) &&
                BoxUtilities.isDecimal(p1.getUData()) &&
                (p2 instanceof MOver) &&
                (p2.getChild(0) instanceof MN) &&
                BoxUtilities.isInteger(p2.getChild(0).getUData()) &&
                (p2.getChild(2) instanceof MO) &&
                (p2.getChild(2).getUData().equals(String.valueOf('\u00af')))) {
            return true;
        }
        return false;
    }
}
