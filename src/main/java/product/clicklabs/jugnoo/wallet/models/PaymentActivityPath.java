package product.clicklabs.jugnoo.wallet.models;

/**
 * Which screen PaymentActivity opens with: the wallets, a wallet's add-money screen, or linking a
 * wallet.
 */
public enum PaymentActivityPath {
	WALLET(0), WALLET_ADD_MONEY(1), ADD_WALLET(2);

	private final int ordinal;

	PaymentActivityPath(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
