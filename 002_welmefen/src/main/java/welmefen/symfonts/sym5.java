package welmefen.symfonts;

/**
 * Symbol font for font block 5, loaded by FontBroker by name.
 */
public class sym5 extends SymFont
{
}
