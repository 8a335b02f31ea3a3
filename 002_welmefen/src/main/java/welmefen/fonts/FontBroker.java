/*
 * Decides which font draws each ExtendedChar and fills in its per-character metrics, caching fonts
 * and metrics in shared static tables. register is the main path. It may first reassign the char's
 * font block according to the chosen preference. It then builds a key from font name, size and
 * style, or from symfont block and size, and loads metrics once per key: AWT FontMetrics for
 * system fonts, or metrics from a SymFont class created by reflection. Finally it fills the
 * CharInfo either from those symfont metrics or through setFontInfo's per-letter corrections. A
 * static initializer detects certain 1.2/1.3 VMs and seeds the block-to-family table, which
 * setFontMappingFile overrides and getFontFamily reads.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;

import welmefen.constants.FontMapper;
import welmefen.symfonts.SymFont;
import welmefen.util.GraphicsUtilities;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;


/**
 * All state is static and shared by every caller, and every method is static.
 */
public final class FontBroker {

    /**
     * Holds two kinds of entries: Font objects under system keys such as "Dialog-p12-s1", stored
     * by register and getFontByKey, and SymFont instances under fully qualified class names,
     * stored by loadMetric.
     */
    private static final Hashtable FontTable = new Hashtable();
    /**
     * Holds plain FontMetrics for system keys and ExtendedFontMetrics for symfont keys. register
     * relies on that split when it casts.
     */
    private static final Hashtable MetricsTable = new Hashtable();

    public static final String FONT_MAPPING_FILE_NAME = "FontMapping.opt";

    // maps font block numbers (as strings) to font family names
    private static final Hashtable FontMappingTable = new Hashtable();

    // default font for alphabetic and numeric chars
    private static final String ALPHA_NUMERIC_FONT = "Times New Roman";

    private static final String SYMBOL_FONT = "Euclid Symbol";
    private static final String EXTRA_SYMBOL_FONT = "Code2000";

    private static final String GREEK_FONT = "Euclid Symbol";

    /**
     * register's switch acts only on PREFER_SYMFONTS and PREFER_SYSTEM, so passing 3 or 4 leaves
     * the font block as it was.
     */
    public static final int PREFER_SYMFONTS = 1;//symbol fonts preferred
    public static final int PREFER_SYSTEM = 2;//system font used where it can display the char
    public static final int PREFER_PER_CHAR_FONT = 3;
    public static final int PER_CHAR_FONT_ONLY = 4;

    /**
     * These share values with the set above: PREFER_SYSTEM_FONTS equals PREFER_SYSTEM, and
     * SYSTEM_FONTS_ONLY equals PREFER_PER_CHAR_FONT, so register treats SYSTEM_FONTS_ONLY like any
     * unhandled method.
     */
    public static final int PREFER_INTERNAL_FONTS = 1; // same as PREFER_SYMFONTS
    public static final int PREFER_SYSTEM_FONTS = 2;
    public static final int SYSTEM_FONTS_ONLY = 3;

    // the new font system is off by default
    private static boolean useNewFontSystem = false;
    /**
     * Set by initialize; while it is false, register asks a SymFont only for metrics and never for
     * a character image.
     */
    private static boolean loadGifs = false;

    public static synchronized void initialize(boolean loadGifs) {
        FontBroker.loadGifs = loadGifs;
    }

    /**
     * With PREFER_SYMFONTS, the char's block is remapped through FontMapper unless it is -1 or the
     * char lies in the excluded range.
     */
    public static synchronized void register(ExtendedChar ec) {
        register(ec, PREFER_SYMFONTS);
    }
    
