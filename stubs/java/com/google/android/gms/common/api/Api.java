// Stand-in for Google Play services common (not available here): names a service a GoogleApiClient
// is built with.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
	public interface ApiOptions {
		interface NotRequiredOptions extends ApiOptions {
		}

		final class NoOptions implements NotRequiredOptions {
			private NoOptions() {
			}
		}
	}

	public Api() {
	}
}
