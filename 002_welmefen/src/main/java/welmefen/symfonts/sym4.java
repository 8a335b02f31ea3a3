package welmefen.symfonts;

/**
 * Symbol font for font block 4, loaded by FontBroker by name.
 */
public class sym4 extends SymFont
{
}