    public static synchronized void register(ExtendedChar ec, int method) {			
			// Characters with block -1, or in U+E800 to U+FAFF, keep the block they came with; all
			// others may be remapped.
			if(ec.getFontBlock()!=-1 && (ec.getChar() < '\ue800' ||
					ec.getChar() > '\ufaff')) {
				switch (method) {
				case PREFER_SYMFONTS:
				{
					int fb = FontMapper.getFontBlock(ec.getChar());
					ec.setFontBlock(fb);
					break;
				}
				case PREFER_SYSTEM:
				{
					// Block 0 is set only when the current font can draw the char; otherwise the
					// existing block stays.
					if (isCharDisplayable(ec.getFont(), ec.getChar())) {
						ec.setFontBlock(0);
					}
					break;
				}
				}
			}
			 // The key must be built after the remap, because a symfont key embeds the font block
			 // and an earlier key would fetch metrics for the old block.
			 String key = FontBroker.getKey(ec);
			//puts the metrics in the MetricsTable if it hasn't already
			if (!MetricsTable.containsKey(key)) {
				if (ec.isSystemFont()) {
					Font f = ec.getFont();
					// A Font already cached under this key, for example by getFontByKey, is kept
					// rather than replaced.
					if(FontTable.get(key)==null)
						FontTable.put(key, f);
					FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
					MetricsTable.put(key, fm);
				}
				else
					loadMetric(key);
			}
			//now set the register char info
			if (ec.isSystemFont())
				setFontInfo(ec);
			else {
				// For a symfont key MetricsTable must hold an ExtendedFontMetrics, or this cast
				// fails.
				ec.setCharInfo(((ExtendedFontMetrics) MetricsTable.get(key)).getInfo(ec));
				if (ec.getFontBlock() != -1 && loadGifs) { //dont' try to load symfonts if they're not being used
					// The SymFont is found under its class-name key, which loadMetric stored when
					// it loaded these metrics.
					ec.setCharImage(((SymFont) FontTable.get(getSymFontKey(key))).getCharImage(ec));
				}
			}
    }

    
    

    /**
     * Set fontinfo for system fonts.
     */

