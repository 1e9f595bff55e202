package app.analysis;

/**
 * Symbols offered by the symbol spinners; each is quoted against USDT on the market API.
 */
public final class SupportedSymbols {

    /**
     * Each entry is uppercased and suffixed with "USDT" to form the market symbol.
     */
    public static final String[] symbols = {"BTC", "ETH", "SOL", "BNB", "XRP"};

    private SupportedSymbols() {
    }
}
