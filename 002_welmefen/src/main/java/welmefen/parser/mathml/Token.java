package welmefen.parser.mathml;

/**
 * One token read by Tokenizer. ttype is StreamTokenizer.TT_EOF, TT_WORD, Tokenizer.TT_SEP
 * or the character itself; sval is the text of the token and is never null.
 */
public class Token
{
    /** kind of the token */
    public int ttype;

    /** text of the token: the word, the character, " " for a separator, "" at EOF */
    public String sval;

    public Token (int ttype, String sval) {
        this.ttype = ttype;
        this.sval = sval;
    }
}