    private static void setFontInfo(ExtendedChar ec) {
        String key = getKey(ec);	 // create hashkey for fontmetrics table
        CharInfo cac = new CharInfo();
        char c = ec.getChar();

        // Relies on register having stored a FontMetrics under this key before calling here.
        FontMetrics fm = (FontMetrics) MetricsTable.get(key);
        int ascent = fm.getAscent();
        int descent = fm.getDescent();
        int width = fm.charWidth(c);

	/*
	 *  get fontMetric info for character:
	 *  1. set ascent to just less than font ascent
	 *  2. use the width of char as advance width
	 *  3. precalc some attribute based on the fontkey
	 *     -boldness
	 *     -font family
	 */

        cac.ascent = (int) (ascent * .85);		// let's set it slightly lower than max ascent
        // With a font ascent of 20, the step above gives 17; w starts as the raw charWidth value
        // and is adjusted per letter below.
        cac.w = width;

        // Reads only the last character of the key, the style digit from "-s" + style. Any style
        // of Font.BOLD (1) or above, which includes ITALIC (2) and bold italic (3), takes the bold
        // path below.
        int fSize = Integer.parseInt(key.substring(key.length() - 1));
        boolean bold = fSize >= Font.BOLD ? true : false;
        String sFamily = ec.getFont().getFamily();
        // Matching is on the lowercased family prefix, so "SansSerif" matches and every other
        // family is handled as serif.
        boolean sans = sFamily.toLowerCase().startsWith("sansserif");

        // On the detected VMs the ascent shrinks again; compound assignment truncates, so 17
        // becomes 14 (17 × 0.879 = 14.94).
        if(jvmHack == JVM1)		
        	cac.ascent *=.879;	

        // lower the ascent of lowercase letters without ascenders
        switch (c) {
            // Continuing the example, 17 becomes 12 (17 × 0.72 = 12.24) for these letters.
            case 'a':
            case 'c':
            case 'e':
            case 'g':
            case 'm':
            case 'n':
            case 'o':
            case 'p':
            case 'q':
            case 'r':
            case 's':
            case 'u':
            case 'v':
            case 'w':
            case 'x':
            case 'y':
            case 'z':
                cac.ascent = (int) (cac.ascent * .72);
                break;
            default:
                break;
        }
	
		/*	 
	*	 4. set descent of those chars like (,),[,] and friends
	 */

        switch (c) {
            // Only these characters, plus 'Q' and in one case 'f', keep the font's full descent;
            // every other character gets zero descent, so its h is its ascent alone.
            case '(':
            case ')':
            case '[':
            case ']':
            case '{':
            case '}':
            case 'j':
            case 'y':
            case 'g':
            case ',':
            case '+':
            case 'p':
            case 'q':
                cac.descent = descent;
                break;
            case 'Q':
                cac.descent = descent;
                break;
            // 'f' gets full descent only when bold and not sans.
            case 'f':
                if (!bold || sans)
                    cac.descent = 0;
                else
                    cac.descent = descent;
                break;
            default:
                cac.descent = 0;
		}
	
		/*
		 *	 5. specific letter adjustments for bold sansserif
		 */
		 if(bold && sans) {
				 // This runs on every VM. On the detected VMs the bold switch below handles serif
				 // only, so these sans values stand there and only the aw reductions follow.
				 switch(c) {
						 case 'j':
								 // 'j' is widened by 75% and, except on the detected VMs, gets an
								 // lsb of 39% of the new width: width 8 gives w 14 and lsb 5.
								 cac.w= (int)(width*1.75);
                            if (jvmHack != JVM1)
                                cac.lsb = (int)(cac.w*.39);
                            break;
                        case 'U':
							cac.w = (int)(width*.95);
							// For width 20, w becomes 19 and lsb becomes −2 (19 × 0.11 = 2.09,
							// truncated).
							cac.lsb = - (int)(cac.w*.11);
							break;
						case 'C':
                            cac.w = (int)(width*.91);
                            cac.lsb= -(int)(cac.w*.11);
                            break;
                        case 'W':
                            cac.w = (int)(width*1.06);
                            cac.lsb= -(int)(cac.w*.09);
                            break;
                        case 'X':
                            cac.w = (int)(width*1.11);
                            break;
                        case 'P':
                            cac.w = (int)(width*1.063);
                            cac.lsb= -(int)(cac.w*.02);
                            break;
                        case 'Y':
                            // 'Y' keeps w at the raw width and only gets a negative lsb.
                            cac.lsb= -(int)(cac.w*.15);
                            break;
                        case 'G':
                        cac.w = (int)(width*.9);
                        cac.lsb= -(int)(cac.w*.11);
						break;
                        case 'Q':
                        case 'O':
                            cac.w = (int)(width*.9);;
                            cac.lsb= -(int)(cac.w*.10);
                            break;
                        case 'S':
                            cac.w = (int)(width*.92);;
                            cac.lsb= -(int)(cac.w*.10);
                            break;
                        case 'f':
                            cac.w = (int)(width*1.5);
                            break;
                        case 'r':
                            cac.w = (int)(width*1.25);
                            break;
                        case 'i':
                            cac.w = (int)(width*1.15);
                            break;
                        case 'l':
                            cac.w = (int)(width*1.13);
                            break;
                        case 'e':
                        case 'a':
                            cac.w = (int)(width*.95);
                            cac.lsb= -(int)(cac.w*.06);
                            break;
						case 'y':
                            cac.w = (int)(width*1.06);;
                            break;
                        case 'w':
                            cac.w = (int)(width*1.04);;
                            cac.lsb= -(int)(cac.w*.08);
                            break;
                        case 'v':
                            cac.w = (int)(width*1.028);;                         
                            cac.lsb= -(int)(cac.w*.11);
                            break;
                        case 'd':
                            cac.w = (int)(width*1.05);;
                            cac.lsb= -(int)(cac.w*.05);
                            break;
                        case 'o':
                            cac.w = (int)(width*.95);;                           
                            cac.lsb= -(int)(cac.w*.06);
                            break; 
                        case 'q':
                            cac.lsb= -(int)(cac.w*.05); 
                            break;
                        case 'g':
                            cac.lsb= -(int)(cac.w*.05);
                            break;
                        case 'u':
                            cac.lsb= -(int)(cac.w*.05);
                            break;
                        case 't':
                            cac.w = (int)(width*1.15);;
                            cac.lsb= -(int)(cac.w*.09);
                            break;
                        case 'c':
                            cac.lsb= -(int)(cac.w*.06);
                        break;
                        case 's':
                            cac.lsb= -(int)(cac.w*.06);
                            break;
                        case 'V':
                            cac.lsb= -(int)(cac.w*.17); 
                            break;
                        case 'T':
                            cac.lsb= -(int)(cac.w*.19);
                            break;
                        default:
                            break;
                        }
                }

		/*
		 * 6. for the affected Sun 1.2/1.3 VMs
		 *	  scale the widths by a fixed amount
		 *	  per letter
		 */

        	 if(jvmHack == JVM1) {
             if(bold) {
                 if(!sans) {
                    switch (c) {
		    					case 'i':                                 
                                case 'k':                                
                                case 'g':                               
                                case 'x':
                                case 'z':
                                case 'l':
                                case 't':
                                case 'd':
                                    // Width 10 gives w 11 (10 × 1.17 = 11.7, truncated).
                                    cac.w = (int) (width * 1.17);
                                    break;
                                case 'r':
                                case 'c':
                                    cac.w = (int) (width * 1.08);
                                    break;
                                case 'y':
                                case 'p':	
                                    cac.w = (int) (width * 1.25);
                                    break;
                                case 'j':
                                	cac.w = (int) (width * 1.86);
		                            break;
                               case 'f':
                                    cac.w = (int) (width * 2.3);
                                    break;
                                case 'X':
                                case 'J':
                                case 'I':
                                	cac.w = (int) (width * 1.3);
			                        break;
                                case 'W':
                                case 'Y':		                            
	                            case 'V':
	                            case 'U':
	                            case 'T':
	                            case 'S':
	                            case 'N':
	                            case 'M':
	                            case 'K':
	                            case 'H':
	                            case 'F':
	                            case 'E':
	                            case 'Z':
	                            	cac.w = (int) (width * 1.18);
			                        break;
                                case 'D':
                                case 'R':
                                case 'O':
                                case 'Q':
                                case 'P':
                                case 'C':	                        
                                case 'B':		                        
	                            	cac.w = (int) (width * 1.08);
	                                break;				                            
                                default:
                                	cac.w = width;
            	    }	
            	  }
            } else {	       		
            	// Regular serif text on these VMs changes only 'f' and 'j'.
            	if(!sans) {
            		switch(c) {
            	
            		case 'f': 
            				cac.w = (int) (width * 1.38);
            				break;
                    case 'j':                        	
                            cac.w = (int)(width*1.22);;
                            break;
                    default: 
            		}
            	}
            }
            
        	// aw starts equal to the final w and is then reduced only for 'f', 'i' and 'j'.
        	cac.aw = cac.w;
        	
        	if (bold) {
                switch (c) {
                   	case 'j':
                   	case 'i':
	                    if(!sans) {
                       		// For bold serif 'j' with w 18, aw drops by 5 (18 × 0.3 = 5.4) to 13.
                       		cac.aw -= (int)(cac.w * .3);
                    	} else {
                       		cac.aw -= (int)(cac.w * .2);
                    	}
	                    break;
                    case 'f':
                        cac.aw -= (int)(cac.w * .2);
                        break;
                    default:
                } 
            } else {
                switch (c) {
                    case 'f':
                     cac.aw -= (int)(cac.w * .25);
                     break;
                    default:
                }
            }
		
      } else {

		/*
	 	 * 6. carefully do specific letter adjustment
	 	 *   for the bold case
     	 */

        if (bold) {
            // Here lsb is sometimes taken from w before widening (J, I, V, W, M, N, X, Y) and
            // sometimes after (p, y, f, j, x). For 'J' with width 10, lsb is 1 and w becomes 14.
            if (!sans) {  // *****  non-sans bold
                switch (c) {
                    case 'J':
                        cac.lsb= (int)(cac.w*.16);;
                        cac.w += (int)(cac.w*.40);
                        break;
                    case 'I':
                        cac.lsb= (int)(cac.w*.1);
                        cac.w += (int)(cac.w*.3);
                        break;
                    case 'V':
                        cac.lsb= -(int)(cac.w*.1);
                        cac.w += (int)(cac.w*.12);
                        break;
                    case 'W':
                        cac.lsb= -(int)(cac.w*.1);
                        cac.w += (int)(cac.w*.05);
                        break;
                    case 'M':
                    case 'N':
                        cac.lsb= (int)(cac.w*.1);
                        cac.w += (int)(cac.w*.25);
                        break;
                    case 'H':
                        case 'S':
                        case 'Z':
                        cac.w += (int)(cac.w*.1);
                        break;
                    case 'F':
                    case 'T':
                    case 'U':
                    case 'K':
                        cac.w += (int)(cac.w*.15);;
                        break;
                    case 'A':
                        cac.lsb= (int)(cac.w*.15);
                        break;
                    case 'C':
                        cac.lsb= -(int)(cac.w*.05);
                        break;
                    case 'p':
                            cac.w = (int)(cac.w*1.3);
                            cac.lsb= (int)(cac.w*.2);
                            break;
                        case 'd':
                            cac.w = (int)(cac.w*1.2);;
                            break;
                    case 'y':
                            cac.w = (int)(cac.w*1.3);
                            cac.lsb= (int)(cac.w*.2);
                            // This second assignment is the one that stands: with width 10 widened
                            // to 13, lsb is 1 (13 × 0.15 = 1.95).
                            cac.lsb= (int)(cac.w*.15);
                            break;
                    case 'f':
                            // For 'f' with width 10, w is 24 and lsb is 6; the bold serif aw step
                            // below then gives 24 − 15 = 9.
                            cac.w = (int)(cac.w*2.4);
                            cac.lsb= (int)(cac.w*.27);
                            break;
                        case 'j':
                            cac.w = (int)(cac.w*1.7);
                            cac.lsb= (int)(cac.w*.39);
                            break;
                        case 'X':
                            cac.lsb= (int)(cac.w*.18);
                            cac.w += (int)(cac.w*.35);
                            break; 
                        case 'Y':
                            cac.lsb= -(int)(cac.w*.1);
                            cac.w += (int)(cac.w*.08);
                            break;
                        case 'x':
                            cac.w = (int)(cac.w*1.1);;
                            cac.lsb= (int)(cac.w*.1);
                            break;
                    }
                }
            } else  { // regular
                // Regular text: 'j' gets an lsb of 30% of its raw width, and serif 'f' widens by
                // 40%.
                switch (c) {
                    case 'j':
                            cac.lsb= (int)(cac.w*.3);
                            break;
                    case 'f':
                        if (!sans) {
                            cac.w = (int)(cac.w*1.4);
                        }
                        break;
                    default:
                }
            }		

            // *****
            // 7. adjust *ADVANCE* widths for certain letters
            // for bold - quite dramatic
            // for non-bold just 'f'

            cac.aw = cac.w;

            // aw has just been reset to w, so each reduction below is measured from the adjusted w
            // and not from the raw width.
            if (bold) {
                switch (c) {
                    case 'f':
                        if (sans) {
                            cac.aw -= (int)(cac.w*.4);
                        } else {
                            cac.aw -= (int)(cac.w*.65);
                        }
                        break;
                    case 'q':
                        cac.aw -= (int)(cac.w*.15);
                        break;
                    case 'p':
                        cac.aw -= (int)(cac.w*.25);
                        break;
                    case 'y':
                        cac.aw -= (int)(cac.w*.25);
                        break;
                    case 'x':
                        cac.aw -= (int)(cac.w*.1);
                        break;
                    case 'w':
                        cac.aw -= (int)(cac.w*.1);
                        break;
                    case 'j':
                        cac.aw -= (int)(cac.w*.5);;
                        break;
                    default:
                }
            } else {
                // Regular serif 'f' with width 10 has w 14, so aw is 14 − 3 = 11 (14 × 0.25 = 3.5,
                // truncated).
                switch (c) {
                    case 'f':
                        if (sans) {
                            cac.aw -= (int)(cac.w*.1);
                        } else {
                            cac.aw -= (int)(cac.w*.25);
                        }
                        break;
                    default:
                }
            }
          }

		/*
 		 * other adjustments
 		 */

        if (SystemInfo.OS_NAME.startsWith("mac") || SystemInfo.OS_NAME.startsWith("sun")) {
            // The 3-unit raise comes after every other adjustment and applies when the OS name
            // starts with "mac" or "sun"; it also carries into h below.
            cac.ascent += 3;
        }

        // h is computed last so that it includes every ascent and descent change above.
        cac.h = cac.ascent + cac.descent;

				/*
				 *  8. Now set the ExtendedChar
				 */
        ec.setCharInfo(cac);
    }


