package unnamed;

/**
 * Stand-in for the in-app billing helper's IabResult: a store response code (0 is OK) and its message.
 */
final class IabResult {
    final int response;
    final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
