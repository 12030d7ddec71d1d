package unnamed;

/**
 * Stand-in for the in-app billing helper's product details: the store's price of one product.
 */
final class PriceInfo {
    String formattedPrice;
    long priceAmountMicros;
}
