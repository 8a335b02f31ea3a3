package welmefen.symfonts;

/**
 * Symbol font for font block 11, loaded by FontBroker by name.
 */
public class sym11 extends SymFont
{
}
