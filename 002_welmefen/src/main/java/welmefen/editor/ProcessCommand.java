/*
 * Turns one command id into one edit of the equation at its cursor. process filters the text
 * argument once, then a switch picks the action. Most ids build a new element through a Template
 * factory, giving it the cursor's parent and usually the equation, and pass that element to
 * callback.insertBoxFromToolbar. The combining-mark ids call callback.insertCombining with a fixed
 * character reference, and INSERTMATHML passes the filtered text to insertMathMLAtCursor. Each
 * matched id makes exactly one callback call, and nothing is kept between calls, so the result
 * depends only on the arguments and the equation's cursor.
 */
package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.constants.CommandIDConstants;
import welmefen.util.CharFilter;

/**
 * Process which is applied during click event in the action toolbar or any 
 * command creating a new MathML element.
 * 
 */
public class ProcessCommand implements CommandIDConstants
{
    /**
     * 
     * Create new content and insert where called for by the input parameters.
     * 
     * @param commandID 		Integer that identifies the command to run.
     * @param s 				Text used by the commands that insert given content.
     * @param equation			Actual EEquation object to contain a new item.
     * @param callback			Receives the new content.
     */
     public static void process(
         final int commandID, 
         final String s, 
         final EEquation equation, 
         final ConfigCallback callback) 
     {   
         // s goes through CharFilter.filterIn before the switch, so the filter runs for every id.
         // Only the MAKEMO, MAKEMN, MAKEMI, INSERTCOMBINING and INSERTMATHML cases read curDoc;
         // every other case ignores s.
         String curDoc = CharFilter.filterIn(s);         
                  
         // Any id without a case, such as 13, 22 or 32, reaches default and makes no callback
         // call. Case order has no effect, and each case must end in break or it falls through
         // and inserts a second item.
         switch (commandID) {             
             // Most cases below follow this pattern. The cursor's parent is read from equation
             // when the call is made, passed with equation to a Template factory, and the new
             // element goes to insertBoxFromToolbar with true. Every case that calls getECursor
             // needs a non-null equation with a cursor; a null there throws NullPointerException
             // before the callback runs, so nothing is inserted.
             case MAKEMSUB:	
                 callback.insertBoxFromToolbar(
                         Template.makeMSub(equation.getECursor().getParent(),
                         equation), 
                         true);
                 break;
                 
             // This case has the same shape as MAKEMSUB and only the factory differs. A new script
             // form needs one case like this, with its own break.
             case MAKEMSUP:
                 callback.insertBoxFromToolbar(
                         Template.makeMSup(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             // The combined script is built by a single makeMSubsup call and inserted once, not by
             // running the sub and sup templates one after the other.
             case MAKEMSUBSUP:
                 callback.insertBoxFromToolbar(
                         Template.makeMSubsup(equation.getECursor().getParent(), 
                         equation), 
                         true);
                 break;
                 
             case MAKEMUNDER:
                 callback.insertBoxFromToolbar(
                         Template.makeMUnder(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             case MAKEMOVER:
                 callback.insertBoxFromToolbar(
                         Template.makeMOver(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             // MAKEMUNDER, MAKEMOVER and MAKEMUNDEROVER follow the script trio above, each with
             // its own factory and the same true flag.
             case MAKEMUNDEROVER:
                 callback.insertBoxFromToolbar(
                         Template.makeMUnderover(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             case MAKEMFRACT:
                 callback.insertBoxFromToolbar(
                         Template.makeMFrac(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             // MAKEMSQRT and MAKEMROOT use separate factories, makeMSqrt and makeMRoot, and do not
             // share one call with a different argument.
             case MAKEMSQRT:
                 callback.insertBoxFromToolbar(
                         Template.makeMSqrt(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;   
                 
             case MAKEMROOT:
                 callback.insertBoxFromToolbar(
                         Template.makeMRoot(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break; 
                 
             case MAKEMROW:
                 callback.insertBoxFromToolbar(
                         Template.makeMRow(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
             
             case MAKEMSTYLE:
                 callback.insertBoxFromToolbar(
                         Template.makeMStyle(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             // Unlike the cases above, this one calls the one-argument insertBoxFromToolbar and
             // gives makeMText only the parent, with no equation and no text. THINSPACE, by
             // contrast, passes an entity string to a two-argument makeMText.
             case MAKEMTEXT:
                 callback.insertBoxFromToolbar(
                         Template.makeMText(equation.getECursor().getParent()));
                 break;
                                 
             // PARENS calls makeParen with no delimiter strings and leaves the delimiters to that
             // overload. The cases after it pass the delimiters explicitly.
             case PARENS:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                                
             // The third and fourth arguments are the opening and closing delimiter in that order;
             // for example, BRACKETS passes "[" and then "]". The delimiter cases below differ
             // only in this pair.
             case BRACKETS:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "[", 
                                 "]"),
                         true);
                 break;
                                     
             case BRACES:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "{", 
                                 "}"),
                         true);
                 break;
                 
             // Delimiters can be character entity references such as &langle; as well as literal
             // characters. They go to makeParen exactly as written here and do not pass through
             // CharFilter.
             case ANGLES:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "&langle;", 
                                 "&rangle;"),
                         true);
                 break;
                 
             // ABSBARS, and NORMBARS further down, pass the same string as both the opening and
             // the closing delimiter.
             case ABSBARS:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "|", 
                                 "|"),
                         true);
                 break;
                 
             case CEILS:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "&lceil;", 
                                 "&rceil;"),
                         true);
                 break;
                 
             case FLOORS:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "&lfloor;", 
                                 "&rfloor;"),
                         true);
                 break;
                 
             case NORMBARS:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "&Verbar;", 
                                 "&Verbar;"),
                         true);
                 break;         
                 
             // Each makeAccent call passes an entity string and a boolean. Every one passes true
             // except PRIME, so that flag and the entity are the only things that set one accent
             // case apart from another.
             case BAR:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&macr;", 
                                 true), 
                         true);
                 break;
                 
                 
             case RAY:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&rarr;", 
                                 true), 
                         true);
                 break;
                 
             case VEC:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&rharu;", 
                                 true), 
                         true);
                 break;
                 
