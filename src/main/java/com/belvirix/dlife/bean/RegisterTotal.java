/*
 * Response with a header and the list of RegisterCity entries.
 */
package com.belvirix.dlife.bean;

import java.util.List;

public class RegisterTotal {
	public Header header;
	public List<RegisterCity> data;
}
