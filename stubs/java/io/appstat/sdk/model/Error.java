/* Stand-in for the AppStat ad SDK's error (an ad service, not rebuilt here): a message only. */
package io.appstat.sdk.model;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
