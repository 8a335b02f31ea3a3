package welmefen.symfonts;

/**
 * Symbol font for font block 1, which FontMapper gives the private-use chars: the script,
 * Fraktur and double-struck letters, the large operators and the private spaces. Loaded by
 * FontBroker by name.
 */
public class sym1 extends SymFont
{
}
