package welmefen.symfonts;

/**
 * Symbol font for font block 13, loaded by FontBroker by name.
 */
public class sym13 extends SymFont
{
}
