package welmefen.symfonts;

/**
 * Symbol font for font block 25, loaded by FontBroker by name.
 */
public class sym25 extends SymFont
{
}