	/*
	 * load the metric data for this character and font
	 * add these to the metric hashtable, and create the Gif font
	 * array if it hasn't already been created.  
	 */

    private static void loadMetric(String key) {
        // Each SymFont is created once per class name and cached in FontTable, so every size in
        // the same block shares one instance.
        String symfontkey = FontBroker.getSymFontKey(key);
        SymFont gc = (SymFont) FontTable.get(symfontkey);
        if (gc == null) {
            try {
                // Needs a no-argument constructor. If the class is absent or cannot be created,
                // only a message is printed, and gc is still null when getFontMetric is called
                // below.
                gc = (SymFont) Class.forName(symfontkey).newInstance();
                FontTable.put(symfontkey, gc);
            } catch (Exception e) {
            		System.out.println("Couldn't instantiate symfont for " + key);
            }
        }
        // The size is the digits after the first 'p', so "sym3-p14" yields 14. The "sym" prefix
        // contains no 'p', so the first 'p' is always the one in "-p".
        int p = Integer.parseInt(key.substring(key.indexOf("p") + 1));
        ExtendedFontMetrics fontMetric = gc.getFontMetric(p);
        MetricsTable.put(key, fontMetric);
    }

    /**
     * A 12-point bold Dialog gives "Dialog-p12-s1", and a symfont in block 3 at 14 points gives
     * "sym3-p14". Symfont keys have no style part, so all styles of one symfont size share
     * metrics.
     */
    static String getKey(ExtendedChar ec) {
        String s;
        Font f = ec.getFont();
        if (ec.isSystemFont())
            s = f.getName() + "-p" + f.getSize() + "-s" + f.getStyle();
        else
            s = "sym" + ec.getFontBlock() + "-p" + f.getSize();
        return s;
    }

