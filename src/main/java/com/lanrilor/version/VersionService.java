/*
 * Fetches version data by HTTP GET and maps a JSON reply onto a VersionInfo, returning null when
 * the reply is the text "null".
 */
package com.lanrilor.version;

import com.lanrilor.bean.VersionInfo;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;

public class VersionService {

	public VersionInfo getNewVersionInfo(String path)
			throws NetConnectErrorException {

		VersionInfo versionInfo = null;
		String result = HttpUtils.doGet(path, null);
		if (!"null".equals(result)) {

			// Only a reply opening with an object or array bracket is parsed; any other text
			// leaves null.
			if (result.startsWith("{") || result.startsWith("[")) {
				// json
				versionInfo = BeanUtils.json2Bean(result, VersionInfo.class);
			}

		}

		return versionInfo;
	}
}
