package welmefen.symfonts;

/**
 * Symbol font for font block 6, loaded by FontBroker by name.
 */
public class sym6 extends SymFont
{
}