    /**
     * Maps a metrics key to the class name of its symfont; the plain "sym"
     * base name maps to symm1.
     */

    private static String getSymFontKey(String key) {
        // Takes everything before the first '-'. "sym3-p14" maps to welmefen.symfonts.sym3.
        // "sym-1-p12" cuts to "sym" and so maps to symm1.
        String basename =
                key.substring(0, key.indexOf("-"));
        String symfontkey = "welmefen.symfonts." + basename;
        if (symfontkey.equals("welmefen.symfonts.sym"))
            symfontkey = "welmefen.symfonts.symm1";
        return symfontkey;
    }

    /**
     * Expects the system key format from getKey: "Dialog-p12-s1" parses to name Dialog, size 12,
     * style 1. Both "-p" and "-s" must be present or substring throws. A bad number only prints a
     * message and leaves size or style at 0, and that font is still created and cached.
     */
    public static synchronized Font getFontByKey(String key) {
        Font f;
        f = (Font) FontTable.get(key);
        if (f == null) {
            int p = key.indexOf("-p");
            int s = key.indexOf("-s");
            String name = key.substring(0, p);
            int size = 0;
            int style = 0;
            try {
                size = Integer.parseInt(key.substring(p + 2, s));
                style = Integer.parseInt(key.substring(s + 2));
            } catch (NumberFormatException e) {
            	System.out.println("invalid number format in font key");
            }
            f = new Font(name, style, size);

            FontTable.put(key, f);
        }
        return f;
    }

