/* Stand-in for the Facebook SDK's dialog listener, obfuscated as com.parse.d.e in the app (the
 * real SDK can't be had here): done, Facebook error, dialog error, cancelled. */
package com.parse.d;

import android.os.Bundle;

public interface e {
	void a(Bundle values);

	void a(f error);

	void a(a error);

	void a();
}
