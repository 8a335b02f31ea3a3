package welmefen.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Operator lookups: the entry of each form, the fallback to another form, the default for an
 * unknown operator, the copies handed out, and the form information the normalizer reads.
 */
public class OperatorDictionaryTest
{
    @Test
    public void lookUpFindsTheRequestedForm()
    {
        OperatorProperty infix = OperatorDictionary.lookUp("+");
        OperatorProperty prefix = OperatorDictionary.lookUp("_pre_+");
        assertEquals(2, infix.lspace);
        assertEquals(0, prefix.lspace);
        assertTrue(OperatorDictionary.lookUp("\u2211").large);
        assertTrue(OperatorDictionary.lookUp("(").stretchy);
    }

    @Test
    public void missingFormFallsBackAndUnknownGetsTheDefault()
    {
        assertTrue(OperatorDictionary.lookUp("(").isLFence());
        assertTrue(OperatorDictionary.lookUp("_post_(").isLFence());
        OperatorProperty unknown = OperatorDictionary.lookUp("qq");
        assertNotNull(unknown);
        assertEquals(3, unknown.lspace);
        assertEquals(3, unknown.rspace);
        assertEquals(1, unknown.precedence);
    }

    @Test
    public void lookUpHandsOutACopy()
    {
        OperatorDictionary.lookUp("=").lspace = 99;
        assertEquals(3, OperatorDictionary.lookUp("=").lspace);
    }

    @Test
    public void simpleLookUpIsExact()
    {
        assertNull(OperatorDictionary.simpleLookUp("_post_+"));
        assertTrue(OperatorDictionary.simpleLookUp('\u2061').precedence
                   > OperatorDictionary.simpleLookUp('\u2062').precedence);
    }

    @Test
    public void formInformation()
    {
        OperatorFormInfo bar = OperatorDictionary.formLookUp("|");
        assertEquals(1, bar.nforms);
        assertTrue(bar.op.isLFence() && bar.op.isRFence());
        OperatorFormInfo sin = OperatorDictionary.formLookUp("sin");
        assertEquals(1, sin.nforms);
        assertEquals(2, sin.form);
        assertNull(OperatorDictionary.formLookUp("x"));
        assertTrue(OperatorDictionary.isMultiForm("-"));
        assertFalse(OperatorDictionary.isMultiForm("="));
        assertTrue(OperatorDictionary.isOperator("\u2192"));
        assertFalse(OperatorDictionary.isOperator("a"));
    }
}
