package welmefen.symfonts;

/**
 * Symbol font for font block 24, loaded by FontBroker by name.
 */
public class sym24 extends SymFont
{
}
