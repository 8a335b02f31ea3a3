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
         // The text is filtered once for every command, before the switch, though only ids 205 to
         // 207, 218 and 219 read it. A change to CharFilter.filterIn therefore also runs for
         // toolbar clicks that carry no text.
         String curDoc = CharFilter.filterIn(s);         
                  
         // Ids are plain literals. Any id without a case, such as 13, 22 or 32, reaches default
         // and makes no callback call. Case order has no effect, and each case must end in break
         // or it falls through and inserts a second item.
         switch (commandID) {             
             // Ids 1 to 11 differ only in the Template factory. Each builds under the cursor's
             // parent, which is read at call time, so getECursor() must return a cursor here.
             case 1:	
                 callback.insertBoxFromToolbar(
                         Template.makeMSub(equation.getECursor().getParent(),
                         equation), 
                         true);
                 break;
                 
             case 2:
                 callback.insertBoxFromToolbar(
                         Template.makeMSup(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             case 3:
                 callback.insertBoxFromToolbar(
                         Template.makeMSubsup(equation.getECursor().getParent(), 
                         equation), 
                         true);
                 break;
                 
             case 4:
                 callback.insertBoxFromToolbar(
                         Template.makeMUnder(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             case 5:
                 callback.insertBoxFromToolbar(
                         Template.makeMOver(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             case 6:
                 callback.insertBoxFromToolbar(
                         Template.makeMUnderover(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             case 7:
                 callback.insertBoxFromToolbar(
                         Template.makeMFrac(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             case 8:
                 callback.insertBoxFromToolbar(
                         Template.makeMSqrt(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;   
                 
             case 9:
                 callback.insertBoxFromToolbar(
                         Template.makeMRoot(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break; 
                 
             case 10:
                 callback.insertBoxFromToolbar(
                         Template.makeMRow(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
             
             case 11:
                 callback.insertBoxFromToolbar(
                         Template.makeMStyle(equation.getECursor().getParent(),  
                         equation), 
                         true);
                 break;
                 
             // This case, ids 87 to 90, 106 and 205 to 207 use the one-argument
             // insertBoxFromToolbar. Here makeMText gets only the parent, not the equation.
             case 12:
                 callback.insertBoxFromToolbar(
                         Template.makeMText(equation.getECursor().getParent()));
                 break;
                                 
             // makeParen is called with no delimiters here. Ids 15 to 21 pass the opening and
             // closing strings explicitly, opening first, as entity references where the symbol is
             // not plain ASCII.
             case 14:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                                
             case 15:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "[", 
                                 "]"),
                         true);
                 break;
                                     
             case 16:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "{", 
                                 "}"),
                         true);
                 break;
                 
             case 17:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "&langle;", 
                                 "&rangle;"),
                         true);
                 break;
                 
             case 18:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "|", 
                                 "|"),
                         true);
                 break;
                 
             case 19:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "&lceil;", 
                                 "&rceil;"),
                         true);
                 break;
                 
             case 20:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "&lfloor;", 
                                 "&rfloor;"),
                         true);
                 break;
                 
             case 21:
                 callback.insertBoxFromToolbar(
                         Template.makeParen(equation.getECursor().getParent(), 
                                 equation, 
                                 "&Verbar;", 
                                 "&Verbar;"),
                         true);
                 break;         
                 
             // Ids 23 to 31 differ only in the accent entity. The boolean is true for all but the
             // prime at id 26, so editing one accent must keep its own flag.
             case 23:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&macr;", 
                                 true), 
                         true);
                 break;
                 
                 
             case 24:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&rarr;", 
                                 true), 
                         true);
                 break;
                 
             case 25:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&rharu;", 
                                 true), 
                         true);
                 break;
                 
             // The prime is the only accent in this run built with false.
             case 26:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(),  
                                 equation, 
                                 "&prime;", 
                                 false),
                         true);
                 break;
                 
             case 27:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&dot;", 
                                 true), 
                         true);
                 break;
             
             case 28:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&ddot;", 
                                 true), 
                         true);
                 break;
                 
             case 29:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&tilde;", 
                                 true), 
                         true);
                 break;
             
             case 30:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation, 
                                 "&Hat;", 
                                 true), 
                         true);
                 break;
                  
             case 31:
                 callback.insertBoxFromToolbar(
                         Template.makeAccent(equation.getECursor().getParent(), 
                                 equation,
                                 "&harr;", 
                                 true), 
                         true);
                 break;
                 
             // makeTrig takes the function name as plain text, not as an entity reference.
             case 33:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "sin"), 
                         true);
                 break;
                 
             case 34:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "cos"), 
                         true);
                 break;
   
             case 35:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "tan"), 
                         true);
                 break;
                 
             case 36:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(),  
                                 equation, 
                                 "sec"), 
                         true);
                 break;
   
             case 37:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "csc"), 
                         true);
                 break;
   
             case 38:
                 callback.insertBoxFromToolbar(
                         Template.makeTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "cot"), 
                         true);
                 break;
                 
             // Inverse ids pair 39 with cos and 40 with sin, the opposite order from ids 33 and
             // 34. Callers must follow this mapping, not the order of the trig ids.
             case 39:
                 callback.insertBoxFromToolbar(
                         Template.makeInverseTrig(equation.getECursor().getParent(), 
                                 equation, 
                                 "cos"), 
                         true);
                 break;
             case 40:
                 callback.insertBoxFromToolbar(
                         Template.makeInverseTrig(equation.getECursor().getParent(), 
                                 equation,
                                 "sin"), 
                         true);
                 break;
             case 41:
                 callback.insertBoxFromToolbar(
                         Template.makeInverseTrig(equation.getECursor().getParent(), 
                                 equation,
                                 "tan"), 
                         true);
                 break;
                 
             // The two integers go to makeMTable in the order shown. Ids 43 and 44 pass the same
             // pair swapped, so exchanging them also exchanges which command yields which shape.
             case 43:
                 callback.insertBoxFromToolbar(
                         Template.makeMTable(equation.getECursor().getParent(),  
                                 equation, 
                                 1, 
                                 2), 
                         true);
                 break;
                 
             case 44:
                 callback.insertBoxFromToolbar(
                         Template.makeMTable(equation.getECursor().getParent(),  
                                 equation, 
                                 2, 
                                 1), 
                         true);
                  
                 break;
                 
             case 45:
                 callback.insertBoxFromToolbar(
                         Template.makeMTable(equation.getECursor().getParent(),  
                                 equation, 
                                 2, 
                                 2),
                         true);
                 break;
                 
             case 46:
                 callback.insertBoxFromToolbar(
                         Template.makeMTable(equation.getECursor().getParent(),  
                                 equation, 
                                 3,
                                 3),
                         true);
                 break;
   
             case 49:
                 callback.insertBoxFromToolbar(
                         Template.makeDerivative(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                 
             // Id 50 is the only derivative that passes the extra true. Id 49 uses the
             // two-argument form.
             case 50:
                 callback.insertBoxFromToolbar(
                         Template.makeDerivative(equation.getECursor().getParent(),  
                                 equation, 
                                 true),
                         true);
                 break;
             case 51:
                 callback.insertBoxFromToolbar(
                         Template.makeIndefiniteIntegral(equation.getECursor().getParent(),   
                                 equation), 
                         true);
                 break;
   
             case 52:
                 callback.insertBoxFromToolbar(
                         Template.makeDefiniteIntegral(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
   
             case 53:
                 callback.insertBoxFromToolbar(
                         Template.makeSummation(equation.getECursor().getParent(),   
                                 equation), 
                         true);
                 break;
                 
             // makeShortSum is shared with id 208, which passes true where this passes false. Ids
             // 55 and 56 likewise use the two forms of makeShortProduct.
             case 54:
                 callback.insertBoxFromToolbar(
                         Template.makeShortSum(equation.getECursor().getParent(),  
                                 equation, 
                                 false), 
                         true);
                 break;
             
             case 55:
                 callback.insertBoxFromToolbar(
                         Template.makeShortProduct(equation.getECursor().getParent(),   
                                 equation), 
                         true);
                 break;
                 
             case 56:
                 callback.insertBoxFromToolbar(
                         Template.makeShortProduct(equation.getECursor().getParent(),   
                                 equation, 
                                 false), 
                         true);
                 break;
                 
             case 57:
                 callback.insertBoxFromToolbar(
                         Template.makeLimit(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                 
             // Ids 58 to 60 differ only in the integer, which runs 1, 0, 2 rather than in id
             // order.
             case 58:
                 callback.insertBoxFromToolbar(
                         Template.makeVecDer(equation.getECursor().getParent(),  
                                 equation, 
                                 1), 
                         true);
                 break;
                 
            case 59:
                 callback.insertBoxFromToolbar(
                         Template.makeVecDer(equation.getECursor().getParent(),  
                                 equation, 
                                 0), 
                         true);
                 break;
                 
            case 60:
                 callback.insertBoxFromToolbar(
                         Template.makeVecDer(equation.getECursor().getParent(),  
                                 equation, 
                                 2),
                         true);
                 break;
            
            // The over forms at 72 and 74 go through makeAccent with true. The under forms at 73,
            // 75 and 76 use makeUnderAccent, which takes no flag.
            case 72:       
                callback.insertBoxFromToolbar(
                        Template.makeAccent(equation.getECursor().getParent(), 
                                equation, 
                                "&OverBrace;", 
                                true), 
                        true);
                break;                     

            case 73:                
                callback.insertBoxFromToolbar(
                        Template.makeUnderAccent(equation.getECursor().getParent(),  
                                equation, 
                                "&UnderBrace;"), 
                        true);
                break;                 
 
            case 74:
                callback.insertBoxFromToolbar(
                        Template.makeAccent(equation.getECursor().getParent(), 
                                equation, 
                                "&tbrk;", 
                                true), 
                        true);
                break;
                
            case 75:
                callback.insertBoxFromToolbar(
                        Template.makeUnderAccent(equation.getECursor().getParent(),  
                                equation, 
                                "&bbrk;"), 
                        true);
                break;
                
            case 76:
                callback.insertBoxFromToolbar(
                        Template.makeUnderAccent(equation.getECursor().getParent(),  
                                equation, 
                                "&UnderBar;"), 
                        true);
                break;   
                
            // Spacing entities are inserted as mtext, while the invisible characters at 89 and 90
            // are inserted as mo.
            case 87:
                callback.insertBoxFromToolbar(
                         Template.makeMText(equation.getECursor().getParent(), 
                                 "&ThinSpace;"));
                break;          
                
            case 88:
                callback.insertBoxFromToolbar(
                         Template.makeMText(equation.getECursor().getParent(), 
                                 "&NegativeThinSpace;"));
                break;
                
            case 89:
                callback.insertBoxFromToolbar(
                        Template.makeMO(equation.getECursor().getParent(), 
                                "&InvisibleTimes;"));
                break;
                
            case 90:
                callback.insertBoxFromToolbar(
                        Template.makeMO(equation.getECursor().getParent(), 
                                "&ApplyFunction;"));
                break;
                
            case 91:
                callback.insertBoxFromToolbar(
                         Template.makePreSup(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                 
            case 92:
                callback.insertBoxFromToolbar(
                         Template.makePreSub(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                 break;
                 
            case 93:
                callback.insertBoxFromToolbar(
                         Template.makePreSubSup(equation.getECursor().getParent(),   
                                 equation), 
                         true);
                 break;
                 
            case 94:
                callback.insertBoxFromToolbar(
                         Template.makeLog(equation.getECursor().getParent(),          
                                 equation, 
                                 true), 
                         true);
                 break;         
                 
            // Ids 97 to 104 build no box and never read equation. Each passes a fixed numeric
            // character reference straight to insertCombining.
            case 97:
                callback.insertCombining("&#x0337;");
                break;
                    
            case 98:
                callback.insertCombining("&#x0338;");
                break;
                 
            case 99:
                callback.insertCombining("&#x20D3;");
                break;
                    
            case 100:
                callback.insertCombining("&#x20D2;");
                break;
                    
            case 101:
                callback.insertCombining("&#x0335;");
                break;
                    
            case 102:
                callback.insertCombining("&#x0336;");
                break;
                    
            case 103:
                callback.insertCombining("&#x20E5;");
                break;
                    
            case 104:
                callback.insertCombining("&#x20E6;");
                break; 
                
            // Ids 107 and 108 sit before 106, and 207 before 205. Only the id selects a case, not
            // its position in the switch.
            case 107: 
                 callback.insertBoxFromToolbar(
                         Template.makeOverbarAsMean(equation.getECursor().getParent(),                   
                                 equation), 
                         true);
                 break;
    
            case 108:
                 callback.insertBoxFromToolbar(
                         Template.makeOverbarAsConjugate(equation.getECursor().getParent(),    
                                 equation), 
                         true);
                 break;
                 
            case 106:                 
                callback.insertBoxFromToolbar(
                        Template.makeMixedNumber(
                                equation.getECursor().getParent(),equation));
                break;
                                                                  
            // Ids 205 to 207 wrap the filtered caller text as mo, mn or mi. The raw s is never
            // inserted directly.
            case 207:
                 callback.insertBoxFromToolbar(
                         Template.makeMO(equation.getECursor().getParent(), 
                                 curDoc));
                break;
                
            case 206:
                 callback.insertBoxFromToolbar(
                         Template.makeMN(equation.getECursor().getParent(), 
                                 curDoc));
                break;
                
            case 205:
                 callback.insertBoxFromToolbar(
                         Template.makeMI(equation.getECursor().getParent(), 
                                 curDoc));
                break;
                
            // This works like ids 97 to 104 but takes the filtered caller text as the combining
            // character.
            case 218:
                 callback.insertCombining(curDoc);
                 break;

            // The filtered text is inserted as MathML markup rather than wrapped in a token
            // element, and equation is not read.
            case 219:
                callback.insertMathMLAtCursor(curDoc,true);
                break;
               
            case 208:
                callback.insertBoxFromToolbar(
                         Template.makeShortSum(equation.getECursor().getParent(),  
                                 equation, 
                                 true), 
                         true);
                break; 
                
            case 216:
                callback.insertBoxFromToolbar(
                         Template.makeMPhantom(equation.getECursor().getParent(),  
                                 equation), 
                         true);
                break;
                
             // Unknown ids are ignored without any error, so a mistyped id in a caller goes
             // unnoticed.
             default:
                 break;
         }        
    }
}
