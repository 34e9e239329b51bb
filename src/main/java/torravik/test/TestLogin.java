/*
 * Builds a one-entry parameter map with an access id and logs the MD5 signature that MD5Utils
 * derives from it and a secret key.
 */
package torravik.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.lanrilor.util.MD5Utils;

import java.util.HashMap;
import java.util.Map;

public class TestLogin extends AndroidTestCase {
	

	public void TextLogin() {

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("accessId", "YOUR_ACCESS_ID");

		String md5Code = MD5Utils.getMd5("YOUR_SECRET_KEY", parametersMap);

		// The digest is only logged; nothing is asserted.
		Log.i("TAG", md5Code);

	}

}