    /**
     * This returns the font family to use for a given symbol character.
     */
    public static String getFontFamily(char c) {
        // these strings should never be internationalized --
        // they are used to retrieve data from the mapping table.
        int fontBlock = FontMapper.getFontBlock(c, true);
        // The characters that CharRender or the symbol fonts draw get no fallback family, as
        // register leaves them to those. Greek has a class of its own and keeps its family.
        if (fontBlock == 102 && FontMapper.getFontBlock(c) != 0)
            return null;

        // The table holds only the keys "100" to "103", so any other block also yields null.
        return (String) FontMappingTable.get(String.valueOf(fontBlock));


    }

    /**
     * this is used to set point sizes WITHOUT an eye towards display devices
     */
    public static void setPointSizes(int basePoint, int[] counts) {
        // counts needs at least three slots. Base 24 gives 24, 17, 12; base 14 gives 14, 11, 10;
        // base 10 gives 10, 9, 8.
        if (basePoint > 18) {
            counts[0] = basePoint;
            counts[1] = (int) (0.71 * basePoint);
            counts[2] = (int) (0.5041 * basePoint);
        }
        else if (basePoint > 12) {
            counts[0] = basePoint;
            counts[1] = (int) (0.85 * basePoint);
            counts[2] = (int) (0.7224999999999999 * basePoint);
        }
        else {
            counts[0] = basePoint;
            counts[1] = (int) (0.92 * basePoint);
            counts[2] = (int) (0.85 * basePoint);
        }
    }

    
    /**
     * The component is ignored, so the result is the same as the two-argument form.
     */
    public static void setPointSizes(int basePoint, int[] counts, Component c) {
        setPointSizes(basePoint, counts);
    }

