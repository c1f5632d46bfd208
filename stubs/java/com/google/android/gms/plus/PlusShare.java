// Stand-in for Google+ sharing in Google Play services (not available here): builds a plain
// ACTION_SEND intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
	private PlusShare() {
	}

	public static class Builder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity activity) {
		}

		public Builder setType(String mimeType) {
			mIntent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setStream(Uri stream) {
			mIntent.putExtra(Intent.EXTRA_STREAM, stream);
			return this;
		}

		public Intent getIntent() {
			return mIntent;
		}
	}
}
