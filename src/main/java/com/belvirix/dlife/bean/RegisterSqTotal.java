/*
 * Response with a header and the list of RegisterCom tree roots.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class RegisterSqTotal {
	public Header header;
	public List<RegisterCom> data;
}
