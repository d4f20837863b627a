package unnamed;

/**
 * Stand-in for the SMS billing service, which cannot be reached here. Every send fails, so
 * nothing is ever paid.
 */
public class ItemStore {
	/**
	 * Sends the purchase SMS for a product code: 0 paid, 1 cancelled, anything else failed.
	 */
	public byte send(byte productCode) {
		return 2;
	}
}
