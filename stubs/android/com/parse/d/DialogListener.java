/* Stand-in for the Facebook SDK's dialog listener (the real SDK can't be had here): done,
 * Facebook error, dialog error, cancelled. */
package com.parse.d;

import android.os.Bundle;

public interface DialogListener {
	void onComplete(Bundle values);

	void onFacebookError(FacebookError error);

	void onError(DialogError error);

	void onCancel();
}
