package unnamed;

/**
 * Stand-in for the in-app billing helper's Purchase: one item the store reports as bought.
 */
final class Purchase {
    final String developerPayload;
    final String originalJson;
    final String signature;

    Purchase(String developerPayload, String originalJson, String signature) {
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
