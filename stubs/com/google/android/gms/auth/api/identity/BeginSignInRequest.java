/*
 * Stand-in for the Google Play services sign-in client (play-services-auth), whose sign-in service
 * the Android host here does not have and which is not rebuilt. See GoogleSignIn for how the
 * sign-in screen and its answer are carried.
 */
package com.google.android.gms.auth.api.identity;

public class BeginSignInRequest {
    final GoogleIdTokenRequestOptions idTokenOptions;

    private BeginSignInRequest(GoogleIdTokenRequestOptions idTokenOptions) {
        this.idTokenOptions = idTokenOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private GoogleIdTokenRequestOptions idTokenOptions;

        public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
            return this;
        }

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            idTokenOptions = options;
            return this;
        }

        /**
         * Ignored here; in the real client, auto-select can sign in a single returning account
         * without showing the chooser.
         */
        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest(idTokenOptions);
        }
    }

    public static class PasswordRequestOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setSupported(boolean supported) {
                return this;
            }

            public PasswordRequestOptions build() {
                return new PasswordRequestOptions();
            }
        }
    }

    public static class GoogleIdTokenRequestOptions {
        final String serverClientId;
        final String nonce;

        private GoogleIdTokenRequestOptions(String serverClientId, String nonce) {
            this.serverClientId = serverClientId;
            this.nonce = nonce;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String serverClientId;
            private String nonce;

            public Builder setSupported(boolean supported) {
                return this;
            }

            public Builder setNonce(String nonce) {
                this.nonce = nonce;
                return this;
            }

            public Builder setServerClientId(String serverClientId) {
                this.serverClientId = serverClientId;
                return this;
            }

            /**
             * Dropped in this stub; in the real client it limits the offered accounts to those
             * already authorised for the app.
             */
            public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(serverClientId, nonce);
            }
        }
    }
}
