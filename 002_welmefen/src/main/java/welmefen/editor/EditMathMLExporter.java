/*
 * Declares the MathML copy and save actions of an editor window, with one getter per output option
 * and a single setter for all of them.
 */
package welmefen.editor;

/**
 * A window that exports the equation as MathML.
 */
public interface EditMathMLExporter extends EditTopWindow
{
    public void eqCopyAsMathML();

    public void eqSaveAsMathML();

    public int getMarkupType(boolean defaults);

    public int getCharEncoding(boolean defaults);

    public boolean getStripWhitespace(boolean defaults);

    public boolean getUseNSDeclaration(boolean defaults);

    public boolean getUseNSPrefix(boolean defaults);

    public String getNamespacePrefix(boolean defaults);

    public boolean getSetClipboardFormat(boolean defaults);

    /**
     * Takes every option in one call, in the same order as the getters above.
     */
    public void setMathMLOptions(int markup, int encoding, boolean strip, boolean declaration,
            boolean usePrefix, String prefix, boolean setClipboard);
}