    /**
     * Fills only counts[0]; the other slots keep whatever the caller put there.
     */
    public static void findPointSizes(int basePoint, int[] counts, Component c) {
        counts[0] = basePoint;
    }


    
    /**
     * Returns null for any key that neither register nor registerFontMetrics has filled.
     */
    public static synchronized FontMetrics getFontMetrics(String key) {
			return (FontMetrics) MetricsTable.get(key);
    }
    
    /**
     * An entry stored here stops register from loading metrics for the same key, so a symfont key
     * stored here must map to an ExtendedFontMetrics.
     */
    public static synchronized void registerFontMetrics(String key, FontMetrics fm) {
			MetricsTable.put(key,fm);
    }

    /**
     * this method provides a common way to get ascent and descent and cirumvent the "jvm1_2" bug!!
     */
    public static int getAscent(FontMetrics fm) {
        // Applies the same 0.879 factor as setFontInfo on the detected VMs; an ascent of 20 gives
        // 17.
        int ascent = fm.getAscent();
        if (jvmHack == JVM1)
            ascent *= .879;
        return ascent;
    }

    public static int getDescent(FontMetrics fm) {
        return fm.getDescent();
    }

    public static int getMWidth(FontMetrics fm) {
        Font font = fm.getFont();
        // Falls back to the point size when the font cannot draw 'M'.
        if (GraphicsUtilities.canDisplay(font, 'M')) {
            return fm.charWidth('M');
        }
        return font.getSize();
    }
    
    
    public static synchronized CharInfo getBoundingBox(ExtendedChar ec, Component c) {
        // The character is drawn black on white so that isBlack can tell ink from background.
        Image image = CharRender.getCharImage(ec, Color.black, Color.white, c);
        int height = image.getHeight(c);
        int width = image.getWidth(c);
        int[] data = new int[height * width];
        PixelGrabber grabber =
                new PixelGrabber(image, 0, 0, width, height, data, 0, width);
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
        	System.err.println("interrupted waiting for pixels!");
        }
        // The extremes start inverted so that the first ink pixel sets all four. If there is no
        // ink pixel they stay inverted, and w comes out as −width.
        int xmax = 0;
        int xmin = width;
        int ymax = 0;
        int ymin = height;
        int index;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                if (isBlack(data[index])) {
                    if (y < ymin)
                        ymin = y;
                    if (y > ymax)
                        ymax = y;
                    if (x < xmin)
                        xmin = x;
                    if (x > xmax)
                        xmax = x;
                }
            }
        }
        CharInfo ci = new CharInfo();
        // Row ec.getAscent() is taken as the baseline, so ascent 12 with ink in rows 3 to 15 gives
        // ascent 9 and descent 3. w is xmax − xmin, one less than the number of inked columns, and
        // lsb, aw and h are not set.
        ci.ascent = ec.getAscent() - ymin;
        ci.descent = ymax - ec.getAscent();
        ci.w = xmax - xmin;
        return ci;
    }

    private static boolean isBlack(int rgb) {
        // A pixel counts as ink when red, green and blue are each below 10. The alpha byte is
        // ignored, so a zero pixel value counts as black.
        if (((rgb >> 16) & 0xff) < 10) {
            if (((rgb >> 8) & 0xff) < 10) {
                if ((rgb & 0xff) < 10)
                    return true;
            }
        }
        return false;
    }


    //accessors for turning on the new font system
    public static boolean isNewFontSystemEnabled() {
        return useNewFontSystem;
    }

    public static void setNewFontSystemEnabled(boolean newFonts) {
        useNewFontSystem = newFonts;
    }

    /**
     * Only PREFER_SYMFONTS, and PREFER_INTERNAL_FONTS which has the same value, turns the new font
     * system off; any other value turns it on.
     */
    public static void setFontModel(int model) {
        if (model == PREFER_SYMFONTS)
            useNewFontSystem = false;
        else
            useNewFontSystem = true;
    }

    public static final void setFontMappingFile(String file) {
        // the font mapping file allows the user to specify fonts
        // for rendering the font blocks 100, 101, 102 and 103.

        OptionsInfo fontOpts =
                new OptionsInfo(file);
        fontOpts.readOptions();

        // Only non-empty values for the four block keys replace entries. Missing keys keep the
        // defaults from the static initializer or a value set by an earlier call.
        if (!fontOpts.isEmpty()) {
            String opt =
                    fontOpts.getOption("100");
            if (opt != null && opt.length() > 0)
                FontMappingTable.put("100", opt);

            opt =
                    fontOpts.getOption("101");
            if (opt != null && opt.length() > 0) {
                FontMappingTable.put("101", opt);
            }

            opt =
                    fontOpts.getOption("102");
            if (opt != null && opt.length() > 0) {
                FontMappingTable.put("102", opt);
            }

            opt =
                    fontOpts.getOption("103");
            if (opt != null && opt.length() > 0) {
                FontMappingTable.put("103", opt);
            }
        }
    }
    
	

	public static boolean isCharDisplayable(Font font, char chr) {
		// A null font is treated as unable to display anything.
		if (font != null) {
			if (GraphicsUtilities.canDisplay(font, chr))
				return true;
		}
		return false;
	}

	  private final static int JVM0 = 0;
    private final static int JVM1 = 1;
    /**
     * This initializer runs before the static block below because of textual order; moving the
     * block above it would reset the detection to JVM0.
     */
    private static int jvmHack = JVM0;

    static {
        // Detection covers vendor strings starting with "sun" and versions starting with 1.2, or
        // with 1.3 except exactly "1.3.0_01".
        if (SystemInfo.JAVA_VENDOR.startsWith("sun")) {
            if ((SystemInfo.JAVA_VERSION.startsWith("1.2")) ||
                    (SystemInfo.JAVA_VERSION.startsWith("1.3") && !SystemInfo.JAVA_VERSION.equals("1.3.0_01"))) {
                jvmHack = JVM1;
            }
        }


        // default font mapping table entries:
        // 100 (basic alpha and numerics) -> Times New Roman
        // 101 -> Euclid Symbol
        // 102 (extended stuff) -> Code2000
        // 103 -> Euclid Symbol
        FontMappingTable.put("100", ALPHA_NUMERIC_FONT);
        FontMappingTable.put("101", SYMBOL_FONT);
        FontMappingTable.put("102", EXTRA_SYMBOL_FONT);
        FontMappingTable.put("103", GREEK_FONT);
    }

}