             // This is the only makeAccent call in the switch whose fourth argument is false.
             case PRIME:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(),  
                                 equation, 
                                 "&prime;", 
                                 false),
                         true);
                 break;
                 
             case DOT:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&dot;", 
                                 true), 
                         true);
                 break;
             
             case DDOT:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&ddot;", 
                                 true), 
                         true);
                 break;
                 
             case TILDE:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&tilde;", 
                                 true), 
                         true);
                 break;
             
             case HAT:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&Hat;", 
                                 true), 
                         true);
                 break;
                  
             // LINE takes the same makeAccent path as RAY and VEC and differs from them only in
             // its entity, &harr;.
             case LINE:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation,
                                 "&harr;", 
                                 true), 
                         true);
                 break;
                 
             // The trig cases pass the function name as plain text to makeTrig. SIN, COS, TAN,
             // SEC, CSC and COT differ only in that string.
             case SIN:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "sin"), 
                         true);
                 break;
                 
             case COS:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "cos"), 
                         true);
                 break;
   
             case TAN:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "tan"), 
                         true);
                 break;
                 
             case SEC:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(),  
                                 equation, 
                                 "sec"), 
                         true);
                 break;
   
             case CSC:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "csc"), 
                         true);
                 break;
   
             case COT:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "cot"), 
                         true);
                 break;
                 
             // The inverse cases pass the base name, for example "cos", to makeInverseTrig. Any
             // inverse notation therefore comes from that factory, not from the string given here.
             case ARCCOS:
                 callback.insertBoxFromToolbar(
                         Template.makeInverseTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "cos"), 
                         true);
                 break;
             case ARCSIN:
                 callback.insertBoxFromToolbar(
                         Template.makeInverseTrig(equation.getECursor().getParent(), 
                                 equation,
                                 "sin"), 
                         true);
                 break;
             case ARCTAN:
                 callback.insertBoxFromToolbar(
                         Template.makeInverseTrig(equation.getECursor().getParent(), 
                                 equation,
                                 "tan"), 
                         true);
                 break;
                 
             // The two ints follow the order of the digits in the constant name: MATRIX1X2 passes
             // 1 then 2, and MATRIX2X1 passes 2 then 1. Swapping them in one case would make it
             // identical to the other.
             case MATRIX1X2:
                 callback.insertBoxFromToolbar(
                         Template.makeMTable(equation.getECursor().getParent(),  
                                 equation, 
                                 1, 
                                 2), 
                         true);
                 break;
                 
             case MATRIX2X1:
                 callback.insertBoxFromToolbar(
                         Template.makeMTable(equation.getECursor().getParent(),  
                                 equation, 
                                 2, 
                                 1), 
                         true);
                  
                 break;
                 
             case MATRIX2X2:
                 callback.insertBoxFromToolbar(
                         Template.makeMTable(equation.getECursor().getParent(),  
                                 equation, 
                                 2, 
                                 2),
                         true);
                 break;
                 
             case MATRIX3X3:
                 callback.insertBoxFromToolbar(
                         Template.makeMTable(equation.getECursor().getParent(),  
                                 equation, 
                                 3,
                                 3),
                         true);
                 break;
   
             // DDX uses the two-argument makeDerivative, while DELDELX uses the overload with an
             // extra true. The overload chosen is the only difference between the two.
             case DDX:
                 callback.insertBoxFromToolbar(
                         Template.makeDerivative(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                 
             case DELDELX:
                 callback.insertBoxFromToolbar(
                         Template.makeDerivative(equation.getECursor().getParent(),  
                                 equation, 
                                 true),
                         true);
                 break;
             // The indefinite and definite integrals use separate factories, and neither takes a
             // flag.
             case INDEFINT:
                 callback.insertBoxFromToolbar(
                         Template.makeIndefiniteIntegral(equation.getECursor().getParent(),   
                                 equation), 
                         true);
                 break;
   
             case DEFINT:
                 callback.insertBoxFromToolbar(
                         Template.makeDefiniteIntegral(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
   
             // SUM goes through makeSummation. LOWSUM and SHORTSUM both go through makeShortSum,
             // with false and true respectively, and the SHORTSUM case sits further down the
             // switch.
             case SUM:
                 callback.insertBoxFromToolbar(
                         Template.makeSummation(equation.getECursor().getParent(),   
                                 equation), 
                         true);
                 break;
                 
             case LOWSUM:
                 callback.insertBoxFromToolbar(
                         Template.makeShortSum(equation.getECursor().getParent(),  
                                 equation, 
                                 false), 
                         true);
                 break;
             
             // PROD uses the two-argument makeShortProduct, while LOWPROD uses the overload with
             // an extra false.
             case PROD:
                 callback.insertBoxFromToolbar(
                         Template.makeShortProduct(equation.getECursor().getParent(),   
                                 equation), 
                         true);
                 break;
                 
             case LOWPROD:
                 callback.insertBoxFromToolbar(
                         Template.makeShortProduct(equation.getECursor().getParent(),   
                                 equation, 
                                 false), 
                         true);
                 break;
                 
             case LIMIT:
                 callback.insertBoxFromToolbar(
                         Template.makeLimit(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                 
             // The makeVecDer cases differ only in the int they pass: GRAD passes 0, DIV passes 1
             // and CURL passes 2. The order of the cases in the switch is not the numeric order of
             // those ints.
             case DIV:
                 callback.insertBoxFromToolbar(
                         Template.makeVecDer(equation.getECursor().getParent(),  
                                 equation, 
                                 1), 
                         true);
                 break;
                 
            case GRAD:
                 callback.insertBoxFromToolbar(
                         Template.makeVecDer(equation.getECursor().getParent(),  
                                 equation, 
                                 0), 
                         true);
                 break;
                 
            case CURL:
                 callback.insertBoxFromToolbar(
                         Template.makeVecDer(equation.getECursor().getParent(),  
                                 equation, 
                                 2),
                         true);
                 break;
            
            // CUB and TBRK go through makeAccent with true, like BAR. CLB, BBRK and UBAR use
            // makeUnderAccent, which takes no boolean.
            case CUB:       
                callback.insertBoxFromToolbar(
                        Template.makeAccent(equation.getECursor().getParent(), 
                                equation, 
                                "&OverBrace;", 
                                true), 
                        true);
                break;                     

            case CLB:                
                callback.insertBoxFromToolbar(
                        Template.makeUnderAccent(equation.getECursor().getParent(),  
                                equation, 
                                "&UnderBrace;"), 
                        true);
                break;                 
 
            case TBRK:
                callback.insertBoxFromToolbar(
                        Template.makeAccent(equation.getECursor().getParent(), 
                                equation, 
                                "&tbrk;", 
                                true), 
                        true);
                break;
                
            case BBRK:
                callback.insertBoxFromToolbar(
                        Template.makeUnderAccent(equation.getECursor().getParent(),  
                                equation, 
                                "&bbrk;"), 
                        true);
                break;
                
            case UBAR:
                callback.insertBoxFromToolbar(
                        Template.makeUnderAccent(equation.getECursor().getParent(),  
                                equation, 
                                "&UnderBar;"), 
                        true);
                break;   
                
            // Spacing entities are wrapped by the two-argument makeMText and inserted through the
            // one-argument insertBoxFromToolbar. equation is not passed to the factory.
            case THINSPACE:
                callback.insertBoxFromToolbar(
                         Template.makeMText(equation.getECursor().getParent(), 
                                 "&ThinSpace;"));
                break;          
                
            case THINNEGSPACE:
                callback.insertBoxFromToolbar(
                         Template.makeMText(equation.getECursor().getParent(), 
                                 "&NegativeThinSpace;"));
                break;
                
            // INVISIBLETIMES and APPLYFUNCTION reuse makeMO, the factory that MAKEMO fills with
            // user text, but give it a fixed entity string instead of curDoc.
            case INVISIBLETIMES:
                callback.insertBoxFromToolbar(
                        Template.makeMO(equation.getECursor().getParent(), 
                                "&InvisibleTimes;"));
                break;
                
            case APPLYFUNCTION:
                callback.insertBoxFromToolbar(
                        Template.makeMO(equation.getECursor().getParent(), 
                                "&ApplyFunction;"));
                break;
                
            // The three MAKEPRE cases follow the same pattern as MAKEMSUP, MAKEMSUB and
            // MAKEMSUBSUP, each with its own factory.
            case MAKEPRESUP:
                callback.insertBoxFromToolbar(
                         Template.makePreSup(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                 
            case MAKEPRESUB:
                callback.insertBoxFromToolbar(
                         Template.makePreSub(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                 
            case MAKEPRESUBSUP:
                callback.insertBoxFromToolbar(
                         Template.makePreSubSup(equation.getECursor().getParent(),   
                                 equation), 
                         true);
                 break;
                 
            // makeLog gets true as its third argument, and this is the only makeLog call in the
            // switch.
            case LOGBASE:
                callback.insertBoxFromToolbar(
                         Template.makeLog(equation.getECursor().getParent(),          
                                 equation, 
                                 true), 
                         true);
                 break;         
                 
            // The eight fixed combining cases build no element and never read equation. Each
            // passes a fixed numeric character reference to insertCombining, the same method that
            // INSERTCOMBINING fills with filtered user text.
            case SHORTSLASH:
                callback.insertCombining("&#x0337;");
                break;
                    
            case LONGSLASH:
                callback.insertCombining("&#x0338;");
                break;
                 
            case SHORTVLINE:
                callback.insertCombining("&#x20D3;");
                break;
                    
            case LONGVLINE:
                callback.insertCombining("&#x20D2;");
                break;
                    
            case SHORTSTROKE:
                callback.insertCombining("&#x0335;");
                break;
                    
            case LONGSTROKE:
                callback.insertCombining("&#x0336;");
                break;
                    
            case REVERSESLASH:
                callback.insertCombining("&#x20E5;");
                break;
                    
            case DOUBLEVLINE:
                callback.insertCombining("&#x20E6;");
                break; 
                
            // OVERBAR_AS_MEAN and OVERBAR_AS_CONJUGATE have factories of their own instead of
            // going through makeAccent like BAR.
            case OVERBAR_AS_MEAN: 
                 callback.insertBoxFromToolbar(
                         Template.makeOverbarAsMean(equation.getECursor().getParent(),                   
                                 equation), 
                         true);
                 break;
    
            case OVERBAR_AS_CONJUGATE:
                 callback.insertBoxFromToolbar(
                         Template.makeOverbarAsConjugate(equation.getECursor().getParent(),    
                                 equation), 
                         true);
                 break;
                 
            // MIXEDNUMBER builds from the equation like the template cases but calls the
            // one-argument insertBoxFromToolbar, without the true flag.
            case MIXEDNUMBER:                 
                callback.insertBoxFromToolbar(
                        Template.makeMixedNumber(
                                equation.getECursor().getParent(),equation));
                break;
                                                                  
            // MAKEMO, MAKEMN and MAKEMI wrap curDoc, the filtered text rather than the raw s, in a
            // new element under the cursor's parent. These are the cases through which the
            // caller's text becomes an element.
            case MAKEMO:
                 callback.insertBoxFromToolbar(
                         Template.makeMO(equation.getECursor().getParent(), 
                                 curDoc));
                break;
                
            case MAKEMN:
                 callback.insertBoxFromToolbar(
                         Template.makeMN(equation.getECursor().getParent(), 
                                 curDoc));
                break;
                
            case MAKEMI:
                 callback.insertBoxFromToolbar(
                         Template.makeMI(equation.getECursor().getParent(), 
                                 curDoc));
                break;
                
            // This case passes the filtered text straight to insertCombining, so its content comes
            // from the caller rather than from a fixed reference like the combining cases above.
            case INSERTCOMBINING:
                 callback.insertCombining(curDoc);
                 break;

            // The filtered text goes to insertMathMLAtCursor, with true as the second argument. No
            // Template factory runs, so the text itself must hold whatever is to be inserted.
            case INSERTMATHML:
                callback.insertMathMLAtCursor(curDoc,true);
                break;
               
            // This case uses the same factory as LOWSUM, with the flag set to true instead of
            // false.
            case SHORTSUM:
                callback.insertBoxFromToolbar(
                         Template.makeShortSum(equation.getECursor().getParent(),  
                                 equation, 
                                 true), 
                         true);
                break; 
                
            case MAKEMPHANTOM:
                callback.insertBoxFromToolbar(
                         Template.makeMPhantom(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                break;
                
             default:
                 break;
         }        
    }
}
